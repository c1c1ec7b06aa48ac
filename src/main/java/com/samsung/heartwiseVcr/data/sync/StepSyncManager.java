/*
 * Uploads unsynced step counts to the server in 10-minute buckets. syncToServer registers the
 * "stepSyncStart" work item and emits true on mSyncToServerPublisher. The constructor's
 * subscription then runs handleSyncToServer, which loads unsynced steps, groups them with
 * getServerStepIntervals, binds step counts, fetches authentication and builds a StepSyncRequest
 * for sendSteps. updateServerCodes stores the server's response code on the uploaded intervals
 * and, while the watch Bluetooth session is connected, publishes it with those intervals on
 * getServerCodeStream. A retry emits on the same publisher, so the whole load-and-send path runs
 * again instead of resending the old request.
 */
package com.samsung.heartwiseVcr.data.sync;

import android.text.TextUtils;
import android.util.Pair;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.network.request.steps.ServerStepInterval;
import com.samsung.heartwiseVcr.data.network.request.steps.StepSyncRequest;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepSyncManager extends SyncManager {

    //region constants, members, create
    private static StepSyncManager sInstance;
    /**
     * Trigger for handleSyncToServer; syncToServer and the retry path in sendSteps both emit on
     * it.
     */
    private final PublishSubject<Boolean> mSyncToServerPublisher = PublishSubject.create();
    /**
     * Holds the latest server code with its intervals; as a BehaviorSubject it replays that pair
     * to a new subscriber.
     */
    private final BehaviorSubject<Pair<Integer, List<ServerStepInterval>>> mServerCodePublisher = BehaviorSubject.create();

    /**
     * Failed attempts since the last success or give-up, shared across the retries of one sync
     * run.
     */
    private int mHttpRetries = 0;
    private StepSyncManager() {
        // A PublishSubject does not buffer, so the trigger subscription is set up at creation,
        // before syncToServer can emit.
        observeStepSync();
    }


    public static StepSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new StepSyncManager();
        }
        return sInstance;
    }


    @Override
    protected void onSyncDone() {
        Logger.debug(getTag() + "onSyncDone SyncWork during " + DataSyncManager.getSyncJobType());

        DataSyncManager.getInstance().removeSyncWork("step_sync", "");
    }
    //endregion


    void syncToServer() {
        Logger.info("Time to do server sync of steps");
        // Only the first attempt registers the work item; retries emit on the publisher directly.
        getInstance().addSyncWork("stepSyncStart");

        mSyncToServerPublisher.onNext(true);
    }


    private void observeStepSync() {
        getSyncToServerStream()
                .filter(aBoolean -> aBoolean)
                .subscribe(
                        aBoolean -> {
                            handleSyncToServer();
                        },
                        throwable -> Logger.error(getTag() + "observeStepSync", throwable)
                );
    }


    private Observable<Boolean> getSyncToServerStream() {
        return mSyncToServerPublisher
                .hide();
    }


    public Observable<Pair<Integer, List<ServerStepInterval>>> getServerCodeStream() {
        return mServerCodePublisher.hide();
    }
    /**
     * Called by updateServerCodes only while the watch is connected; the pair stays available to
     * later subscribers.
     */
    public void publishServerCode(int serverCode, List<ServerStepInterval> syncedStepIntervals) {
        mServerCodePublisher.onNext(new Pair<>(serverCode, syncedStepIntervals));
    }

    /**
     * Runs one upload attempt. An empty step list short-circuits to an empty interval list. An
     * empty result after binding ends the run with no message. Missing authentication, an
     * authentication timeout or a load failure ends the run with a message.
     */
    private void handleSyncToServer() {
        Logger.info("Starting step sync to server");
        // The cutoff is the start of the 10-minute bucket containing the current time, passed to
        // getUnsyncedStepsBefore.
        int unsyncedTimeCutoff = TimeUtil.getStartOf10MinuteInterval((int) TimeUtil.nowInSeconds());

        Logger.info("unsyncedTimeCutoff " + unsyncedTimeCutoff);
        StepsResource.getInstance().getUnsyncedStepsBefore(unsyncedTimeCutoff)
                .flatMap(steps -> {
                    if (steps.isEmpty()) {
                        Logger.info("No steps needed to sync. Return empty list.");
                        return Single.just(new ArrayList<ServerStepInterval>());
                    }
                    List<ServerStepInterval> stepIntervals = getServerStepIntervals(steps);
                    return StepsResource.getInstance().bindStepIntervalsWithStepCount(stepIntervals);
                }).subscribe(
                syncedStepsIntervals -> {
                    if (syncedStepsIntervals.isEmpty()) {
                        Logger.info("No steps to sync.");
                        getInstance().removeSyncWork("stepSyncStart", "");
                        return;
                    }

                    getAuthenticationAndWearableWithTimeout()
                            .subscribe(authenticationAndWearable -> {
                                if (authenticationAndWearable.first == null) {
                                    Logger.warning(getTag() + "SyncWork getAuthenticationAndWearableWithTimeout no needed info");
                                    getInstance().removeSyncWork("stepSyncStart", "notAuthenticatedOrActivated");
                                    return;
                                }

                                StepSyncRequest stepSyncContainer = new StepSyncRequest();
                                stepSyncContainer.setDataType(HttpConstants.DATA_TYPE_PEDOMETER);
                                stepSyncContainer.setVersion(HttpConstants.PEDOMETER_VERSION);
                                // The sender timestamp is the time the request is built, in
                                // seconds, not the time the steps were recorded.
                                long timeNow =  TimeUtil.nowInSeconds();
                                stepSyncContainer.setSenderTimestamp(String.valueOf(timeNow));
                                stepSyncContainer.setSenderTimezone(TimeUtil.getTimezoneId());
                                stepSyncContainer.setStepIntervalList(syncedStepsIntervals);

                                sendSteps(authenticationAndWearable.first, authenticationAndWearable.second, stepSyncContainer);
                            },
                            throwable -> {
                                getInstance().removeSyncWork("stepSyncStart", "uploadStreamsTimeout");
                                Logger.warning(getTag() + "SyncWork getAuthenticationAndWearableWithTimeout", throwable);
                            });
                },
                throwable -> {
                    getInstance().removeSyncWork("stepSyncStart", throwable.getMessage());
                    Logger.warning(getTag() + "SyncWork", throwable);
                });
    }


    private void sendSteps(Authentication authentication, Wearable wearable, StepSyncRequest stepSyncContainer) {
        // The trial id from the current authentication overwrites any value already on the
        // request.
        stepSyncContainer.setTrialId(authentication.getTrialId());
        Single<Integer> single = HttpDataManager.getInstance().putSteps(authentication, wearable.getRemoteUuid(), stepSyncContainer);

        // Captured before the call so both callbacks mark exactly the intervals that were sent.
        List<ServerStepInterval> syncedStepIntervals = stepSyncContainer.getStepIntervalList();
        single.subscribe(
                responseCode -> {
                    Logger.info("Put step sync success. Need to update " + syncedStepIntervals.size() + " step intervals as synced");
                    mHttpRetries = 0;
                    // A code at or above HTTP_ERROR_CODE still arrives as a success; it is
                    // reported to analytics and then stored on the intervals like any other code.
                    if (responseCode >= HttpConstants.HTTP_ERROR_CODE) {
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_STEP_SERVER_SYNC_ERROR, "Error", String.valueOf(responseCode));
                    }
                    if (syncedStepIntervals.isEmpty())  {
                        getInstance().removeSyncWork("stepSyncStart", "syncedStepIntervalsEmpty");
                        return;
                    }
                    updateServerCodes(responseCode, syncedStepIntervals);
                },
                throwable -> {
                    int errorCode = NetworkUtil.getHttpCode(throwable);
                    if (errorCode != NetworkUtil.NO_INTERNET) {
                        Logger.warning(getTag() + "sendSteps error", throwable);
                    }
                    mHttpRetries++;

                    // Codes below HTTP_SUCCESS retry by re-emitting the trigger, which reloads the
                    // unsynced steps and rebuilds the request. The counter is incremented first,
                    // so at most RETRY_COUNTS attempts run before the else branch gives up.
                    if (errorCode < HttpConstants.HTTP_SUCCESS && mHttpRetries < HttpConstants.RETRY_COUNTS) { //retry if error is not client or server related
                        Logger.error("handleStepSyncResult got response code " + errorCode + " retry number " + mHttpRetries);
                        mSyncToServerPublisher.onNext(true);
                    } else {
                        String error = getTag() + "http upload failed code " + errorCode;
                        Logger.warning("SyncWork " + error);
                        // Giving up resets the counter, records the error under "stepSyncStart"
                        // and still stores the failure code on the intervals.
                        mHttpRetries = 0;
                        recordSyncWorkError("stepSyncStart", error);
                        updateServerCodes(errorCode, syncedStepIntervals);
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_STEP_SERVER_SYNC_ERROR, "Error", String.valueOf(errorCode));
                    }
                });
    }



    /**
     * Stores the code on the intervals, then reads one Bluetooth session status. The disconnected
     * branch and both error branches remove "stepSyncStart" here. When the watch is connected, the
     * code and intervals are published on getServerCodeStream instead.
     */
    private void updateServerCodes(int serverCode, List<ServerStepInterval> syncedStepIntervals) {
        StepsResource.getInstance().updateServerStepIntervalsServerCode(syncedStepIntervals, serverCode)
                .subscribe(updateCompleted -> {
                    Logger.info("Step interval update result " + updateCompleted);
                    // take(1) uses only the first status emitted and ends the subscription, so
                    // later connection changes do not publish again.
                    BluetoothPublisher.getInstance().getBtSessionStatus()
                            .take(1)
                            .subscribe(btConnected -> {
                                if (btConnected) {

                                    publishServerCode(serverCode, syncedStepIntervals);
                                } else {
                                    Logger.debug("SyncWork updateServerCodes watch is not connected");
                                    getInstance().removeSyncWork("stepSyncStart", "");
                                }
                            }, throwable -> {
                                Logger.warning("updateServerCodes", throwable);
                                getInstance().removeSyncWork("stepSyncStart", throwable.getMessage());
                            });
                }, throwable -> {
                    Logger.warning("updateServerCodes failed", throwable);
                    getInstance().removeSyncWork("stepSyncStart", throwable.getMessage());
                });
    }


    /**
     * Groups step records into 10-minute buckets keyed by bucket start, summing counts and keeping
     * the timezone of the first record in each bucket. A record in the same bucket with another
     * timezone is still counted and is reported as a critical analytics event. For example,
     * records of 30 and 20 steps that map to start S, plus 15 steps in the next bucket, yield S
     * with 50 and the next start with 15. Output order follows HashMap iteration, not time.
     */
    public static List<ServerStepInterval> getServerStepIntervals(List<Steps> stepsList) {
        List<ServerStepInterval> serverStepIntervals = new ArrayList<>();
        int interval;

        Map<Integer, Pair<Integer, String>> map = new HashMap<>();
        for (Steps steps : stepsList) {
            Logger.info("RECORD: Steps: " + steps.getStepCount() + " at time " + steps.getTimestamp());
            interval = TimeUtil.getStartOf10MinuteInterval(steps.getTimestamp());

            if (map.containsKey(interval)) {
                Pair<Integer, String> storedSteps = map.get(interval);
                if (storedSteps != null) {
                    int totalSteps = storedSteps.first + steps.getStepCount();

                    if (!TextUtils.equals(storedSteps.second, steps.getTimezone())) {
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption", "Timezone changed during time interval " + interval + ". Was " + steps.getTimezone() + " became " + storedSteps.second);
                    }
                    map.put(interval, new Pair<>(totalSteps, storedSteps.second));
                }
            } else {
                map.put(interval, new Pair<>(steps.getStepCount(), steps.getTimezone()));
            }
        }

        // Largest bucket start, reported to analytics after the loop; it stays 0 for an empty
        // list.
        int lastSyncedInterval = 0;
        for (Map.Entry<Integer, Pair<Integer, String>> entry : map.entrySet()) {
            int startTime = entry.getKey();
            if (startTime > lastSyncedInterval) {
                lastSyncedInterval = startTime;
            }
            // last second of the 10 minute interval
            int endTime = startTime + TimeUtil.SECONDS_IN_10_MINUTE_INTERVAL;
            int stepCount = entry.getValue().first;

            ServerStepInterval stepInterval = new ServerStepInterval();
            stepInterval.setStartTime(startTime);
            stepInterval.setEndTime(endTime);
            // The timezone stored with the interval's first steps.
            stepInterval.setTimezone(entry.getValue().second);
            stepInterval.setStepCount(stepCount);

            serverStepIntervals.add(stepInterval);
        }
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_LAST_SYNCED_STEP,
                "Timestamp of last sync step", String.valueOf(lastSyncedInterval));

        return serverStepIntervals;
    }
}
