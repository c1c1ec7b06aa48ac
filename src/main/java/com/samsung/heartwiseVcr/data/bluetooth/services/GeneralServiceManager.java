/*
 * Connects app-side data streams to one GATT service exposed to a paired wearable, and the
 * constructor subscribes to every stream as soon as the service is built. Outbound flows take an
 * item from a resource or sync manager stream, serialize it and write it through the matching
 * write handler. Most then mark the item synced and remove a named sync work entry, passing an
 * empty message on success or the error message on failure. Inbound flows decode notifications
 * from the sync and analytics characteristics and hand them to the sync manager or analytics
 * storage. onPeripheralBound passes the bound peripheral to all six write handlers, and three
 * getters expose state left by the observers.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import android.util.Pair;

import com.samsung.heartwiseVcr.data.bluetooth.BleSyncStatus;
import com.samsung.heartwiseVcr.data.bluetooth.DataPacketAssembler;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.AnalyticsSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.CareplanSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.ClientConfigSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.Serializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.SyncSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.TimeDataSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.transport.BLEWriteHandler;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.model.dropbox.DropboxConstants;
import com.samsung.heartwiseVcr.data.network.request.steps.ServerStepInterval;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.AnalyticsResource;
import com.samsung.heartwiseVcr.data.resource.CareplanResource;
import com.samsung.heartwiseVcr.data.resource.ClientConfigResource;
import com.samsung.heartwiseVcr.data.resource.DropboxResource;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.resource.InternetAccessResource;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.data.resource.TimeDataResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.data.sync.AnalyticsSyncManager;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.ExerciseSyncManager;
import com.samsung.heartwiseVcr.data.sync.StepSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.WearableUpgradeManager;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.ThreadUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Owns the general GATT service and keeps one subscription per data flow for as long as the
 * instance lives.
 */
public class GeneralServiceManager extends ServiceManager {
    /**
     * Kept as a field because it is used in both directions: mSyncCharacteristicWriter writes to
     * it, and observeSyncCharacteristic reads its notification stream.
     */
    private GattProxyCharacteristic mSyncCharacteristic;
    /**
     * One write handler per writable characteristic; the analytics characteristic has none because
     * it is only read through mAnalyticsAssembler.
     */
    private BLEWriteHandler mCareplanCharacteristicWriter, mClientConfigCharacteristicWriter,
            mSyncCharacteristicWriter, mSyncStatusCharacteristicWriter,
            mInternetConnectionStatusCharacteristicWriter, mTimeDataCharacteristicWriter;
    /**
     * Joins analytics notifications into complete payloads; both observeAnalyticsCharacteristic
     * and observeAnalyticsAppVersion subscribe to its assembled stream.
     */
    private DataPacketAssembler mAnalyticsAssembler;
    /**
     * Last decoded non-empty analytics payload; null until one arrives.
     */
    private AnalyticsElement mAnalyticsElement;
    /**
     * Last serialized care plan, set before its write is attempted, so it holds the latest bytes
     * even when that write fails.
     */
    private byte[] mCareplanData;
    private GattProxyService mGeneralService;
    /**
     * Result of the most recent app version comparison; it is set before the stored version update
     * finishes.
     */
    private boolean mIsAppVersionChanged;

