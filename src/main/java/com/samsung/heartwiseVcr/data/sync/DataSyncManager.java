/*
 * Runs the phone's sync state machine. A request first passes tryToStartSync. A three-way run then
 * moves from FIRST_TO_WATCH to FROM_WATCH to TO_SERVER, while ONLY_TO_WATCH and standalone
 * TO_SERVER runs go straight to finishing. Each step registers named sync works here and in the
 * Analytics, Exercise and Step managers, and each onSyncDone call makes goToNextSyncState start
 * the next step, while setSyncState resets the works and folds any leftovers into mSyncErrors. A
 * request that arrives while a run is active is kept in the one-slot mDoAnotherSync and started
 * three seconds after finishCurrentSync returns to IDLE. Requests come from Bluetooth session
 * changes, watch notifications and the periodic DataSyncService, and results leave through two
 * BleSyncStatus streams and, for forced runs, a ManualSyncResultEvent.
 */
package com.samsung.heartwiseVcr.data.sync;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.bluetooth.BleSyncStatus;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.SyncSerializer;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.CareplanResource;
import com.samsung.heartwiseVcr.data.resource.ClientConfigResource;
import com.samsung.heartwiseVcr.data.resource.DisenrollmentResource;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.resource.InternetAccessResource;
import com.samsung.heartwiseVcr.data.resource.ReminderResource;
import com.samsung.heartwiseVcr.data.resource.TimeDataResource;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.sync.ManualSyncResultEvent;
import com.samsung.heartwiseVcr.utils.BluetoothUtil;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates sync jobs between phone, watch and server.
 * <p>
 * There are 3 types of sync:
 * 1. Sync to server: data that has to be uploaded to HW server.
 * 2. Sync only to watch: data that has to be sent to the watch.
 * 3. Sync all three ways: first to watch, then from watch, then to server.
 * <p/>
 * A sync requested while another one is running is remembered and started after the current one finishes.
 */
@SuppressWarnings({"PMD.AvoidPrintStackTrace", "ResultOfMethodCallIgnored"})
public class DataSyncManager extends SyncManager {
    // Seconds finishCurrentSync waits, after going IDLE, before it replays the request stored in
    // mDoAnotherSync.
    private static final int DELAY_BETWEEN_SYNCS_SECONDS = 3;

    // Subscription of the latest tryToSyncThreeWays Bluetooth lookup, kept so the next call can
    // dispose it if it is still waiting.
    private Disposable mBtConnectionDisposable;
    // Accumulated error text from failed steps and leftover sync works; empty means no error. A
    // non-empty value makes handleAllSyncsDone report OTHER_ERROR for a forced run and makes
    // publishSyncStatus send UNSYNCED_OR_ZERO; several callers log it and then clear it.
    private String mSyncErrors = "";
    // One-slot queue of the request to run after the current one, where IDLE means nothing is
    // queued. Later requests overwrite it, except that ONLY_TO_WATCH never replaces a queued
    // FIRST_TO_WATCH, whose run also syncs to the watch.
    private SyncJobType mDoAnotherSync = SyncJobType.IDLE;
    // Whether the queued request runs forced; finishCurrentSync also sets it when the run that
    // just finished was forced.
    private boolean mIsAnotherSyncForced = false;
    // Armed by the watch's SYNC_STARTED notification and cleared when tryToPublishSyncStatus
    // publishes, so each arming yields at most one status. A Bluetooth drop during FROM_WATCH also
    // clears it.
    private boolean mPublishSyncStatus = false;

    // When false, tryToStartSync refuses every non-forced request; forced ones still pass.
    private boolean mEnableAutoSync = true;

    private static DataSyncManager sInstance;

    // Carries the command that asks the watch to send its data. As a BehaviorSubject it replays
    // the latest value to each new subscriber.
    private BehaviorSubject<BleSyncStatus> mFromWatchSyncCommandPublisher;
    // Carries the run's result back to the watch, chosen by publishSyncStatus.
    private BehaviorSubject<BleSyncStatus> mFromWatchSyncStatusPublisher;

    private SyncState mSyncState;

