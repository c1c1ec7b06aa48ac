/*
 * Reads and writes per-timestamp step records through the DAO, each public method deferring its
 * work into an RxJava source subscribed on the io scheduler. Incoming batches go through
 * insertOrUpdateList, which never lowers a stored count. Server intervals are filled with stored
 * sums, and a server code can be written back onto rows while marking them NEEDS_STATUS_UPDATE.
 * queryStepRange turns an aggregated time range into one sum per day or week, or a single sum.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.StepsDao;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.model.steps.StepsInterval;
import com.samsung.heartwiseVcr.data.model.steps.StepsQueryResult;
import com.samsung.heartwiseVcr.data.network.request.steps.ServerStepInterval;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.AggregatedTimeRange;
import com.samsung.heartwiseVcr.utils.time.AggregationType;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * StepsStore is an entry point for managing the steps data. Data flow is in a reactive manner.
 */
public class StepsStore extends ResourceStore<StepsDao> {

    public StepsStore(StepsDao dao) {
        super(dao);
    }

    public Single<List<Steps>> getUnsyncedStepsBefore(int time) {
        return Single.<List<Steps>>create(emitter -> {
            // Emits the plain list rather than a StoreResponse, so an exception thrown by the DAO
            // is the only way this Single fails.
            List<Steps> unsyncedStepsBefore = getDao().getAllUnsyncedBefore(time);
            emitter.onSuccess(unsyncedStepsBefore);
        }).subscribeOn(Schedulers.io());
    }