    /**
     * Builds each characteristic with its UUID and subscription type, wraps the writable ones in
     * write handlers, then groups all seven into one service. Only SYNC and ANALYTICS use
     * NOTIFICATION, matching the two characteristics whose value streams are read below.
     */
    public GeneralServiceManager() {
        GattProxyCharacteristic careplanCharacteristic = new GattProxyCharacteristic("CAREPLAN",
                "44448888-5555-8888-5555-444444448888", GattProxyCharacteristic.SubscriptionType.NONE
        );
        mCareplanCharacteristicWriter = new BLEWriteHandler(careplanCharacteristic);
        GattProxyCharacteristic clientConfigCharacteristic = new GattProxyCharacteristic("CLIENT_CONFIG",
                "99993333-8877-3377-8877-777777773333", GattProxyCharacteristic.SubscriptionType.NONE
        );
        mClientConfigCharacteristicWriter = new BLEWriteHandler(clientConfigCharacteristic);
        GattProxyCharacteristic internetConnectionStatusCharacteristic = new GattProxyCharacteristic("INTERNET_CONNECTION_STATUS",
                "44449999-5555-9999-5555-444444449999", GattProxyCharacteristic.SubscriptionType.NONE
        );
        mInternetConnectionStatusCharacteristicWriter = new BLEWriteHandler(internetConnectionStatusCharacteristic);
        mSyncCharacteristic = new GattProxyCharacteristic("SYNC", "99997733-8877-9933-8877-999999997733",
                GattProxyCharacteristic.SubscriptionType.NOTIFICATION
        );
        // The sync and sync status writers are given a scheduler from
        // ThreadUtil.getNewScheduler(); the other writers use the single-argument constructor.
        mSyncCharacteristicWriter = new BLEWriteHandler(mSyncCharacteristic, ThreadUtil.getNewScheduler());
        GattProxyCharacteristic syncStatusCharacteristic = new GattProxyCharacteristic("SYNC_STATUS",
                "99997744-8877-9933-8877-999999997744", GattProxyCharacteristic.SubscriptionType.NONE
        );
        mSyncStatusCharacteristicWriter = new BLEWriteHandler(syncStatusCharacteristic, ThreadUtil.getNewScheduler());
        GattProxyCharacteristic analyticsCharacteristic = new GattProxyCharacteristic("ANALYTICS",
                "12123434-1212-3434-1212-121212123434", GattProxyCharacteristic.SubscriptionType.NOTIFICATION
        );
        // The analytics characteristic gets no writer; only its value stream is passed to the
        // assembler.
        mAnalyticsAssembler = new DataPacketAssembler("analytics", analyticsCharacteristic.getCharacteristicValueStream());
        GattProxyCharacteristic timeDataCharacteristic = new GattProxyCharacteristic("TIME_DATA",
                "44443333-5555-3333-5555-444444443333", GattProxyCharacteristic.SubscriptionType.NONE
        );
        mTimeDataCharacteristicWriter = new BLEWriteHandler(timeDataCharacteristic);
        // The service holds every characteristic created above, including the two whose objects
        // are kept only here; getService returns this instance.
        mGeneralService = new GattProxyService(
                "22222222-1222-3222-5222-722222222222", careplanCharacteristic, clientConfigCharacteristic,
                internetConnectionStatusCharacteristic, mSyncCharacteristic, syncStatusCharacteristic,
                analyticsCharacteristic, timeDataCharacteristic
        );
        // Must run last: the observers call mSyncCharacteristic.getCharacteristicValueStream() and
        // mAnalyticsAssembler.getAssembledData() at subscribe time, so calling this earlier would
        // dereference null fields.
        initObservers();
    }

    /**
     * The Disposables returned by these subscribe calls are not stored, so each flow stays
     * subscribed for the lifetime of the instance.
     */
    private void initObservers() {
        observeFromWatchSyncCommand();
        observeSyncStatus();
        observeAnalyticsCharacteristic();
        observeSyncCharacteristic();
        observeCareplanResource();
        observeClientConfigResource();
        observeInternetAccessResource();
        observeAnalyticsResourceForSyncStatus();
        observeExerciseResourceForSyncStatus();
        observeStepsResourceForSyncStatus();
        observeTimeDataResource();
        observeAnalyticsAppVersion();
    }

    private void observeFromWatchSyncCommand() {
        // Serializes each requested sync type into a command and writes it to the SYNC
        // characteristic. No sync work is removed after a successful write; a failed write removes
        // "syncFromWatchCommand" through ExerciseSyncManager.
        DataSyncManager.getInstance().getFromWatchSyncCommandStream().subscribe(syncType -> {
            final byte[] syncCommandData = SyncSerializer.getSyncCommand(syncType);
            Logger.info("SyncWork writing FromWatchSyncCommand with syncType " + syncType);
            mSyncCharacteristicWriter.write(syncCommandData).subscribe(transmissionId -> {
                Logger.debug("Successful write of syncCommandData to mSyncCharacteristicWriter");
                // Only a successful RECOVERY command clears the connection-recovery state, by
                // publishing false.
                if (syncType == BleSyncStatus.RECOVERY) {
                    BluetoothPublisher.getInstance().notifyBtConnectionRecovery(false);
                }
            }, e -> {
                Logger.warning("Write error for mSyncCharacteristicWriter", e);
                ExerciseSyncManager.getInstance().removeSyncWork("syncFromWatchCommand", e.getMessage());
            });
        }, error -> Logger.error("observeFromWatchSyncCommand", error));
    }