    private DataSyncManager() {
        mFromWatchSyncCommandPublisher = BehaviorSubject.create();
        mFromWatchSyncStatusPublisher = BehaviorSubject.create();
        mSyncState = new SyncState();
    }

    // Lazily creates the single instance. sInstance is assigned before the other managers are
    // created and before the alarm and the Bluetooth subscription are set up, so a getInstance
    // call made during that setup returns this instance instead of building a second one.
    public static DataSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataSyncManager();
            StepSyncManager.getInstance();// to init StepSyncManager in advance
            AnalyticsSyncManager.getInstance();// to init AnalyticsSyncManager in advance
            ExerciseSyncManager.getInstance();// to init ExerciseSyncManager in advance
            sInstance.startSyncToServerLoop();
            sInstance.doOnEachBtConnectionChange();
        }

        return sInstance;
    }

    public void create() {
        Logger.check();
    }

    // Advances the state machine; the order of the steps is kept in goToNextSyncState.
    @Override
    protected void onSyncDone() {
        goToNextSyncState();
    }

    /**
     * starts a sync on BT connection and resets a FROM_WATCH sync on BT disconnection. Handled on
     * the main thread, where the sync works are counted, so a reset and the works of the next
     * step stay in order.
     */
    private void doOnEachBtConnectionChange() {
        BluetoothPublisher.getInstance()
                .getBtSessionStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isConnected -> {
                    if (isConnected) {
                        Logger.debug("SyncWork BT connected");
                        TimeDataResource.getInstance().publishTimeData();
                        // sync on any BT connection
                        tryToSyncThreeWays(false);
                    } else {
                        // BT disconnected
                        if (mSyncState.getSyncJobType() == SyncJobType.FROM_WATCH) {
                            // sync from Watch failed => reset
                            mPublishSyncStatus = false;
                            // resetSyncWork clears only this manager's works. Moving on from
                            // FROM_WATCH runs syncToServer, so the upload step still runs after
                            // the watch is lost.
                            Logger.debug("SyncWork BT disconnected. Reset FROM_WATCH sync. errorsString " + resetSyncWork());
                            goToNextSyncState();
                        }
                    }
                }, error -> Logger.error("doOnEachBtConnectionChange SyncWork", error));
    }

    /**
     * sync will be initialized when DataSyncService launches next routine
     */
    private void startSyncToServerLoop() {
        DataSyncService.cancelAndRescheduleServiceSyncRequest();
    }

    // Starts a TO_SERVER run directly, without the watch steps. DataSyncService calls it
    // non-forced on each alarm, and tryToSyncThreeWays falls back to it when no watch is
    // connected. A refused non-forced request is dropped and left to the next alarm run.
    void tryToSyncToServer(boolean isForced) {
        Logger.debug(getTag() + "SyncWork tryToSyncToServer");

        if (tryToStartSync(SyncJobType.TO_SERVER, isForced)) {
            // Any error text still present after syncToServer returns is logged and cleared, so it
            // does not count against the next run.
            syncToServer(isForced, "tryToSyncToServer");
            if (!TextUtils.isEmpty(mSyncErrors)) {
                Logger.warning("SyncWork tryToSyncToServer mSyncErrors " + mSyncErrors);
                mSyncErrors = "";
            }
        } else if (isForced && !mSyncState.isCurrentSyncForced()) {
            // If the sync is refused and the run in progress is not forced, a forced TO_SERVER is
            // queued, so the forced upload still happens after that run.
            mDoAnotherSync = SyncJobType.TO_SERVER;
            mIsAnotherSyncForced = true;
        }
    }

    /**
     * Make sure the watch is connected before attempting to Sync.
     *
     * @param isForced true if the sync is forced
     */
    public void tryToSyncOnlyToWatch(boolean isForced) {
        Logger.debug(getTag() + "SyncWork tryToSyncOnlyToWatch forceSync " + isForced);

        // Reads one Bluetooth session value. The decision is made in the callback, which may run
        // after this method returns.
        BluetoothPublisher.getInstance()
                .getBtSessionStatus()
                .take(1)
                .subscribe(isWatchConnected -> {
                    if (isWatchConnected) {
                        if (tryToStartSync(SyncJobType.ONLY_TO_WATCH, isForced)) {
                            // The forced flag is stored once the run is accepted and before its
                            // first step, so later steps and handleAllSyncsDone read this run's
                            // flag.
                            mSyncState.setCurrentSyncIsForced(isForced);
                            syncOnlyOrFirstToWatch(SyncJobType.ONLY_TO_WATCH, "tryToSyncOnlyToWatch");
                            if (!TextUtils.isEmpty(mSyncErrors)) {
                                Logger.warning("SyncWork tryToSyncOnlyToWatch mSyncErrors " + mSyncErrors);
                                mSyncErrors = "";
                            }
                        } else if (mDoAnotherSync != SyncJobType.FIRST_TO_WATCH) {//Don't overwrite FIRST_TO_WATCH
                            mDoAnotherSync = SyncJobType.ONLY_TO_WATCH;
                            mIsAnotherSyncForced = isForced;
                        }
                    } else {
                        Logger.debug("SyncWork watch is not connected");
                        // With no watch, a forced request ends whatever run is in progress through
                        // finishCurrentSync. If nothing is queued and that run was forced,
                        // handleAllSyncsDone then reports OUT_OF_RANGE or BLUETOOTH_OFF. A
                        // non-forced request with no watch is dropped.
                        if (isForced) {
                            finishCurrentSync();
                        }
                    }
                }, error -> Logger.error("tryToSyncOnlyToWatch SyncWork", error));
    }

    /**
     * Syncs to watch, from watch and to server if the watch is connected, otherwise only to server.
     *
     * @param isForced true if the sync is forced
     */
    public void tryToSyncThreeWays(boolean isForced) {
        Logger.debug("SyncWork tryToSyncThreeWays forceSync " + isForced);

        // A lookup still waiting for a value is dropped, so only the later of two quick calls
        // acts, with that call's forced flag.
        if (mBtConnectionDisposable != null && !mBtConnectionDisposable.isDisposed()) {
            mBtConnectionDisposable.dispose();
        }

        mBtConnectionDisposable = BluetoothPublisher.getInstance()
                .getBtSessionStatus()
                .take(1)
                .subscribe(isWatchConnected -> {
                    if (isWatchConnected) {
                        if (tryToStartSync(SyncJobType.FIRST_TO_WATCH, isForced)) {
                            mSyncState.setCurrentSyncIsForced(isForced);
                            // Clears the queue because this run already covers every step: to
                            // watch, from watch and to server.
                            mDoAnotherSync = SyncJobType.IDLE;
                            syncOnlyOrFirstToWatch(SyncJobType.FIRST_TO_WATCH, "tryToSyncThreeWays");
                            if (!TextUtils.isEmpty(mSyncErrors)) {
                                Logger.warning("SyncWork tryToSyncThreeWays mSyncErrors " + mSyncErrors);
                                mSyncErrors = "";
                            }
                        } else {
                            // When refused, a three-way request always takes the queue slot,
                            // replacing any queued request and its forced flag.
                            mDoAnotherSync = SyncJobType.FIRST_TO_WATCH;
                            mIsAnotherSyncForced = isForced;
                        }
                    } else {
                        // No watch: fall back to a server-only run with the same forced flag.
                        tryToSyncToServer(isForced);
                    }
                }, error -> Logger.error("tryToSyncThreeWays SyncWork", error));
    }

    /**
     * @return true if auto-sync is enabled or the sync is forced, and no other sync is running or pending
     * or the current sync is stuck
     */
    private boolean tryToStartSync(SyncJobType syncType, boolean isForced) {
        boolean canSync;
        String syncReason;
        // The checks run in order. Example: a forced request while TO_SERVER runs passes the first
        // test, fails the idle test because the state is TO_SERVER, and if isSyncStuck is false it
        // is refused as too soon. A queued request also blocks the idle path, which is why
        // finishCurrentSync clears mDoAnotherSync before replaying it.
        if (!isForced && !mEnableAutoSync) {
            canSync = false;
            syncReason = "autoSync disabled";
        } else if ((mSyncState.getSyncJobType() == SyncJobType.IDLE && mDoAnotherSync == SyncJobType.IDLE)) {
            canSync = true;
            syncReason = "idle";
        } else if (mSyncState.isSyncStuck()) {
            canSync = true;
            syncReason = "stuck";
        } else {
            canSync = false;
            syncReason = "too soon";
        }

        Logger.debug("SyncWork " + syncType + ", canSync " + canSync + ", syncReason (" + syncReason + ")");
        Logger.debug("SyncWork forceSync " + isForced + ", currentIsForced " + mSyncState.isCurrentSyncForced()
                + ", mDoAnotherSync " + mDoAnotherSync);

        return canSync;
    }

    // Only stores the exercise; nothing here starts a sync directly.
    public void syncExerciseToWatch(Exercise completedEx) {
        Logger.debug("SyncWork syncExerciseToWatch exercise " + completedEx.getUuid());
        ExerciseResource.getInstance().insert(completedEx);
    }

    public void wearableExerciseListReceived(List<String> exUuidList) {
        switch (mSyncState.getSyncJobType()) {
            case IDLE: {
                Logger.debug("SyncWork wearableExerciseListReceived called during IDLE");
                // A list that arrives while idle starts a non-forced FROM_WATCH run without
                // sending the command to the watch (syncFromWatch with false). If auto-sync is
                // disabled the request is refused and this list is not queued.
                if (tryToStartSync(SyncJobType.FROM_WATCH, false)) {
                    mSyncState.setCurrentSyncIsForced(false);
                    syncFromWatch(false, "wearableExerciseListReceived");
                    if (!TextUtils.isEmpty(mSyncErrors)) {
                        Logger.warning("SyncWork wearableExerciseListReceived mSyncErrors " + mSyncErrors);
                        mSyncErrors = "";
                    }

                    ExerciseSyncManager.getInstance().addToWriteExerciseDetailQueue(exUuidList);
                    ExerciseSyncManager.getInstance().getExerciseDetail();
                }
                break;
            }
            case FROM_WATCH: {
                Logger.debug("SyncWork wearableExerciseListReceived called during FROM_WATCH sync, as expected");
                ExerciseSyncManager.getInstance().addToWriteExerciseDetailQueue(exUuidList);
                break;
            }
            default: {
                Logger.error("SyncWork wearableExerciseListReceived called during sync " + mSyncState.getSyncJobType() + ". Get these exercise(s) later");
                // During any other step these UUIDs are not kept. A non-forced three-way run is
                // queued instead, so they can be requested again in its FROM_WATCH step.
                mDoAnotherSync = SyncJobType.FIRST_TO_WATCH;
                mIsAnotherSyncForced = false;
            }
        }
    }

    // A MANUAL exercise is pushed to the watch with a non-forced ONLY_TO_WATCH request. Any other
    // type inserted during FROM_WATCH is treated as received from the watch. In every other case
    // nothing happens.
    public void exerciseInserted(Exercise exercise) {
        if (exercise.getType() == ExerciseType.MANUAL) {
            tryToSyncOnlyToWatch(false);
        } else if (mSyncState.getSyncJobType() == SyncJobType.FROM_WATCH) {
            // Reports SYNCED_WITH_PHONE for this UUID, then removes the matching per-exercise work
            // from ExerciseSyncManager.
            ExerciseResource.getInstance().publishServerCode(BleSyncStatus.SYNCED_WITH_PHONE.getValue(), exercise.getUuid());
            ExerciseSyncManager.getInstance().removeSyncWork("exerciseFromWatch_" + exercise.getUuid(), "");
        }
    }

    // hide() exposes the subject as a plain Observable, so callers can subscribe but cannot emit.
    public Observable<BleSyncStatus> getFromWatchSyncCommandStream() {
        return mFromWatchSyncCommandPublisher.hide();
    }

    public Observable<BleSyncStatus> getFromWatchSyncStatusStream() {
        return mFromWatchSyncStatusPublisher.hide();
    }

    public void handleBtSyncNotification(SyncSerializer.BleSyncNotificationType notificationType) {
        Logger.debug("SyncWork handleBtSyncNotification notificationType " + notificationType);
        switch (notificationType) {
            case WATCH_SYNC_REQUEST: {
                // A watch-initiated request is forced, so the run reaches the server, and the
                // result publishSyncStatus sends is SYNCED_WITH_SERVER or UNSYNCED_OR_ZERO.
                tryToSyncThreeWays(true);
                break;
            }
            case SYNC_STARTED: {
                if (mSyncState.getSyncJobType() == SyncJobType.FROM_WATCH) {
                    Logger.debug("SyncWork SYNC_STARTED came during FROM_WATCH sync, as expected");
                } else {
                    Logger.error("SyncWork SYNC_STARTED came during sync " + mSyncState.getSyncJobType() + ". Do sync later");
                }

                // Armed even when the notification arrives outside FROM_WATCH, so the next
                // matching step still publishes a status.
                mPublishSyncStatus = true;
                break;
            }
            case SYNC_COMPLETE: {
                if (mSyncState.getSyncJobType() == SyncJobType.FROM_WATCH) {
                    Logger.debug("SyncWork SYNC_COMPLETE came during FROM_WATCH sync, as expected");
                    // Fetches details for the UUIDs queued by wearableExerciseListReceived and
                    // closes the command work that syncFromWatch added.
                    ExerciseSyncManager.getInstance().getExerciseDetail();
                    ExerciseSyncManager.getInstance().removeSyncWork("syncFromWatchCommand", "");
                } else {
                    Logger.error("SyncWork SYNC_COMPLETE didn't come during FROM_WATCH. mSyncState " + mSyncState.getSyncJobType());
                }
                break;
            }
            default: {
                Logger.error("SyncWork Unrecognized notificationType " + notificationType);
                break;
            }
        }
    }

    // FIRST_TO_WATCH moves to FROM_WATCH and sends the command to the watch. FROM_WATCH moves to
    // TO_SERVER and keeps the run's forced flag. ONLY_TO_WATCH and TO_SERVER end the run. Example,
    // a forced three-way run: FIRST_TO_WATCH, FROM_WATCH, TO_SERVER, then IDLE.
    private void goToNextSyncState() {
        switch (mSyncState.getSyncJobType()) {
            case IDLE: {
                Logger.error("error: SyncWork is already in IDLE state");
                break;
            }
            case FROM_WATCH: {
                syncToServer(mSyncState.isCurrentSyncForced(), "goToNextSyncState");
                break;
            }
            case FIRST_TO_WATCH: {
                syncFromWatch(true, "goToNextSyncState");
                break;
            }
            case ONLY_TO_WATCH:
            case TO_SERVER:
                finishCurrentSync();
                break;
            default: {
                Logger.error("SyncWork Unrecognized syncState " + mSyncState.getSyncJobType().name());
            }
        }
    }

    // The status is published before the switch to IDLE because tryToPublishSyncStatus decides by
    // the job type being left. The method then either reports completion or schedules the queued
    // request.
    private void finishCurrentSync() {
        Logger.debug("SyncWork finishCurrentSync " + mSyncState.getSyncJobType() + ", mDoAnotherSync " + mDoAnotherSync);

        tryToPublishSyncStatus(mSyncState.getSyncJobType());
        setSyncState(SyncJobType.IDLE, "finishCurrentSync");

        if (mDoAnotherSync == SyncJobType.IDLE) {
            handleAllSyncsDone();
        } else {
            //Start the pending sync after a short delay
            Observable.timer(DELAY_BETWEEN_SYNCS_SECONDS, TimeUnit.SECONDS)
                    .subscribe(o -> {
                        Logger.debug("SyncWork finishCurrentSync mDoAnotherSync " + mDoAnotherSync
                                + ", isCurrentSyncForced " + mSyncState.isCurrentSyncForced() + ", mIsAnotherSyncForced " + mIsAnotherSyncForced);

                        // A forced run passes its flag on, so the chained run is also treated as
                        // forced, including the result reporting in handleAllSyncsDone.
                        if (mSyncState.isCurrentSyncForced()) {
                            mIsAnotherSyncForced = true;
                        }

                        switch (mDoAnotherSync) {
                            // IDLE here means the slot was cleared during the delay, for example
                            // by tryToSyncThreeWays starting a run.
                            case IDLE:
                                Logger.debug("SyncWork another sync is finished by now");
                                handleAllSyncsDone();
                                break;
                            case FIRST_TO_WATCH:
                                mDoAnotherSync = SyncJobType.IDLE;//Reset the pending sync before starting it
                                tryToSyncThreeWays(mIsAnotherSyncForced);
                                break;
                            case ONLY_TO_WATCH:
                                mDoAnotherSync = SyncJobType.IDLE;
                                tryToSyncOnlyToWatch(mIsAnotherSyncForced);
                                break;
                            case TO_SERVER:
                                mDoAnotherSync = SyncJobType.IDLE;
                                tryToSyncToServer(mIsAnotherSyncForced);
                                break;
                            default:
                                Logger.error("SyncWork Bug in finishCurrentSync. Unhandled case " + mDoAnotherSync);
                        }
                    }, error -> Logger.error("SyncWork encountered doAnotherSync", error));
        }
    }

    // Only forced runs report to the UI. The error is chosen in priority order: watch not
    // connected (OUT_OF_RANGE if phone Bluetooth is on, otherwise BLUETOOTH_OFF), then no
    // internet, then any recorded error text (OTHER_ERROR), and otherwise NONE. Example: watch
    // connected, internet on and mSyncErrors non-empty give OTHER_ERROR. The error text is cleared
    // on both the forced and the non-forced path.
    private void handleAllSyncsDone() {
        Logger.debug("SyncWork handleAllSyncsDone isCurrentSyncForced " + mSyncState.isCurrentSyncForced());
        if (mSyncState.isCurrentSyncForced()) {
            BluetoothPublisher.getInstance()
                    .getBtSessionStatus()
                    .take(1)
                    .subscribe(isConnected -> {
                        ManualSyncResultEvent.SyncError e;
                        if (!isConnected) {
                            if (BluetoothUtil.isMobileBluetoothOn()) {
                                e = ManualSyncResultEvent.SyncError.OUT_OF_RANGE;
                            } else {
                                e = ManualSyncResultEvent.SyncError.BLUETOOTH_OFF;
                            }
                        } else if (!NetworkUtil.isInternetOn()) {
                            e = ManualSyncResultEvent.SyncError.NO_INTERNET;
                        } else if (!TextUtils.isEmpty(mSyncErrors)) {
                            e = ManualSyncResultEvent.SyncError.OTHER_ERROR;
                        } else {
                            e = ManualSyncResultEvent.SyncError.NONE;
                        }

                        if (!TextUtils.isEmpty(mSyncErrors)) {
                            Logger.warning("SyncWork handleAllSyncsDone forced sync. mSyncErrors " + mSyncErrors);
                            mSyncErrors = "";
                        }
                        if (e != ManualSyncResultEvent.SyncError.NONE) {
                            Logger.warning("SyncWork handleAllSyncsDone sending ManualSyncResultEvent with error " + e);
                        }

                        ManualSyncResultEvent eventForUi = new ManualSyncResultEvent(e);
                        RTEventProxy.getInstance().send(eventForUi);
                    }, error -> Logger.error("handleAllSyncsDone SyncWork", error));
        } else if (!TextUtils.isEmpty(mSyncErrors)) {
            Logger.warning("SyncWork handleAllSyncsDone non-forced sync. mSyncErrors " + mSyncErrors);
            mSyncErrors = "";
        }
    }

    private void syncOnlyOrFirstToWatch(SyncJobType newSyncType, String caller) {
        // The state switches first, so a request that arrives while the resources are being called
        // is refused or queued.
        setSyncState(newSyncType, caller);//prevent another sync from happening in between

        // The syncAllToWatch work stays registered until every resource call below has been
        // issued, so the step's work list is not empty midway; exercise_sync is not removed here.
        addSyncWork("syncAllToWatch");
        DisenrollmentResource.getInstance().syncToWatch();
        InternetAccessResource.getInstance().syncToWatch();
        CareplanResource.getInstance().syncToWatch();
        ClientConfigResource.getInstance().syncToWatch();
        ReminderResource.getInstance().syncToWatch();
        addSyncWork("exercise_sync");
        ExerciseResource.getInstance().syncToWatch();
        removeSyncWork("syncAllToWatch", "");
    }

    /**
     * @param needToSendCommand - shall command be sent Watch, or it was initiated by Watch
     */
    private void syncFromWatch(boolean needToSendCommand, String caller) {
        setSyncState(SyncJobType.FROM_WATCH, caller);
        // Same bracketing as the to-watch step: syncAllFromWatch is removed at the end, while
        // exercise_sync stays open.
        addSyncWork("syncAllFromWatch");
        addSyncWork("exercise_sync");
        if (needToSendCommand) {
            // Closed when the watch sends SYNC_COMPLETE, in handleBtSyncNotification.
            ExerciseSyncManager.getInstance().addSyncWork("syncFromWatchCommand");
            BluetoothPublisher.getInstance()
                    .getBtConnectionRecoveryStatus()
                    .take(1)
                    .subscribe(isRecovered -> {
                        Logger.debug(getTag() + "SyncWork sendSyncFromWatchCommand isRecovered " + isRecovered);
                        // Forced wins: a forced run after a connection recovery still sends
                        // NOT_SYNCED_WITH_SERVER. RECOVERY goes out only for non-forced runs after
                        // a recovery, and UNSYNCED_OR_ZERO otherwise.
                        BleSyncStatus bleStatus = BleSyncStatus.UNSYNCED_OR_ZERO;
                        if (mSyncState.isCurrentSyncForced()) {
                            bleStatus = BleSyncStatus.NOT_SYNCED_WITH_SERVER;
                        } else if (isRecovered) {
                            bleStatus = BleSyncStatus.RECOVERY;
                        }
                        mFromWatchSyncCommandPublisher.onNext(bleStatus);
                    }, error -> Logger.error("syncFromWatch SyncWork", error));
        }
        removeSyncWork("syncAllFromWatch", "");
    }

    // Runs the TO_SERVER step, either as the last step of a three-way run or as a standalone run.
    private void syncToServer(boolean isForced, String caller) {
        Logger.debug("SyncWork syncToServer caller " + caller + " forceSync " + isForced);
        // Without an initialized HttpDataManager the step ends at once with an error before the
        // state switches, so finishCurrentSync closes whatever step was active.
        if (!HttpDataManager.getInstance().isInitialized()) {
            finishSyncToServerWithError("syncToServer HttpDataManager is not initialized");
            return;
        }

        // Publishes for the step being left. In a non-forced three-way run this is where the
        // FROM_WATCH result goes to the watch.
        tryToPublishSyncStatus(mSyncState.getSyncJobType());
        mSyncState.setCurrentSyncIsForced(isForced);
        setSyncState(SyncJobType.TO_SERVER, caller);//prevent another sync from happening in between

        // if authentication is available, start syncing data
        getAuthenticationAndWearableWithTimeout()
                .subscribe(authenticationAndWearable -> {
                    // Without authentication the run ends with an error instead of starting the
                    // uploads.
                    if (authenticationAndWearable.first == null) {
                        finishSyncToServerWithError("authenticationAndWearable is null");
                        return;
                    }

                    // Each manager's work is registered before its upload starts, and the
                    // syncAllToServer work is removed last, so the step's work list is not empty
                    // while the uploads are being started.
                    addSyncWork("syncAllToServer");
                    addSyncWork("analytics_sync");
                    AnalyticsSyncManager.getInstance().syncToServer();
                    addSyncWork("exercise_sync");
                    ExerciseResource.getInstance().syncToServer();
                    addSyncWork("step_sync");
                    StepSyncManager.getInstance().syncToServer();
                    addSyncWork("dropbox_sync");
                    DropboxSyncManager.getInstance().syncToServer();
                    removeSyncWork("syncAllToServer", "");
                }, error -> Logger.error("syncToServer SyncWork", error));
    }

    // Appends the tagged message to mSyncErrors and ends the run, so a forced run reports
    // OTHER_ERROR unless a connection problem outranks it.
    private void finishSyncToServerWithError(String errorMessage) {
        String message = getTag() + errorMessage;
        Logger.warning("SyncWork" + message);
        mSyncErrors += message;
        finishCurrentSync();
    }

    // Every state change first resets the outstanding works, so leftovers of the previous step
    // become error text instead of counting toward the new step.
    private void setSyncState(SyncJobType newSyncState, String caller) {
        resetSyncWorks();

        Logger.debug(getTag() + "SyncWork setSyncState caller " + caller + " newSyncState " + newSyncState);

        mSyncState.setSyncJobType(newSyncState, caller);
    }

    // Concatenates the text that each of the four resetSyncWork calls returns. If any of it is
    // non-empty, it is appended to mSyncErrors, prefixed by the job type being left. Example:
    // state FROM_WATCH, no earlier errors and reset text abc give FROM_WATCH new errors 'abc'.
    // When earlier error text exists, it is repeated inside the appended message.
    private void resetSyncWorks() {
        String debugMessage = "";
        String errors = "" + resetSyncWork();
        errors += AnalyticsSyncManager.getInstance().resetSyncWork();
        errors += ExerciseSyncManager.getInstance().resetSyncWork();
        errors += StepSyncManager.getInstance().resetSyncWork();

        if (!TextUtils.isEmpty(mSyncErrors)) {
            debugMessage = " previous syncErrors '" + mSyncErrors + "'";
        }

        if (!TextUtils.isEmpty(errors)) {
            debugMessage += " new errors '" + errors + "'";
            mSyncErrors += mSyncState.getSyncJobType() + debugMessage;
        }

        Logger.debug("SyncWork resetSyncWorks" + debugMessage);
    }

    /**
     * publishes the sync status once: after FROM_WATCH for a non-forced sync, after TO_SERVER for a forced one
     */
    private void tryToPublishSyncStatus(SyncJobType currentSyncJobType) {
        Logger.debug(getTag() + "SyncWork isCurrentSyncForced " + mSyncState.isCurrentSyncForced() + " mPublishSyncStatus " + mPublishSyncStatus);
        // Example: a non-forced three-way run publishes when syncToServer leaves FROM_WATCH. A
        // forced run skips that point and publishes from finishCurrentSync when it leaves
        // TO_SERVER.
        if (mPublishSyncStatus) {
            if (mSyncState.isCurrentSyncForced()) {
                if (currentSyncJobType == SyncJobType.TO_SERVER) {
                    mPublishSyncStatus = false;
                    publishSyncStatus();
                }
            } else if (currentSyncJobType == SyncJobType.FROM_WATCH) {
                mPublishSyncStatus = false;
                publishSyncStatus();
            }
        }
    }

    // A forced run reports SYNCED_WITH_SERVER only when no error text is recorded, otherwise
    // UNSYNCED_OR_ZERO. A non-forced run reports SYNCED_WITH_PHONE, since it publishes before its
    // server step.
    private void publishSyncStatus() {
        BleSyncStatus bleSyncStatus;
        if (mSyncState.isCurrentSyncForced()) {
            if (TextUtils.isEmpty(mSyncErrors)) {
                bleSyncStatus = BleSyncStatus.SYNCED_WITH_SERVER;
            } else {
                bleSyncStatus = BleSyncStatus.UNSYNCED_OR_ZERO;
            }
        } else {
            bleSyncStatus = BleSyncStatus.SYNCED_WITH_PHONE;
        }

        Logger.debug("SyncWork publishSyncStatus bleSyncStatus " + bleSyncStatus);

        mFromWatchSyncStatusPublisher.onNext(bleSyncStatus);
    }

    // Both static accessors go through getInstance, so the first call creates the manager with all
    // its setup side effects.
    static SyncJobType getSyncJobType() {
        return getInstance().mSyncState.getSyncJobType();
    }

    public static SyncState getSyncState() {
        return getInstance().mSyncState;
    }

    public void enableAutoSync(boolean enableAutoSync) {
        mEnableAutoSync = enableAutoSync;
    }
}