     /**
      * Builds a new interval per input instead of mutating the caller's objects, copying timezone
      * and bounds and setting stepCount to the stored sum over that interval; output order follows
      * input order.
      */
     public Single<List<ServerStepInterval>> bindStepIntervalsWithStepCount(List<ServerStepInterval> serverStepIntervals) {
        return Single.<List<ServerStepInterval>>create(emitter -> {
            List<ServerStepInterval> list = new ArrayList<>();

            for (ServerStepInterval base: serverStepIntervals) {
                int steps = getDao().getStepsSum(base.getStartTime(), base.getEndTime());
                ServerStepInterval aggregated = new ServerStepInterval();
                aggregated.setStepCount(steps);
                aggregated.setTimezone(base.getTimezone());
                aggregated.setStartTime(base.getStartTime());
                aggregated.setEndTime(base.getEndTime());
                list.add(aggregated);
            }

            emitter.onSuccess(list);
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateSyncStatus(int start, int end, SyncStatus status) {
        return Single.<StoreResponse<String>>create(emitter -> {
            int updateResult = getDao().updateSyncStatus(start, end, status);

            // -1 is the only failure signal; an update touching zero rows still reports UPDATE,
            // with payload "start:end" such as "100:199".
            if (updateResult == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("steps updateSyncStatus failed")));
                return;
            }
            emitter.onSuccess(StoreResponse.update(start + ":" + end));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateServerCode(int timestamp, int serverCode) {
        return Single.<StoreResponse<String>>create(emitter -> {
            // Start and end are both the given timestamp, so this targets the record at that
            // single instant, and success requires exactly one changed row.
            long updateResult = getDao().updateStepsServerCodeAndSyncStatusIf(timestamp, timestamp, serverCode, SyncStatus.NEEDS_STATUS_UPDATE);

            if (updateResult == 1) {
                emitter.onSuccess(StoreResponse.update(timestamp + ""));
                return;
            }
            emitter.onSuccess(StoreResponse.error(new Throwable("steps updateSyncStatus failed")));
        }).subscribeOn(Schedulers.io());
    }

    public Single<Boolean> updateServerStepIntervalsServerCode(List<ServerStepInterval> serverStepIntervals, int serverCode) {
        return Single.<Boolean>create(emitter -> {
            boolean result = true;

            for (ServerStepInterval serverStepInterval: serverStepIntervals) {
                int timestamp = serverStepInterval.getStartTime();
                long updateResult = getDao().updateStepsServerCodeAndSyncStatusIf(timestamp, serverStepInterval.getEndTime(), serverCode, SyncStatus.NEEDS_STATUS_UPDATE);
                // Any interval whose update changes no rows makes the overall result false, but
                // the loop keeps updating the remaining intervals; an empty list yields true.
                result &= updateResult > 0;
            }
            emitter.onSuccess(result);
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<List<Steps>>> insertOrUpdateList(List<Steps> list) {
        return Single.<StoreResponse<List<Steps>>>create(emitter -> handleInsertOrUpdateList(list, emitter))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Handles each record on its own: timestamps with no stored row are inserted, stored ones are
     * updated only when the incoming count is not smaller, and failed writes are counted instead
     * of stopping the loop.
     */
    void handleInsertOrUpdateList(List<Steps> list, SingleEmitter<StoreResponse<List<Steps>>> emitter) {
        Logger.info("steps handleInsertOrUpdateList stepsList.size " + list.size());
        List<Steps> updatedSteps = new ArrayList<>();
        int failures = 0;
        for (Steps steps : list) {
            Steps existingSteps = getDao().getSteps(steps.getTimestamp());
            if (existingSteps == null) {
                long insertResult = getDao().insert(steps);
                if (insertResult != -1L) {
                    continue;
                }
                failures++;
                continue;
            }
            Logger.info("steps handleInsertOrUpdateList new steps " + steps.getStepCount() + " existingSteps " + existingSteps.getStepCount());
            // Equal counts still go on to an update, so resending the same value places that
            // record in updatedSteps.
            if (steps.getStepCount() < existingSteps.getStepCount()) {
                // doesn't overwrite a bigger value than the incoming value from the watch
                Logger.error("steps handleInsertOrUpdateList new steps " + steps.getStepCount() + " is smaller than existingSteps " + existingSteps.getStepCount());
                continue;
            }

            int updateResult = getDao().updateStepCount(steps.getTimestamp(), steps.getStepCount());
            if (updateResult == 1) {
                updatedSteps.add(steps);
                continue;
            }
            failures++;
        }
        // With no failures the response is CREATE carrying the whole input when nothing was
        // updated (skipped smaller values included), otherwise UPDATE carrying only the updated
        // records; e.g. three new inserts give CREATE(list), two inserts plus one update give
        // UPDATE([that one]). Any failure gives ERROR even though other records were written.
        if (failures == 0) {
            if (updatedSteps.isEmpty()) {
                emitter.onSuccess(StoreResponse.create(list));
                return;
            }
            emitter.onSuccess(StoreResponse.update(updatedSteps));
            return;
        }
        emitter.onSuccess(StoreResponse.error(new Throwable("Steps batch insert failed " + failures + " times")));
    }

    public Observable<StepsQueryResult> queryStepRange(AggregatedTimeRange timeRange) {
        return Observable.<StepsQueryResult>create(emitter -> {
            StepsQueryResult stepsQueryResult = getStepQueryResult(timeRange);
            // A null result means the aggregation type has no branch in getStepQueryResult; this
            // is the only path that calls onError.
            if (stepsQueryResult == null) {
                emitter.onError(new Throwable("Unable to get stepsQueryResult for time range aggregation type " + timeRange.getAggregationType()));
                return;
            }
            emitter.onNext(stepsQueryResult);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    // Returns null for unhandled aggregation types.
    private StepsQueryResult getStepQueryResult(AggregatedTimeRange timeRange) {
        int startTimestamp = timeRange.getStartTime();
        int endTimestamp = timeRange.getEndTime();

        AggregationType aggregationType = timeRange.getAggregationType();

        List<StepsInterval> stepsIntervalList = new ArrayList<>();

        switch (aggregationType) {
            case NONE:
                // NONE collapses the whole range into one interval stamped with the range start.
                int steps = getDao().getStepsSum(startTimestamp, endTimestamp);
                stepsIntervalList.add(new StepsInterval(steps, startTimestamp));
                break;
            case DAY:
                // Buckets start at startTimestamp and advance by a full day, each summing an
                // inclusive window that ends one second before the next bucket; e.g. start 0 and
                // end 86400 give buckets [0, 86399] and [86400, 172799], so the last bucket can
                // extend past endTimestamp.
                for (int intervalStart = startTimestamp; intervalStart <= endTimestamp; intervalStart += TimeUtil.SECONDS_PER_DAY) {
                    int stepsSum = getDao().getStepsSum(intervalStart, intervalStart + TimeUtil.SECONDS_PER_DAY - 1);
                    stepsIntervalList.add(new StepsInterval(stepsSum, intervalStart));
                }
                break;
            case WEEK:
                // Same bucketing with week-long steps; the loop condition admits a bucket that
                // starts exactly at endTimestamp.
                for (int intervalStart = startTimestamp; intervalStart <= endTimestamp; intervalStart += TimeUtil.SECONDS_PER_WEEK) {
                    int stepsSum = getDao().getStepsSum(intervalStart, intervalStart + TimeUtil.SECONDS_PER_WEEK - 1);

                    stepsIntervalList.add(new StepsInterval(stepsSum, intervalStart));
                }
                break;
            default:
                Logger.error("Unhandled aggregationType " + aggregationType);
                return null;
        }
        return new StepsQueryResult(stepsIntervalList, timeRange);
    }
}