    private void observeSyncStatus() {
        // Sync status results share mSyncCharacteristicWriter with sync commands, so both reach
        // the same SYNC characteristic; failures here are only logged and no sync work is tracked.
        DataSyncManager.getInstance().getFromWatchSyncStatusStream().subscribe(syncStatus -> {
            final byte[] syncStatusResultData = SyncSerializer.getSyncStatusResult(syncStatus);
            Logger.info("SyncWork writing SyncStatus with syncStatus " + syncStatus + " data");
            mSyncCharacteristicWriter.write(syncStatusResultData).subscribe(transmissionId -> Logger.debug("Successful write of syncStatusResult to mSyncCharacteristicWriter"), e -> Logger.error("Write error for mSyncCharacteristicWriter", e));
        }, error -> Logger.error("observeSyncStatus", error));
    }

    private void observeSyncCharacteristic() {
        // Each notification from the watch is decoded into a notification type, and
        // DataSyncManager decides what to do with it.
        mSyncCharacteristic.getCharacteristicValueStream().subscribe(notificationData -> {
            SyncSerializer.BleSyncNotificationType syncNotificationType = SyncSerializer.deserializeNotificationType(notificationData);
            Logger.info("observeSyncCharacteristic got " + notificationData.length + " bytes of notificationType " + syncNotificationType.getValue());
            DataSyncManager.getInstance().handleBtSyncNotification(syncNotificationType);
        }, error -> Logger.error("observeSyncCharacteristic", error));
    }

    private void observeInternetAccessResource() {
        InternetAccessResource.getInstance().getInternetAccessStream().subscribe(isConnected -> {
            // Encodes the connection flag as a short: 1 when connected, 0 when not.
            final byte[] data = Serializer.fromShort(isConnected ? (short) 1 : (short) 0);
            Logger.info("SyncWork writing InternetConnectionStatus " + isConnected);
            mInternetConnectionStatusCharacteristicWriter.write(data).subscribe(transmissionId -> {
                Logger.debug("Successful write in observeInternetAccessResource");
                // "internetAccess_sync" is removed on both outcomes; the empty message marks
                // success and the exception message marks failure.
                DataSyncManager.getInstance().removeSyncWork("internetAccess_sync", "");
            }, e -> {
                Logger.warning("Write error in observeInternetAccessResource", e);
                DataSyncManager.getInstance().removeSyncWork("internetAccess_sync", e.getMessage());
            });
        }, error -> Logger.error("observeInternetAccessResource", error));
    }

    private void observeAnalyticsCharacteristic() {
        mAnalyticsAssembler.getAssembledData().subscribe(analyticsData -> {
            // Skips empty assembled payloads. Otherwise the decoded element is cached for
            // getAnalyticsElement before it is inserted.
            if (analyticsData.length > 0) {
                Logger.info("observeAnalyticsResource got " + analyticsData.length + " bytes");
                mAnalyticsElement = AnalyticsSerializer.deserialize(analyticsData);
                AnalyticsResource.getInstance().insert(mAnalyticsElement);
            }
        }, error -> Logger.error("observeAnalyticsCharacteristic", error));
    }

    private void observeAnalyticsAppVersion() {
        // Debounce emits a payload only after 5 seconds pass with no newer one. For example,
        // payloads at 0s, 2s and 4s collapse into the 4s payload, which is emitted at 9s. This
        // limits version checks to the end of a burst.
        mAnalyticsAssembler.getAssembledData()
                .debounce(5, TimeUnit.SECONDS)
                .filter(value -> value.length > 0)
                .map(value -> AnalyticsSerializer.deserialize(value).getAnalyticsContext().getAppVersion())
                .flatMap(value -> WearableResource.getInstance().getPairedWearable()
                        .map(wearableData -> Pair.create(value, wearableData)))
                .flatMap(pairedWearable -> {
                    String currentAppVersion = pairedWearable.first;
                    String pairedWearableAppVersion = pairedWearable.second.getAppVersion();

                    Logger.info("currentWearableAppVersion=[" + currentAppVersion +
                            "] savedWearableAppVersion=[" + pairedWearableAppVersion + "]");

                    // On a mismatch the stored version is updated and true is emitted once that
                    // update emits. When the versions are equal, false is emitted without touching
                    // storage.
                    mIsAppVersionChanged = !StringUtil.equals(currentAppVersion, pairedWearableAppVersion);
                    if (mIsAppVersionChanged) {
                        return WearableResource.getInstance().rxUpdateVersion(currentAppVersion)
                                .map(value -> true);
                    }
                    Logger.info("Local database has the latest wearable version");
                    return Observable.just(false);
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(Throwable throwable) throws Exception {
                        Logger.warning("observeAnalyticsAppVersion caught unexpected exception " + throwable);
                        return Observable.just(false);
                    }
                })
                .subscribe(didAppVersionChange -> {
                    Logger.info("observeAnalyticsAppVersion didAppVersionChange=[" + didAppVersionChange + "]");
                    // A changed version aborts any running wearable upgrade and records an
                    // installation-completed dropbox entry with RUNNING status.
                    if (didAppVersionChange) {
                        WearableUpgradeManager.getInstance().forceAbort();
                        DropboxResource.insertDropboxElement(DropboxConstants.DeviceStatus.RUNNING, DropboxConstants.DeviceStatus.RUNNING, DropboxConstants.INSTALLATION_COMPLETED);
                    }
                }, error -> Logger.error("observeAnalyticsAppVersion encountered unexpected exception", error));
    }

