/*
 * Routes bluetooth-related messages by name to private handlers. Some handlers fire one-off
 * SHealthKit bluetooth actions; others open long-lived RxJava subscriptions whose updates are
 * forwarded as events through RTEventProxy. State carries across messages: the newest scan
 * results, which pairing searches by deserialized advertisement id; the id of the last pairing
 * attempt, which a retry reuses; and one Disposable per status stream, so a repeated status
 * request does not subscribe twice. Pairing and recovery report their outcome through
 * BlePairResult, using a cancel-pairing error for bonding failures and a pairing or recovery error
 * otherwise. Starting a scan or a pairing first deletes stored wearables and pairing settings.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.samsung.heartwiseVcr.data.bluetooth.errors.HWBleErrorCause;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.WearableAdvertisementDeserializer;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.WearableAdvertisement;
import com.samsung.heartwiseVcr.data.model.setting.BTConnectionRecovery;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.CareplanResource;
import com.samsung.heartwiseVcr.data.resource.DisenrollmentResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BTSessionStatusEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BleConnectionStatusResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BlePairResult;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BlePairResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BleScanResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BluetoothStatusResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.SHealthKit;
import com.samsung.shealthkit.exceptions.BleError;
import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for the bluetooth-related messages
 */
public class BluetoothMessageHandler extends MessageHandler {
    /**
     * The subscription to the bluetooth adapter state observer.
     */
    private Disposable mBluetoothAdapterStateDisposable;

    /**
     * The subscription to scanning results.
     */
    private Disposable mScanningDisposable;

    /**
     * The subscription for the connection status message.
     */
    private Disposable mConnectionStatusDisposable;

    /**
     * Subscription to BluetoothPublisher's session status stream; while it is non-null, later
     * session status messages return early.
     */
    private Disposable mBleSessionStatusDisposable;

    /**
     * The list of scanned devices
     */
    private List<ScannedDeviceInfo> mScannedDevices = new ArrayList<>();

    /**
     * Advertised id of the last pairing attempt. It is set before the device lookup and reset to
     * null only when a connection succeeds. The retry message reuses it and does nothing while it
     * is null or empty.
     */
    private String mLastAttemptedDeviceId = null;

    /**
     * Constructor
     *
     * @param context current Android application context
     */
    public BluetoothMessageHandler(Context context) {
        super(context);
    }

