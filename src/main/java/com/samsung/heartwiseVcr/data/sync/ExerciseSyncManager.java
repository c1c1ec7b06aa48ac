/*
 * Uploads exercises to the server one at a time, and hands exercise ids from the watch to a
 * subscriber one at a time. Exercises from ExerciseResource's sync stream are appended to
 * mExerciseToServerQueue. The arrival that makes the queue non-empty starts uploadExercise, and
 * each finishExerciseUpload removes the head and starts the next, so the chain runs until the
 * queue is empty. uploadActivity retries failures whose code is below HTTP_SUCCESS after a delay,
 * using a shared retry counter. Separately, ids queued by addToWriteExerciseDetailQueue are
 * released one per getExerciseDetail call.
 */
package com.samsung.heartwiseVcr.data.sync;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.network.request.activity.ActivityUploadRequest;
import com.samsung.heartwiseVcr.data.network.response.AddActivityResponse;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises.ExerciseConverter;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class ExerciseSyncManager extends SyncManager {
    //region constants, members, create
    private static ExerciseSyncManager sInstance;

    /**
     * Failed attempts for the exercise in flight; reset on success and when giving up, so each
     * exercise starts from zero.
     */
    private int mHttpRetries = 0;
    /**
     * The head is the exercise being uploaded and stays queued until finishExerciseUpload removes
     * it.
     */
    private Queue<Exercise> mExerciseToServerQueue = new LinkedList<>();

    private Queue<String> mWriteExerciseDetailQueue = new LinkedList<>();
    /**
     * As a BehaviorSubject it replays the most recently released id to a new subscriber.
     */
    private BehaviorSubject<String> mWriteExerciseDetailPublisher = BehaviorSubject.create();
    /**
     * Only the newest upload subscription is kept; uploadActivity disposes the previous one before
     * subscribing again.
     */
    private Disposable mHttpDisposable;


    private ExerciseSyncManager() {
        // Subscribing here means the instance starts collecting exercises as soon as getInstance
        // first creates it.
        observeExercisesToSyncToServer();
    }


    public static ExerciseSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExerciseSyncManager();
        }
        return sInstance;
    }


    @Override
    protected void onSyncDone() {
        Logger.debug(getTag() + "onSyncDone SyncWork during " + DataSyncManager.getSyncJobType());

        DataSyncManager.getInstance().removeSyncWork("exercise_sync", "");
    }


    private void observeExercisesToSyncToServer() {
        ExerciseResource.getInstance().getSyncToServerStream().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(exercise -> {
                    mExerciseToServerQueue.add(exercise);

                    // A size of one means the queue was empty before this add, so no upload chain
                    // is running and one is started; otherwise the running chain reaches this
                    // exercise later.
                    if (mExerciseToServerQueue.size() == 1) {
                        uploadExercise();
                    }
                }, throwable -> Logger.error(getTag() + "observeExercisesToSyncToServer", throwable));
    }


    private void uploadExercise() {
        // Reached after the last exercise is removed; the chain then waits for a new arrival to
        // restart it.
        if (mExerciseToServerQueue.isEmpty()) {
            Logger.info(getTag() + "exercise upload is finished");
            return;
        }
        Exercise exercise = mExerciseToServerQueue.peek();
        Logger.debug(getTag() + "observeExercisesToSyncToServer got new Exercise " + exercise.getUuid());

        getAuthenticationAndWearableWithTimeout()
                .subscribe(authenticationAndWearable -> {
                    if (authenticationAndWearable.first == null) {
                        Logger.warning(getTag() + "SyncWork getAuthenticationAndWearableWithTimeout no needed info");
                        // Code -1 marks a failure before any HTTP request, both here and on the
                        // timeout below.
                        finishExerciseUpload(exercise.getUuid(), -1, "notAuthenticatedOrActivated");
                        return;
                    }
                    RTExercise rtExercise = ExerciseConverter.convertToRTExercise(exercise);

                    uploadActivity(new ActivityUploadRequest(authenticationAndWearable.first, authenticationAndWearable.second, rtExercise));
                }, throwable -> {
                    Logger.warning(getTag() + "SyncWork getAuthenticationAndWearableWithTimeout", throwable);
                    finishExerciseUpload(exercise.getUuid(), -1, "uploadStreamsTimeout");
                });
    }


    private void uploadActivity(ActivityUploadRequest activityUploadRequest) {

        Authentication authentication = activityUploadRequest.getAuthentication();
        Wearable wearable = activityUploadRequest.getWearable();
        RTExercise rtExercise = activityUploadRequest.getRTExercise();
        // The trial id from the current authentication overwrites whatever the converted exercise
        // held.
        rtExercise.setTrialId(authentication.getTrialId());

        Single<AddActivityResponse> single = HttpDataManager.getInstance().putActivity(authentication, wearable.getRemoteUuid(), rtExercise);
        // The client local id keys this exercise's sync work items and its status update.
        String exerciseUuid = activityUploadRequest.getRTExercise().getClientLocalId();

        Logger.debug(getTag() + "uploadActivity exerciseUuid: " + exerciseUuid);

        if (mHttpDisposable != null) {
            mHttpDisposable.dispose();
        }
        mHttpDisposable = single.subscribe(activityResponse -> {
                    Logger.debug("uploadActivity success exerciseUuid: " + exerciseUuid + " peakHeartRate: " + activityResponse.getPeakHeartRate());
                    mHttpRetries = 0;

                    finishExerciseUpload(exerciseUuid, HttpConstants.HTTP_SUCCESS, "");
                }
                , throwable -> {
                    int errorCode = NetworkUtil.getHttpCode(throwable);
                    if (errorCode != NetworkUtil.NO_INTERNET) {
                        Logger.warning("uploadActivity", throwable);
                    }
                    mHttpRetries++;

                    // The counter is incremented before this check, so at most RETRY_COUNTS
                    // attempts are made: with a limit of 3, failures one and two retry after
                    // RETRY_DELAY seconds and failure three gives up.
                    if (errorCode < HttpConstants.HTTP_SUCCESS && mHttpRetries < HttpConstants.RETRY_COUNTS) { //retry if error is not client or server related
                        Observable.timer(HttpConstants.RETRY_DELAY, TimeUnit.SECONDS)
                                .subscribe(o -> {
                                    // The retry reuses the same request object, including its
                                    // authentication and trial id.
                                    uploadActivity(activityUploadRequest);
                                }, throwable2 -> Logger.error("encountered", throwable2));
                    } else {
                        String error = getTag() + "http upload failed code " + errorCode;
                        Logger.warning("SyncWork " + error);
                        // Reset before moving on so the next exercise gets the full retry budget.
                        mHttpRetries = 0;
                        recordSyncWorkError("exerciseToServer_" + exerciseUuid, error);
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_EXERCISE_SERVER_SYNC_ERROR, "Error", String.valueOf(errorCode));

                        finishExerciseUpload(exerciseUuid, errorCode, throwable.getMessage());
                    }
                });
    }


    /**
     * Stores the outcome code, closes the exercise's "exerciseToServer_" work item with the error
     * text (empty on success), then drops the queue head and continues with the next exercise.
     */
    private void finishExerciseUpload(String exerciseUuid, int errorCode, String error) {
        getInstance().addSyncWork("syncStatusUpdate_" + exerciseUuid);

        ExerciseResource.getInstance()
                .updateServerCodeAndSyncStatusIf(errorCode, exerciseUuid);

        getInstance().removeSyncWork("exerciseToServer_" + exerciseUuid, error);

        mExerciseToServerQueue.remove();
        uploadExercise();
    }


    public Observable<String> getWriteExerciseDetailStream() {
        return mWriteExerciseDetailPublisher.hide();
    }


    /**
     * Registers one "exerciseFromWatch_" work item per id before queueing; a duplicate id is
     * queued twice.
     */
    void addToWriteExerciseDetailQueue(List<String> exerciseUuidList) {

        Logger.debug("addToWriteExerciseDetailQueue got " + exerciseUuidList.size() + " exercise(s)");

        for (String id : exerciseUuidList) {
            addSyncWork("exerciseFromWatch_" + id);
        }
        mWriteExerciseDetailQueue.addAll(exerciseUuidList);
    }


    /**
     * Releases at most one id per call, so the caller calls again for the next one; an empty queue
     * emits nothing.
     */
    public void getExerciseDetail() {
        if (mWriteExerciseDetailQueue.isEmpty()) {
            Logger.info("ExerciseDetailQueue is processed completely and is now empty");
        } else {
            String exerciseUuid = mWriteExerciseDetailQueue.poll();
            mWriteExerciseDetailPublisher.onNext(exerciseUuid);
        }
    }
}