    private void observeAnalyticsResourceForSyncStatus() {
        // Sends one status write for the whole list of event names. After a successful write it
        // marks every name in the list as SYNCED_TO_WATCH.
        AnalyticsSyncManager.getInstance().getServerCodeStream().subscribe(serverCodeEventNamesPair -> {
            final int serverCode = serverCodeEventNamesPair.first;
            final List<String> eventNames = serverCodeEventNamesPair.second;
            final byte[] analyticsStatusData = SyncSerializer.getAnalyticsSyncStatus(serverCode, eventNames);
            Logger.info("SyncWork writing AnalyticsResourceForSyncStatus code " + serverCode + " for " + eventNames.size() + " events");
            mSyncStatusCharacteristicWriter.write(analyticsStatusData).subscribe(transmissionId -> {
                Logger.debug("Successful write in observeAnalyticsResourceForSyncStatus");
                AnalyticsResource.getInstance().updateSyncStatus(eventNames, SyncStatus.SYNCED_TO_WATCH).subscribe(response -> {
                    Logger.debug("analytics updateSyncStatus success");
                    finishAnalyticsSyncStatusUpdate(serverCode, eventNames, "");
                }, error -> {
                    Logger.warning("analytics updateSyncStatus", error);
                    finishAnalyticsSyncStatusUpdate(serverCode, eventNames, error.getMessage());
                });
            }, e -> {
                Logger.warning("Write error in observeAnalyticsResourceForSyncStatus", e);
                finishAnalyticsSyncStatusUpdate(serverCode, eventNames, e.getMessage());
            });
        }, error -> Logger.error("observeAnalyticsResourceForSyncStatus", error));
    }

    /**
     * For SYNCED_WITH_PHONE nothing is finished. Any other code finishes the upload keyed by the
     * first event name, so eventNames must not be empty. For example, ["a","b"] with a failure
     * message calls finishAnalyticsUpload("a", message).
     */
    private void finishAnalyticsSyncStatusUpdate(int serverCode, List<String> eventNames, String errorMessage) {
        if (serverCode != BleSyncStatus.SYNCED_WITH_PHONE.getValue()) {
            AnalyticsSyncManager.getInstance().finishAnalyticsUpload(eventNames.get(0), errorMessage);
        }
    }

    private void observeExerciseResourceForSyncStatus() {
        ExerciseResource.getInstance().getServerCodeStream().subscribe(serverCodeExerciseIdPair -> {
            final int serverCode = serverCodeExerciseIdPair.first;
            final String exerciseId = serverCodeExerciseIdPair.second;
            // The single exercise ID is wrapped in a one-element list to fit the list-based
            // serializer.
            final byte[] exerciseStatusData = SyncSerializer.getExerciseSyncStatus(serverCode, Collections.singletonList(exerciseId));
            Logger.info("SyncWork writing ExerciseResourceForSyncStatus code " + serverCode);
            mSyncStatusCharacteristicWriter.write(exerciseStatusData).subscribe(transmissionId -> {
                Logger.debug("Successful write in observeExerciseResourceForSyncStatus");
                ExerciseResource.getInstance().updateSyncStatus(exerciseId, SyncStatus.SYNCED_TO_WATCH).subscribe(response -> {
                    Logger.debug("exercise updateSyncStatus success");
                    finishExerciseSyncStatusUpdate(serverCode, exerciseId, "");
                }, error -> {
                    Logger.warning("exercise updateSyncStatus", error);
                    finishExerciseSyncStatusUpdate(serverCode, exerciseId, error.getMessage());
                });
            }, e -> {
                Logger.warning("Write error in observeExerciseResourceForSyncStatus", e);
                finishExerciseSyncStatusUpdate(serverCode, exerciseId, e.getMessage());
            });
        }, error -> Logger.error("observeExerciseResourceForSyncStatus", error));
    }