    /**
     * Compares the name against each message class's MESSAGE_NAME in turn, and the first match
     * wins. Unknown names are only logged. Unlike the authentication handler, this log includes
     * the message content.
     */
    @Override
    public void handle(String messageName, String messageContentJson) {
        Logger.debug("BluetoothMessageHandler::handle(" + messageName + ", " + messageContentJson + ")");

        if (StringUtil.equals(messageName, GetBluetoothStatusMessage.MESSAGE_NAME)) {
            handleGetBluetoothStatusMessage();
        } else if (StringUtil.equals(messageName, TurnOnBluetoothMessage.MESSAGE_NAME)) {
            handleTurnOnBluetoothMessage();
        } else if (StringUtil.equals(messageName, StartScanMessage.MESSAGE_NAME)) {
            handleStartScanMessage();
        } else if (StringUtil.equals(messageName, StopScanMessage.MESSAGE_NAME)) {
            handleStopScanMessage();
        } else if (StringUtil.equals(messageName, PairWithDeviceMessage.MESSAGE_NAME)) {
            handlePairWithDeviceMessage(messageName, messageContentJson);
        } else if (StringUtil.equals(messageName, ConnectionStatusMessage.MESSAGE_NAME)) {
            handleConnectionStatusMessage(messageName, messageContentJson);
        } else if (StringUtil.equals(messageName, CareplanSyncMessage.MESSAGE_NAME)) {
            handleCareplanSyncMessage(messageName, messageContentJson);
        } else if (StringUtil.equals(messageName, ForgetWatchMessage.MESSAGE_NAME)) {
            handleForgetWatchMessage(messageName, messageContentJson);
        } else if (StringUtil.equals(messageName, RecoverConnectionWithDeviceMessage.MESSAGE_NAME)) {
            handleRecoverConnectionWithDeviceMessage(messageContentJson);
        } else if (StringUtil.equals(messageName, ManualReconnectMessage.MESSAGE_NAME)) {
            handleManualReconnect();
        } else if (StringUtil.equals(messageName, ForceResetBluetoothMessage.MESSAGE_NAME)) {
            forceBluetoothConnectionReset();
        } else if (StringUtil.equals(messageName, BleSessionStatusMessage.MESSAGE_NAME)) {
            handleBleSessionStatusMessage();
        } else if (StringUtil.equals(messageName, CancelPairingMessage.MESSAGE_NAME)) {
            handleCancelPairingMessage();
        } else if (StringUtil.equals(messageName, RetryBlePairMessage.MESSAGE_NAME)) {
            handleRetryBlePairMessage();
        } else {
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    private void handleRetryBlePairMessage() {
        // A retry after a successful pairing, which nulled the id, or before any pairing attempt
        // is ignored.
        if (!TextUtils.isEmpty(mLastAttemptedDeviceId)) {
            pairWithDeviceUsingId(mLastAttemptedDeviceId);
        }
    }

    private void handleGetBluetoothStatusMessage() {
        // Already subscribed
        if (mBluetoothAdapterStateDisposable != null) {
            return;
        }

        mBluetoothAdapterStateDisposable = SHealthKit.getInstance()
                .getBluetoothObserver()
                .getBluetoothAdapterState()
                .subscribe(adapterState -> {
                    Logger.info("Got state isEnabled=" + adapterState.isEnabled() +
                            " isAutoChange=" + adapterState.isAutoStateChange());

                    // Only changes not flagged as automatic produce a BluetoothStatusResultEvent
                    // carrying the enabled flag.
                    if (adapterState.isAutoStateChange()) {
                        Logger.info("UI does not need to update from auto state change. Ignoring.");
                        return;
                    }
                    final BluetoothStatusResultEvent event = new BluetoothStatusResultEvent(adapterState.isEnabled());
                    RTEventProxy.getInstance().send(event);
                });
    }

    private void handleTurnOnBluetoothMessage() {
        // The request is served by refreshing the BLE stack, and no result is sent back from here.
        SHealthKit.getInstance().getBluetoothActions().refreshBleStack();
    }

    private void handleStartScanMessage() {
        SHealthKit.getInstance().getBluetoothActions().startScan();
        // Runs after the scan is started and deletes all stored wearables plus the IS_PAIRED and
        // PASSKEY settings, so starting a scan forgets the earlier pairing.
        cleanUpWearableData();

        // A repeated start replaces the earlier listener instead of adding a second one.
        if (mScanningDisposable != null) {
            mScanningDisposable.dispose();
        }
        mScanningDisposable = SHealthKit.getInstance()
                .getBluetoothObserver()
                .getScanResults()
                .subscribe(scannedDevices -> {
                    // Each emission replaces the whole list rather than appending to it, so a
                    // later pair request only finds devices in the newest batch.
                    mScannedDevices = scannedDevices;
                    BleScanResultEvent event = new BleScanResultEvent(mScannedDevices);
                    RTEventProxy.getInstance().send(event);
                }, error -> Logger.error("handleStartScanMessage", error));
    }

    private void handleStopScanMessage() {
        SHealthKit.getInstance().getBluetoothActions().stopScan();
        // The field stays non-null after disposal. The next start scan disposes it again, which
        // RxJava treats as a no-op.
        if (mScanningDisposable != null && !mScanningDisposable.isDisposed()) {
            mScanningDisposable.dispose();
        }
    }

    private void handlePairWithDeviceMessage(String messageName, String json) {
        // The deviceId here is the advertised id, which is compared with deserialized
        // advertisements, not with raw ScannedDeviceInfo ids.
        PairWithDeviceMessage pairWithDevice = JsonUtil.fromJson(json, PairWithDeviceMessage.class);
        String deviceId = pairWithDevice.getDeviceId();
        Logger.debug("handlePairWithDeviceMessage deviceId: " + deviceId);
        pairWithDeviceUsingId(deviceId);
    }

    private void pairWithDeviceUsingId(String deviceId) {
        Logger.info("pairWithDeviceUsingId " + deviceId);
        // Pairing start is signalled with the onboarding tag before the lookup, so a missing
        // device still produces a start followed by an error.
        BlePairResult.pairingStarted(BlePairResultEvent.BLE_ONBOARDING);
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_PAIRING_WITH_WATCH_HAS_STARTED);

        // Stored before the lookup, so a retry is possible even when the device is not found.
        mLastAttemptedDeviceId = deviceId;
        cleanUpWearableData();

        final ScannedDeviceInfo scannedDeviceInfo = getScannedDeviceInfoById(deviceId);
        if (scannedDeviceInfo != null) {
            Logger.debug("Pairing with device!");
            SHealthKit.getInstance().getBluetoothActions().connectToScannedDevice(scannedDeviceInfo)
                    .subscribe(result -> {
                        Logger.debug("Connection didSucceed = " + result.isSuccess());
                        if (!result.isSuccess()) {
                            Logger.error("Connection failed due to cause " + result.getCause());
                            // A bonding failure is sent as a cancel-pairing error tagged
                            // BLE_ONBOARDING; every other failure is sent as a plain pairing
                            // error. Both carry the raw error and cause values.
                            if (result.getError() == BleError.BLE_BONDING_FAILED) {
                                Logger.debug("Ble bonding failed. Need to notify UI layer");
                                BlePairResult.sendCancelPairingError(result.getError().rawValue(), result.getCause().rawValue(), BlePairResultEvent.BLE_ONBOARDING);
                            } else {
                                BlePairResult.sendPairingError(result.getError().rawValue(), result.getCause().rawValue());
                            }
                            // Checked independently of which error was sent, so a disabled adapter
                            // is also recorded as an analytics event.
                            if (result.getCause() == BleErrorCause.ADAPTER_DISABLED) {
                                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_BLUETOOTH_TURNED_OFF_DURING_PAIRING);
                            }
                        } else {
                            // Success clears the remembered id, so a later retry message does
                            // nothing.
                            mLastAttemptedDeviceId = null;
                        }
                    }, throwable -> {
                        // A stream error still ends the flow for the UI, reported as CONNECT_FAILED
                        // with a generic native cause.
                        Logger.error("Connection failed due to", throwable);
                        BlePairResult.sendPairingError(BleError.CONNECT_FAILED.rawValue(),
                                HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue());
                    });
        } else {
            // No match in the newest scan list, for example before any scan or after the device
            // dropped out of the latest batch. No connection is attempted, and the UI gets
            // CONNECT_FAILED_TO_START with DEVICE_NOT_AVAILABLE.
            Logger.error("Device is no longer available. Pick another one!");
            BlePairResult.sendPairingError(BleError.CONNECT_FAILED_TO_START.rawValue(),
                    HWBleErrorCause.DEVICE_NOT_AVAILABLE.rawValue());
        }
    }

