/*
 * Keeps one cached stream of step query results for each aggregated time range, and refreshes the
 * matching streams whenever a batch of steps is written. insertList writes through the store and,
 * on CREATE or UPDATE, hands the stored rows to notifyPublishersOfStepsBatchUpdate. That method
 * publishes a server code for the batch's intervals and re-queries each open stream whose range
 * holds the batch. getStepsStream adds a stream on first request and reuses it afterwards, so the
 * stream map is state shared by the reading and writing paths. The other public methods pass
 * straight to the store that setDao installs.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.bluetooth.BleSyncStatus;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.StepsDao;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.model.steps.StepsQueryResult;
import com.samsung.heartwiseVcr.data.network.request.steps.ServerStepInterval;
import com.samsung.heartwiseVcr.data.store.StepsStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.StepSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.AggregatedTimeRange;
import com.samsung.heartwiseVcr.utils.time.TimeRange;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StepsResource extends HWResource<StepsStore> {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StepsResource sInstance;

    /**
     * Lookups depend on AggregatedTimeRange's equals and hashCode. Nothing here removes entries,
     * so each requested range keeps its subject for the life of the singleton.
     */
    private Map<AggregatedTimeRange, BehaviorSubject<StepsQueryResult>> mStepsStreams;

    private StepsResource() {
        mStepsStreams = new HashMap<>();
    }

    public static StepsResource getInstance() {
        if (sInstance == null) {
            sInstance = new StepsResource();
        }
        return sInstance;
    }

    @Override
    protected void setDao(HWDao dao) {
        // The cast requires the given dao to be a StepsDao, or it throws ClassCastException.
        setStore(new StepsStore((StepsDao) dao));
    }

    /**
     * Left empty, so unpairing leaves stored steps and open streams untouched.
     */
    @Override
    protected void unpairFromWearable() {

    }

    public Single<List<Steps>> getUnsyncedStepsBefore(int timestamp) {
        return getStore().getUnsyncedStepsBefore(timestamp);
    }

    public Single<List<ServerStepInterval>> bindStepIntervalsWithStepCount(List<ServerStepInterval> serverStepIntervals) {
        return getStore().bindStepIntervalsWithStepCount(serverStepIntervals);
    }

    public Single<Boolean> updateServerStepIntervalsServerCode(List<ServerStepInterval> serverStepIntervals,
                                                               int newServerCode) {
        return getStore().updateServerStepIntervalsServerCode(serverStepIntervals, newServerCode);
    }

    public Single<StoreResponse<String>> updateSyncStatus(int startTime, int endTime, SyncStatus newSyncStatus) {
        return getStore().updateSyncStatus(startTime, endTime, newSyncStatus);
    }

    public void insertList(List<Steps> stepsList) {
        Logger.info("steps insertList stepsList.size " + stepsList.size());
        // The write is not awaited: the caller cannot tell when it finishes, and getData on the
        // response carries the rows as stored, which feed the notification.
        getStore().insertOrUpdateList(stepsList)
                .subscribe(
                        insertResponse -> {
                            StoreResponse.Result transactionResult = insertResponse.getResult();
                            switch (transactionResult) {
                                case CREATE:
                                    notifyPublishersOfStepsBatchUpdate(insertResponse.getData());
                                    break;
                                // Each stored row gets its own updateServerCode(timestamp, 0)
                                // call. Its result is ignored apart from logging errors, and the
                                // streams are notified without waiting for these calls.
                                case UPDATE: {
                                    List<Steps> stepsFromDB = insertResponse.getData();

                                    for (Steps steps : stepsFromDB) {
                                        getStore().updateServerCode(steps.getTimestamp(), 0)
                                                .subscribe(result -> {
                                                        },
                                                        error -> Logger.error("insertList " +
                                                                "stepsList UPDATE", error));
                                    }

                                    notifyPublishersOfStepsBatchUpdate(stepsFromDB);
                                    break;
                                }
                                case ERROR:
                                    Logger.error("stepsList insertResponse", insertResponse.getError());
                                    break;
                                default:
                                    Logger.error("Unrecognized transactionResult " + transactionResult);
                            }
                        },
                        error -> Logger.debug("Error inserting steps batch", error));
    }

    /**
     * Callers get a hidden view, so they can't push values. Because it is a BehaviorSubject, late
     * subscribers get the latest result. For example, two calls with equal ranges share one
     * subject, and only the first runs a query.
     */
    public Observable<StepsQueryResult> getStepsStream(AggregatedTimeRange aggregatedTimeRange) {
        Logger.info("getStepsStream for start " + aggregatedTimeRange.getStartTime() + " and end " + aggregatedTimeRange.getEndTime());
        BehaviorSubject<StepsQueryResult> stepsPublisher = mStepsStreams.get(aggregatedTimeRange);

        if (stepsPublisher != null) {
            Logger.info("returning cached publisher");
            return stepsPublisher.hide();
        }

        // Steps haven't been set up for this time range yet.
        stepsPublisher = BehaviorSubject.create();

        // The query starts before the subject is put in the map, so a batch notification in that
        // gap would not find this range.
        pushStepsQueryIntoPublisher(aggregatedTimeRange, stepsPublisher);
        mStepsStreams.put(aggregatedTimeRange, stepsPublisher);

        return stepsPublisher.hide();
    }

    private void pushStepsQueryIntoPublisher(AggregatedTimeRange aggregatedTimeRange,
                                             BehaviorSubject<StepsQueryResult> stepsPublisher) {
        // Each call starts a fresh query. An error is only logged and the subject is not
        // terminated, so it still takes later results.
        getStore().queryStepRange(aggregatedTimeRange)
                .subscribe(
                        stepsPublisher::onNext,
                        error -> Logger.error("Steps query result source error", error)
                );
    }

    /**
     * Ranges without an open stream are skipped, so no query runs for them.
     */
    private void notifyStepsTimeRanges(List<AggregatedTimeRange> aggregatedTimeRanges) {
        Logger.info("notifyStepsTimeRanges for " + aggregatedTimeRanges.size() +
                " time ranges");

        BehaviorSubject<StepsQueryResult> stepsPublisher;
        for (AggregatedTimeRange timeRangeWithChanges : aggregatedTimeRanges) {
            stepsPublisher = mStepsStreams.get(timeRangeWithChanges);
            if (stepsPublisher != null) {
                pushStepsQueryIntoPublisher(timeRangeWithChanges, stepsPublisher);
            }
        }
    }

    /**
     * The single-step path tests whether each range contains the step's timestamp, not whether
     * ranges overlap.
     */
    private void notifyPublishersOfStepsUpdate(Steps updatedSteps) {
        Logger.info("notifyPublishersOfStepsUpdate");
        Set<AggregatedTimeRange> stepsTimeRanges = mStepsStreams.keySet();
        Logger.info("Currently have " + mStepsStreams.size() + " steps streams open!");
        List<AggregatedTimeRange> changedTimeRanges = new ArrayList<>();
        for (AggregatedTimeRange stepsTimeRange : stepsTimeRanges) {
            if (stepsTimeRange.contains(updatedSteps.getTimestamp())) {
                changedTimeRanges.add(stepsTimeRange);
            }
        }
        notifyStepsTimeRanges(changedTimeRanges);
    }

    private void notifyPublishersOfStepsBatchUpdate(List<Steps> batchedSteps) {
        // Null or empty batches return before any server code is published.
        if(batchedSteps == null || batchedSteps.isEmpty()) {
            return;
        }

        Logger.info("notifyPublishersOfStepsBatchUpdate");

        // The server code is published with SYNCED_WITH_PHONE for every non-empty batch, including
        // single-step ones, before any stream is refreshed.
        List<ServerStepInterval> serverStepIntervals = StepSyncManager.getServerStepIntervals(batchedSteps);

        StepSyncManager syncManager = StepSyncManager.getInstance();
        syncManager.publishServerCode(BleSyncStatus.SYNCED_WITH_PHONE.getValue(), serverStepIntervals);

        if (batchedSteps.size() == 1) {
            notifyPublishersOfStepsUpdate(batchedSteps.get(0));
            return;
        }

        // The first and last elements set the bounds, which span the whole batch only when it is
        // sorted by timestamp. For example, timestamps 100, 160 and 220 give TimeRange(100, 220),
        // and any open range overlapping it is re-queried.
        int startTime = batchedSteps.get(0).getTimestamp();
        int endTime = batchedSteps.get(batchedSteps.size() - 1).getTimestamp();

        TimeRange batchedTimeRange = new TimeRange(startTime, endTime);
        Set<AggregatedTimeRange> stepsTimeRanges = mStepsStreams.keySet();

        List<AggregatedTimeRange> changedTimeRanges = new ArrayList<>();
        for (AggregatedTimeRange stepsTimeRange : stepsTimeRanges) {
            if (stepsTimeRange.overlaps(batchedTimeRange)) {
                changedTimeRanges.add(stepsTimeRange);
            }
        }
        notifyStepsTimeRanges(changedTimeRanges);
    }
}