    /**
     * The work key is built from the exercise ID; for example, ID "42" gives
     * "syncStatusUpdate_42". Nothing is removed when the code is SYNCED_WITH_PHONE.
     */
    private void finishExerciseSyncStatusUpdate(int serverCode, String exerciseId, String errorMessage) {
        if (serverCode != BleSyncStatus.SYNCED_WITH_PHONE.getValue()) {
            ExerciseSyncManager.getInstance().removeSyncWork("syncStatusUpdate_" + exerciseId, errorMessage);
        }
    }

    private void observeStepsResourceForSyncStatus() {
        // Writes one status packet per step interval. Each interval's sync work is keyed by its
        // start time, so two intervals with the same start time would share one key.
        StepSyncManager.getInstance().getServerCodeStream().subscribe(listPair -> {
            final List<ServerStepInterval> serverStepList = listPair.second;
            final int serverCode = listPair.first;
            for (ServerStepInterval interval : serverStepList) {
                final int startTime = interval.getStartTime();
                final int endTime = interval.getEndTime();
                final int stepCount = interval.getStepCount();
                // The work entry is added before the write is subscribed, so it already exists
                // when a write or status callback removes it by the same key. It is added only
                // when the code is not SYNCED_WITH_PHONE, which matches the condition in
                // finishStepSyncStatusUpdate.
                if (serverCode != BleSyncStatus.SYNCED_WITH_PHONE.getValue()) {
                    StepSyncManager.getInstance().addSyncWork("stepUpdateSyncStatus_" + startTime);
                }
                final byte[] stepCountData = SyncSerializer.getPedometerSyncStatus(serverCode, stepCount, startTime, endTime);
                Logger.info("SyncWork writing StepsResourceForSyncStatus code " + serverCode + " stepCount " + stepCount);
                mSyncStatusCharacteristicWriter.write(stepCountData).subscribe(transmissionId -> {
                    Logger.debug("Successful write in observeStepsResourceForSyncStatus for startTime " + startTime + ", endTime " + endTime);
                    StepsResource.getInstance().updateSyncStatus(startTime, endTime, SyncStatus.SYNCED_TO_WATCH).subscribe(response -> {
                        Logger.debug("steps updateSyncStatus success");
                        finishStepSyncStatusUpdate(serverCode, "stepUpdateSyncStatus_" + startTime, "");
                    }, error -> {
                        Logger.warning("steps updateSyncStatus", error);
                        finishStepSyncStatusUpdate(serverCode, "stepUpdateSyncStatus_" + startTime, error.getMessage());
                    });
                }, e -> {
                    Logger.warning("Write error in observeStepsResourceForSyncStatus", e);
                    finishStepSyncStatusUpdate(serverCode, "stepUpdateSyncStatus_" + startTime, e.getMessage());
                });
            }
            // Removes the "stepSyncStart" entry once the loop has subscribed to every write. It
            // does not wait for their results here; each interval's own callbacks remove its
            // entry. An empty list removes only this entry.
            finishStepSyncStatusUpdate(serverCode, "stepSyncStart", "");
        }, error -> Logger.error("observeStepsResourceForSyncStatus", error));
    }

    /**
     * Mirrors the add condition in observeStepsResourceForSyncStatus, so only entries that were
     * registered are removed.
     */
    private void finishStepSyncStatusUpdate(int serverCode, String syncWorkName, String errorMessage) {
        if (serverCode != BleSyncStatus.SYNCED_WITH_PHONE.getValue()) {
            StepSyncManager.getInstance().removeSyncWork(syncWorkName, errorMessage);
        }
    }