    /**
     * Searches the list linearly, deserializing each entry's id into a WearableAdvertisement and
     * skipping entries that yield null. It returns the first entry whose advertised id equals
     * deviceId, or null when none matches. For example, with three entries where only the second
     * advertises the wanted id, it returns the second and stops.
     */
    private ScannedDeviceInfo getScannedDeviceInfoById(String deviceId) {
        ScannedDeviceInfo deviceInfo = null;
        for (ScannedDeviceInfo info : mScannedDevices) {
            WearableAdvertisement wearable = WearableAdvertisementDeserializer.deserialize(info.getDeviceId());
            if (wearable != null && StringUtil.equals(wearable.getDeviceId(), deviceId)) {
                deviceInfo = info;
                break;
            }
        }
        return deviceInfo;
    }

    private void handleConnectionStatusMessage(String messageName, String json) {
        // A subscription already exists, so repeated status requests do not add a second stream.
        if (mConnectionStatusDisposable != null) {
            return;
        }

        // combineLatest emits only after both streams have produced a value, then again on every
        // change of either. For example, BT connected true with GATT disconnected sends an event
        // with true and false.
        mConnectionStatusDisposable = Observable.combineLatest(
                SHealthKit.getInstance().getBluetoothObserver().isBtConnected(),
                SHealthKit.getInstance().getBluetoothObserver().getGattConnectionStatus(),
                (btConnStatus, gattConnStatus) -> Pair.create(btConnStatus, gattConnStatus.isConnected())
        )
                .subscribe(connectionStatus -> {
                    final boolean isBTConnected = connectionStatus.first;
                    final boolean isGattConnected = connectionStatus.second;
                    final BleConnectionStatusResultEvent event = new BleConnectionStatusResultEvent(isBTConnected, isGattConnected);
                    RTEventProxy.getInstance().send(event);
                }, error -> Logger.error("handleConnectionStatusMessage", error));
    }

    private void handleRecoverConnectionWithDeviceMessage(String json) {
        final RecoverConnectionWithDeviceMessage msg = JsonUtil.fromJson(json, RecoverConnectionWithDeviceMessage.class);
        Logger.info("Recovering connection to device with id " + msg.getDeviceId());
        // Uses the BLE_RECOVERY tag, so the UI can tell recovery from onboarding.
        BlePairResult.pairingStarted(BlePairResultEvent.BLE_RECOVERY);
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_PAIRING_WITH_WATCH_HAS_STARTED);
        // The device id and remote device id are saved before the attempt, so they remain stored
        // even if recovery fails.
        final BTConnectionRecovery recovery = new BTConnectionRecovery(msg.getDeviceId(), msg.getRemoteDeviceId());
        SettingsStorage.saveObject(getContext(), SettingsStorage.Keys.BT_CONNECTION_RECOVERY, recovery);