    private void observeTimeDataResource() {
        // Time data is written with no sync status update and no sync work entry; write errors are
        // only logged.
        TimeDataResource.getInstance().getTimeDataStream().subscribe(timeData -> {
            final byte[] timeDataSerialized = TimeDataSerializer.serialize(timeData);
            Logger.info("SyncWork writing TimeData");
            mTimeDataCharacteristicWriter.write(timeDataSerialized).subscribe(v -> Logger.info("TimeData write success"), e -> Logger.error("TimeData write encountered error", e));
        }, error -> Logger.error("observeTimeDataResource", error));
    }

    private void observeCareplanResource() {
        CareplanResource.getInstance().getCareplanStream().subscribe(careplan -> {
            // The serialized bytes are stored in the field first, so getCareplanData reflects the
            // latest care plan whatever the write outcome.
            mCareplanData = CareplanSerializer.serialize(careplan);
            Logger.info("SyncWork writing Careplan");
            mCareplanCharacteristicWriter.write(mCareplanData).subscribe(transmissionId -> {
                Logger.debug("Successful write in observeCareplanResource");
                CareplanResource.getInstance().updateSyncStatus(SyncStatus.SYNCED_TO_WATCH).subscribe(response -> {
                    Logger.debug("updateSyncStatus success");
                    // Each outcome sends a completed or failed analytics event and removes
                    // "careplan_sync". There are three outcomes: the status update succeeds, the
                    // status update fails, or the write fails.
                    MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CAREPLAN_SYNC_WATCH_COMPLETED);
                    DataSyncManager.getInstance().removeSyncWork("careplan_sync", "");
                }, error -> {
                    Logger.warning("resource", error);
                    MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CAREPLAN_SYNC_WATCH_FAILED);
                    DataSyncManager.getInstance().removeSyncWork("careplan_sync", error.getMessage());
                });
            }, e -> {
                Logger.warning("Write error in observeCareplanResource", e);
                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CAREPLAN_SYNC_WATCH_FAILED);
                DataSyncManager.getInstance().removeSyncWork("careplan_sync", e.getMessage());
            });
        }, error -> Logger.error("observeCareplanResource", error));
    }

    private void observeClientConfigResource() {
        // Follows the care plan pattern without analytics events or cached bytes.
        // "clientConfig_sync" is removed on success and on both failure paths.
        ClientConfigResource.getInstance().getClientConfigStream().subscribe(clientConfig -> {
            final byte[] clientConfigData = ClientConfigSerializer.serialize(clientConfig);
            Logger.debug("SyncWork writing ClientConfig clientConfigData.length " + clientConfigData.length);
            mClientConfigCharacteristicWriter.write(clientConfigData).subscribe(transmissionId -> {
                Logger.debug("Successful write in observeClientConfigResource");
                ClientConfigResource.getInstance().updateSyncStatus(SyncStatus.SYNCED_TO_WATCH).subscribe(response -> {
                    Logger.debug("updateSyncStatus success");
                    DataSyncManager.getInstance().removeSyncWork("clientConfig_sync", "");
                }, error -> {
                    Logger.warning("updateSyncStatus resource", error);
                    DataSyncManager.getInstance().removeSyncWork("clientConfig_sync", error.getMessage());
                });
            }, e -> {
                Logger.warning("Write error in observeClientConfigResource", e);
                DataSyncManager.getInstance().removeSyncWork("clientConfig_sync", e.getMessage());
            });
        }, error -> Logger.error("observeClientConfigResource", error));
    }

    @Override
    public GattProxyService getService() {
        return mGeneralService;
    }

    @Override
    public void onPeripheralBound(GattProxyPeripheral peripheral) {
        mCareplanCharacteristicWriter.setPeripheral(peripheral);
        mClientConfigCharacteristicWriter.setPeripheral(peripheral);
        mSyncCharacteristicWriter.setPeripheral(peripheral);
        mSyncStatusCharacteristicWriter.setPeripheral(peripheral);
        mInternetConnectionStatusCharacteristicWriter.setPeripheral(peripheral);
        mTimeDataCharacteristicWriter.setPeripheral(peripheral);
    }

    /**
     * Returns null until the first non-empty analytics payload has been decoded.
     */
    public AnalyticsElement getAnalyticsElement() {
        return mAnalyticsElement;
    }

    /**
     * Returns null until a care plan has been emitted and serialized.
     */
    public byte[] getCareplanData() {
        return mCareplanData;
    }

    /**
     * Returns false until a version check has run. After that it gives the result of the most
     * recent comparison, which may have been set before the stored version update completed.
     */
    public boolean getIsAppVersionChanged() {
        return mIsAppVersionChanged;
    }
}