        // Uses the message's device id directly, without the scan list or mLastAttemptedDeviceId.
        // Success sends nothing from here.
        SHealthKit.getInstance().getBluetoothActions().recoverConnectionToDevice(msg.getDeviceId())
                .subscribe(result -> {
                    Logger.debug("Connection recovery didSucceed = " + result.isSuccess());
                    if (!result.isSuccess()) {
                        Logger.error("Connection recovery failed due to cause " + result.getCause());
                        // A bonding failure is sent as a cancel-pairing error with the recovery
                        // tag; other failures are sent as a recovery error.
                        if (result.getError() == BleError.BLE_BONDING_FAILED) {
                            Logger.debug("Ble bonding failed during recovery Need to notify UI layer");
                            BlePairResult.sendCancelPairingError(result.getError().rawValue(),
                                    result.getCause().rawValue(), BlePairResultEvent.BLE_RECOVERY);
                        } else {
                            BlePairResult.sendConnectionRecoveryError(result.getError().rawValue(), result.getCause().rawValue());
                        }
                        if (result.getCause() == BleErrorCause.ADAPTER_DISABLED) {
                            MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_BLUETOOTH_TURNED_OFF_DURING_PAIRING);
                        }
                    }
                }, throwable -> {
                    Logger.error("Connection recovery failed due to", throwable);
                    // A stream error still ends the flow for the UI, reported as
                    // CONNECTION_RECOVERY_FAILED with a generic native cause.
                    BlePairResult.sendConnectionRecoveryError(BleError.CONNECTION_RECOVERY_FAILED.rawValue(),
                            HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue());
                });
    }

    private void handleCareplanSyncMessage(String messageName, String json) {
        CareplanSyncMessage careplanSync = JsonUtil.fromJson(json, CareplanSyncMessage.class);
        // The parsed care plan is inserted as received, with no checks.
        CareplanResource.getInstance().insert(careplanSync.getCarePlan());
    }

    private void handleForgetWatchMessage(String messageName, String json) {
        // Removes only the pairing settings, not the stored wearable records, then sends the
        // disenrollment code with a fixed reason text.
        removeWearableSettings();
        DisenrollmentResource.getInstance().sendDisenrollmentCodeToWatch("New watch paired.");
    }

    /**
     * Shared by start scan and pairing: deletes every stored wearable, then the pairing settings.
     */
    private void cleanUpWearableData() {
        WearableResource.getInstance().deleteAll();
        //Remove any previous watch pairing information.
        removeWearableSettings();
    }

    /**
     * Deletes the IS_PAIRED and PASSKEY settings; forget watch uses this step without deleting
     * wearables.
     */
    private void removeWearableSettings() {
        SettingsStorage.delete(getContext(), SettingsStorage.Keys.IS_PAIRED);
        SettingsStorage.delete(getContext(), SettingsStorage.Keys.PASSKEY);
    }

    private void handleManualReconnect() {
        // Delegated to SHealthKit with no result handling here.
        SHealthKit.getInstance().getBluetoothActions().manualReconnect();
    }

    private void forceBluetoothConnectionReset() {
        // Delegated to SHealthKit with no result handling here.
        SHealthKit.getInstance().getBluetoothActions().forceResetConnection();
    }

    private void handleBleSessionStatusMessage() {
        // Guards against a second subscription to the same session status stream.
        if (mBleSessionStatusDisposable != null) {
            Logger.info("Already subscribed to ble session status nothing to do");
            return;
        }

        mBleSessionStatusDisposable = BluetoothPublisher.getInstance()
                .getBtSessionStatus()
                .subscribe(btSessionStatus -> {
                    // Each session status is wrapped unchanged in an event and forwarded.
                    final BTSessionStatusEvent event = new BTSessionStatusEvent(btSessionStatus);
                    RTEventProxy.getInstance().send(event);
                });
    }

    private void handleCancelPairingMessage() {
        Logger.info("User cancelled pairing so unpairing using SHealthKit");
        // Unpairs and then marks pairing finished. mLastAttemptedDeviceId is left as it is, so a
        // later retry still targets the cancelled device.
        BlePairResult.unpairFromDevice();
        BlePairResult.pairingFinished();
    }
}
