/*
 * Runs the wearable's authentication GATT service. When a connection comes up, it either opens a
 * Bluetooth session with the stored device id and passkey, or, if nothing is paired yet, writes a
 * device id and trial id to pair. In the pairing case it stores the passkey the wearable returns
 * and then reads device info. The constructor subscribes once to three long-lived streams:
 * device-info values, activation changes of stored wearables, and disenrollment codes. Those
 * subscriptions finish pairing, report activation back to the wearable and forward disenrollment
 * codes, independent of any single connection. State is shared through SettingsStorage: IS_PAIRED,
 * DEVICE_ID, PASSKEY and an optional BT_CONNECTION_RECOVERY record, whose presence switches
 * pairing results onto the recovery path.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.bluetooth.BTConstants;
import com.samsung.heartwiseVcr.data.bluetooth.errors.HWBleError;
import com.samsung.heartwiseVcr.data.bluetooth.errors.HWBleErrorCause;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteData;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.StringSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.WearableSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.transport.BLEWriteHandler;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.dropbox.DropboxConstants;
import com.samsung.heartwiseVcr.data.model.setting.BTConnectionRecovery;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.resource.DisenrollmentResource;
import com.samsung.heartwiseVcr.data.resource.DropboxResource;
import com.samsung.heartwiseVcr.data.resource.HWResourceManager;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BleForgetWatchResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BlePairResult;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.DisenrollmentResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.network.DeviceActivationResultEvent;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.SHealthKit;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

/**
 * Plugs into ServiceManager through getService, onConnected and onPeripheralBound. All other work
 * is private and reached either from onConnected or from the observers wired in the constructor.
 */
public class AuthServiceManager extends ServiceManager {
    /**
     * Compared against incoming disenrollment codes. A match makes the result event a
     * BleForgetWatchResultEvent instead of a DisenrollmentResultEvent.
     */
    public static final String PAIRED_WITH_NEW_WATCH = "New watch paired.";
    /**
     * This code and TERMS_AND_CONDITIONS_PENDING are forwarded to the wearable without unpairing
     * it, unlike every other disenrollment code.
     */
    public static final String TERMS_AND_CONDITIONS_ACCEPTED = "TERMS_AND_CONDITIONS_ACCEPTED";
    public static final String TERMS_AND_CONDITIONS_PENDING = "TERMS_AND_CONDITIONS_PENDING";

    /**
     * Built once in the constructor and handed to the superclass through getService. It groups all
     * five characteristics of this manager.
     */
    private final GattProxyService mAuthService;
    /**
     * Written with writeForNotification, so the pairing reply is taken from the write's result. A
     * plain read is the fallback when that fails.
     */
    private final GattProxyCharacteristic mPairingCharacteristic = new GattProxyCharacteristic(
            "PAIRING",
            "44441111-5555-9999-5555-444444449999",
            GattProxyCharacteristic.SubscriptionType.NOTIFICATION);

    /**
     * Has no subscription and is never written. Its values are read by readDeviceInfo and handled
     * in observeDeviceInfo through its value stream.
     */
    private final GattProxyCharacteristic mDeviceInfoCharacteristic = new GattProxyCharacteristic(
            "DEVICE_INFO",
            "77779999-8866-8866-8866-777777779999",
            GattProxyCharacteristic.SubscriptionType.NONE);

    /**
     * Carries the session request built in createBtSession, answered with a one-byte result.
     */
    private final GattProxyCharacteristic mBtSessionCharacteristic = new GattProxyCharacteristic(
            "BT_SESSION",
            "44441111-5555-9999-2424-444444449999",
            GattProxyCharacteristic.SubscriptionType.NOTIFICATION);

    /**
     * The activation and disenrollment characteristics are reachable only through these writers.
     * Both receive their peripheral in onPeripheralBound.
     */
    private final BLEWriteHandler mDeviceActivationCharacteristicWriter;
    private final BLEWriteHandler mDisenrollmentCharacteristicWriter;

    public AuthServiceManager() {
        // Kept local: after the writer and the service take it, no other code touches this
        // characteristic directly.
        GattProxyCharacteristic deviceActivationCharacteristic = new GattProxyCharacteristic(
                "DEVICE_ACTIVATION",
                "44441111-2222-9999-2424-444444449999",
                GattProxyCharacteristic.SubscriptionType.NOTIFICATION);

        mDeviceActivationCharacteristicWriter = new BLEWriteHandler(deviceActivationCharacteristic);

        GattProxyCharacteristic disenrollmentCharacteristic = new GattProxyCharacteristic(
                "DISENROLLMENT",
                "99997777-8877-8877-8877-777777777777",
                GattProxyCharacteristic.SubscriptionType.NONE);
        mDisenrollmentCharacteristicWriter = new BLEWriteHandler(disenrollmentCharacteristic);

        // Every characteristic, including the two wrapped by writers, is registered here so the
        // service exposes all five.
        mAuthService = new GattProxyService("24999999-9999-9999-9999-999999999924",
                mPairingCharacteristic,
                mDeviceInfoCharacteristic,
                mBtSessionCharacteristic,
                deviceActivationCharacteristic,
                disenrollmentCharacteristic);

        // Must stay last. The observers write through the writers and read
        // mDeviceInfoCharacteristic, so those fields have to be assigned first.
        initObservers();
    }

    @Override
    public GattProxyService getService() {
        return mAuthService;
    }

    @Override
    public void onConnected() {
        // IS_PAIRED is set only in observeDeviceInfo. Until device info has arrived once, every
        // connection repeats the pairing path.
        if (SettingsStorage.getBoolean(getContext(), SettingsStorage.Keys.IS_PAIRED)) {
            Logger.debug("onConnected createBtSession");
            createBtSession();
        } else {
            Logger.debug("onConnected writePairingData");
            pairWithConnectedWearable();
        }
    }

    /**
     * Sends the client secret, DEVICE_ID and PASSKEY, in that order. Both stored strings come from
     * an earlier pairing, which is why this runs only when IS_PAIRED is true.
     */
    private void createBtSession() {
        byte[] passkeyData = StringSerializer.serialize(
                BTConstants.CLIENT_SECRET,
                SettingsStorage.getString(getContext(), SettingsStorage.Keys.DEVICE_ID),
                SettingsStorage.getString(getContext(), SettingsStorage.Keys.PASSKEY));

        // A failed write is followed by a read of the same characteristic. Both the write reply
        // and the read value go to onBtSessionReceivedFromWearable, and the BLE stack is refreshed
        // only when the read fails too.
        writeForNotification(passkeyData, mBtSessionCharacteristic)
                .subscribe(writeSessionResponse -> {
                    Logger.info("Write for bt session succeeded");
                    onBtSessionReceivedFromWearable(writeSessionResponse);
                }, throwable -> {
                    Logger.error("Write bt session error " + throwable + ". Trying to read from characteristic:");
                    readData(mBtSessionCharacteristic)
                            .subscribe(readSessionResponse -> {
                                Logger.info("Read from mBtSessionCharacteristic succeeded");
                                onBtSessionReceivedFromWearable(readSessionResponse);
                            }, readError -> {
                                Logger.error("Read from mBtSessionCharacteristic", readError);
                                SHealthKit.getInstance().getBluetoothActions().refreshBleStack();
                            });
                });
    }

    /**
     * Accepts only a one-byte payload and reads it as a boolean. An empty or two-byte array, or a
     * false value, refreshes the BLE stack. Only a true value publishes session status true.
     */
    private void onBtSessionReceivedFromWearable(byte[] sessionData) {
        Logger.debug("onBtSessionReceivedFromWearable sessionData.length=" + sessionData.length);
        // A valid session response is a single boolean byte
        if (sessionData.length != 1) {
            Logger.error("Received invalid session data, resetting connection");
            SHealthKit.getInstance().getBluetoothActions().refreshBleStack();
            return;
        }

        ByteData byteData = new ByteData(sessionData);
        boolean isSessionCreated = byteData.readBoolean();

        if (isSessionCreated) {
            Logger.info("Bt session created");
            BluetoothPublisher.getInstance().notifyBtSessionStatus(true);
        } else {
            Logger.error("Bt session failed to create, resetting connection");
            SHealthKit.getInstance().getBluetoothActions().refreshBleStack();
        }
    }

    /**
     * The device id is generated once and persisted, so later pairings and createBtSession reuse
     * the same value. A stored id is never replaced here.
     */
    private void pairWithConnectedWearable() {
        String deviceId = SettingsStorage.getString(getContext(), SettingsStorage.Keys.DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SettingsStorage.saveString(getContext(), SettingsStorage.Keys.DEVICE_ID, deviceId);
        }
        // The lambda below needs an effectively final copy because deviceId may be reassigned
        // above.
        final String finalDeviceId = deviceId;

        // take(1) uses only the first authentication value and then ends the subscription, so
        // later emissions never start another pairing write. An error on the stream is only logged
        // and no pairing error is sent.
        AuthenticationResource.getInstance()
                .getAuthenticationStream()
                .take(1)
                .subscribe(authentication ->
                                writePairingData(finalDeviceId, authentication.getTrialId()),
                        throwable -> Logger.error("pairWithConnectedWearable", throwable));
    }

    /**
     * Sends DeviceId and the authentication trial id on the Pairing Characteristic
     */
    private void writePairingData(String deviceId, String trialId) {
        // Field order is client secret, device id, trial id. The wearable's reply is expected in
        // the notification result of this write.
        byte[] pairingData = StringSerializer.serialize(
                BTConstants.CLIENT_SECRET,
                deviceId,
                trialId);

        // Same write-then-read fallback as createBtSession. Here, only a failing read as well
        // leads to notifyPairError.
        writeForNotification(pairingData, mPairingCharacteristic)
                .subscribe(writePairingData -> {
                    Logger.info("Write for pairing status succeeded");
                    onPairingDataReceivedFromWearable(writePairingData);
                }, throwable -> {
                    Logger.error("Failed to pair with wearable", throwable);
                    readData(mPairingCharacteristic)
                            .subscribe(readPairingData -> {
                                Logger.info("Read for pairing status succeeded");
                                onPairingDataReceivedFromWearable(readPairingData);
                            }, readError -> {
                                Logger.error("Pairing read", readError);
                                notifyPairError();
                            });
                });
    }

    /**
     * Get the new passkey from wearable that was generated during pairing
     */
    private void onPairingDataReceivedFromWearable(byte[] pairingData) {
        Logger.debug("onPairingDataReceivedFromWearable pairingData.length=" + pairingData.length);

        // Only a 37-byte reply is accepted. For example, a 36- or 38-byte array is rejected before
        // any parsing and reported as a pairing error.
        if (pairingData.length != 37) {
            Logger.error("Received invalid passkey");
            notifyPairError();
            return;
        }

        // The passkey is stored under PASSKEY, which createBtSession sends on every later
        // connection once IS_PAIRED is set.
        ByteData byteData = ByteSerializer.getByteData(pairingData);
        String passkey = byteData.readString();
        Logger.debug("onPairingDataReceivedFromWearable got passkey");

        SettingsStorage.saveString(getContext(), SettingsStorage.Keys.PASSKEY, passkey);

        // Pairing is not finished at this point. IS_PAIRED and the success event come later, when
        // observeDeviceInfo receives the value produced by this read.
        readDeviceInfo();
    }

    /**
     * Unpairs first, then reports one error. It goes to the recovery flow if a
     * BT_CONNECTION_RECOVERY record exists, otherwise to the normal pairing flow, both with the
     * same error and cause codes.
     */
    private void notifyPairError() {
        BlePairResult.unpairFromDevice();
        BTConnectionRecovery recoveryModel = SettingsStorage.getObject(BTConnectionRecovery.class, getContext(), SettingsStorage.Keys.BT_CONNECTION_RECOVERY);
        if (recoveryModel != null) {
            BlePairResult.sendConnectionRecoveryError(
                    HWBleError.PAIRING_FAILED.rawValue(), HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue());
        } else {
            BlePairResult.sendPairingError(
                    HWBleError.PAIRING_FAILED.rawValue(), HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue());
        }
    }


    /**
     * Called only from the constructor. Each observer therefore subscribes once per manager
     * instance.
     */
    private void initObservers() {
        observeDeviceInfo();
        observeDeviceActivation();
        observeDisenrollment();
    }

    /**
     * The completion callback only logs. The data itself is delivered to the debounced subscriber
     * in observeDeviceInfo.
     */
    private void readDeviceInfo() {
        read(mDeviceInfoCharacteristic)
                .subscribe(() -> Logger.info("Read mDeviceInfoCharacteristic success"),
                        throwable -> Logger.error("Read mDeviceInfoCharacteristic", throwable));
    }

    private void observeDeviceInfo() {
        mDeviceInfoCharacteristic.getCharacteristicValueStream()
                // Debounce to drop duplicated notifications
                .debounce(BTConstants.DUPLICATE_NOTIFICATION_VALUE,
                        BTConstants.DUPLICATE_NOTIFICATION_UNIT)
                .subscribe(deviceInfoData -> {
                    Wearable wearable = WearableSerializer.deserialize(deviceInfoData);
                    Logger.debug("observeDeviceInfo got deviceInfo for deviceId " + wearable.getDeviceId() + " with transport id " + wearable.getTransportId());

                    // A stored recovery record marks this as a recovery reconnect. The wearable is
                    // then saved as already activated, with the remote device id kept in that
                    // record.
                    BTConnectionRecovery recoveryModel = SettingsStorage.getObject(BTConnectionRecovery.class, getContext(), SettingsStorage.Keys.BT_CONNECTION_RECOVERY);
                    final boolean isRecoveryReconnect = recoveryModel != null;
                    if(isRecoveryReconnect) {
                        wearable.setActivated(true);
                        wearable.setRemoteUuid(recoveryModel.getRemoteDeviceId());
                        Logger.debug("Saving recovered wearable with remote uuid " + recoveryModel.getRemoteDeviceId());
                    }
                    // Set on both paths, so a wearable from a normal first pairing is saved with
                    // the flag false.
                    wearable.setIsRecovered(isRecoveryReconnect);
                    WearableResource.getInstance().insertOrUpdate(wearable, true);

                    // From now on onConnected takes the createBtSession path instead of pairing
                    // again.
                    SettingsStorage.saveBoolean(getContext(), SettingsStorage.Keys.IS_PAIRED, true);

                    if(isRecoveryReconnect) {
                        // Deleting the record first means later pairing errors and device-info
                        // values go back to the first-pairing branches.
                        SettingsStorage.delete(getContext(), SettingsStorage.Keys.BT_CONNECTION_RECOVERY);
                        // A recovery finishes here: pairing is requested, recovery success is
                        // sent, and session status is published without waiting for device
                        // activation.
                        SHealthKit.getInstance().getBluetoothActions().pairWithWearable();
                        BlePairResult.sendConnectionRecoverySuccess();
                        BluetoothPublisher.getInstance().notifyBtConnectionRecovery(true);
                        BluetoothPublisher.getInstance().notifyBtSessionStatus(true);
                    } else {
                        // A first pairing reports success only. Session status true for this path
                        // is published later, in handleDeviceActivationComplete.
                        BlePairResult.sendPairingSuccess();
                    }
                }, throwable -> Logger.error("observeDeviceInfo", throwable));
    }

    private void observeDeviceActivation() {
        // Recovered and updated wearables are merged. Every emission writes the wearable's current
        // activation state to the wearable, whichever stream it came from.
        Observable.merge(WearableResource.getInstance().getRecoveredWearableStream(),
                WearableResource.getInstance().getWearableUpdatedStream())
                .subscribe(wearable -> {
                    boolean isActivated = wearable.isActivated();
                    Logger.debug("observeDeviceActivation got wearable with isActivated: " + isActivated);
                    writeDeviceActivation(isActivated, wearable.getRemoteUuid());
                }, throwable -> Logger.error("observeDeviceActivation", throwable));
    }

    /**
     * @param isActivated            If the wearable is activated
     * @param serverPublishedDeviceId The deviceId to send to the wearable.
     */
    private void writeDeviceActivation(boolean isActivated, String serverPublishedDeviceId) {
        // Routes by the stored flag: activated wearables get the success payload with the
        // server-published id, others get the one-field error payload.
        if (isActivated) {
            writeDeviceActivationSuccess(serverPublishedDeviceId);
        } else {
            writeDeviceActivationFailure();
        }
    }

    /**
     * Payload order is "success", the server-published device id, then the current trial id from a
     * single authentication value.
     */
    private void writeDeviceActivationSuccess(String serverPublishedDeviceId) {
        AuthenticationResource.getInstance()
                .getAuthenticationStream()
                .take(1)
                .subscribe(authentication -> {
                    byte[] activationData = StringSerializer.serialize(
                            "success",
                            serverPublishedDeviceId,
                            authentication.getTrialId());

                    // Only a successful write completes onboarding. A failed write or a failed
                    // authentication lookup each send a pairing error instead.
                    mDeviceActivationCharacteristicWriter.write(activationData)
                            .subscribe(transmissionId -> handleDeviceActivationComplete(),
                                    throwable -> {
                                        Logger.error("Failed to write success to device activation characteristic");
                                        BlePairResult.sendPairingError(
                                                HWBleError.PAIRING_FAILED.rawValue(),
                                                HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue());
                                    });
                }, throwable -> {
                    Logger.error("trying to get authentication", throwable);
                    BlePairResult.sendPairingError(
                            HWBleError.PAIRING_FAILED.rawValue(),
                            HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue());
                });
    }

    /**
     * Requests pairing, sends the activation result event and publishes session status true. It
     * then logs a dropbox entry whose message depends on the first recovery status value.
     */
    private void handleDeviceActivationComplete() {
        Logger.debug("Device onboarding process is complete!");
        SHealthKit.getInstance().getBluetoothActions().pairWithWearable();
        RTEventProxy.getInstance().send(new DeviceActivationResultEvent());
        BluetoothPublisher.getInstance().notifyBtSessionStatus(true);
        // take(1) reads only the current recovery status, so each completed activation adds
        // exactly one dropbox entry.
        BluetoothPublisher.getInstance().getBtConnectionRecoveryStatus().take(1).subscribe(isRecovery -> {
            if (isRecovery) {
                DropboxResource.insertDropboxElement(DropboxConstants.DeviceStatus.BLE_CONNECTED, DropboxConstants.DeviceStatus.BLE_CONNECTED,
                        DropboxConstants.RECOVERING_CONNECTION_SUCCESS);
            } else {
                DropboxResource.insertDropboxElement(DropboxConstants.DeviceStatus.BLE_CONNECTED, DropboxConstants.DeviceStatus.BLE_CONNECTED,
                        DropboxConstants.FIRST_TIME_PAIRING_SUCCESSFUL);
            }
        });
    }

    private void writeDeviceActivationFailure() {
        // The failure payload holds only "error", with no device id or trial id.
        byte[] activationData =
                StringSerializer.serialize("error");
        // A successful write is only logged. A failed write is reported as a pairing error.
        mDeviceActivationCharacteristicWriter.write(activationData)
                .subscribe(transmissionId -> Logger.debug("writeDeviceActivationFailure"),
                        throwable -> BlePairResult.sendPairingError(
                                HWBleError.PAIRING_FAILED.rawValue(),
                                HWBleErrorCause.GENERIC_NATIVE_ERROR.rawValue()));
    }

    private void observeDisenrollment() {
        DisenrollmentResource.getInstance().getDisenrollmentStream()
                .subscribe(disenrollmentCode -> {
                    Logger.debug("observeDisenrollment disenrollmentCode " + disenrollmentCode);
                    // The two terms-and-conditions codes are written without unpairing. The stored
                    // code is deleted only after a successful write, and the analytics event is
                    // sent right away, whatever the write result.
                    if (disenrollmentCode.equals(TERMS_AND_CONDITIONS_PENDING) || disenrollmentCode.equals(TERMS_AND_CONDITIONS_ACCEPTED)) {
                        // terms and conditions codes are handled differently
                        final byte[] disenrollmentData = StringSerializer.serialize(disenrollmentCode);

                        mDisenrollmentCharacteristicWriter.write(disenrollmentData)
                                .subscribe(transmissionId -> {
                                    Logger.debug("success writing disenrollmentCode " + disenrollmentCode);
                                    DisenrollmentResource.getInstance().deleteDisenrollmentCode();
                                }, throwable -> Logger.error("writing disenrollmentCode " + disenrollmentCode, throwable));

                        if(disenrollmentCode.equals(TERMS_AND_CONDITIONS_PENDING)) {
                            MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_NOTIFIED_TERMS_AND_CONDITIONS_PENDING);
                        } else {
                            MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_NOTIFIED_TERMS_AND_CONDITIONS_ACCEPTED);
                        }

                        // do not unpair watch
                        return;
                    }

                    // Every other code first loads all stored wearables. The result only affects
                    // shouldUnpair, the log line and the event flag; the code is written either
                    // way.
                    WearableResource.getInstance().getAllSource()
                            .subscribe(result -> {
                                List<Wearable> wearables = result.getData();
                                // True only for a SUCCESS result with a non-empty list. For
                                // example, SUCCESS with an empty list or a null list gives false.
                                boolean shouldUnpair = result.getResult() == StoreResponse.Result.SUCCESS
                                        && wearables != null
                                        && wearables.size() > 0;
                                if(shouldUnpair) {
                                    Logger.debug("success getting wearable deviceId " + wearables.get(0).getDeviceId());
                                } else {
                                    Logger.error(
                                            "getResult " + result.getResult() + (wearables == null ?
                                            "wearables == null" : " wearables.size " + wearables.size()));
                                }

                                final byte[] disenrollmentData = StringSerializer.serialize(disenrollmentCode);

                                // Both outcomes unpair from the device, but the stored code is
                                // deleted only when the write succeeds.
                                mDisenrollmentCharacteristicWriter.write(disenrollmentData)
                                        .subscribe(transmissionId -> {
                                            Logger.debug("success writing disenrollmentCode " + disenrollmentCode);
                                            BlePairResult.unpairFromDevice();
                                            DisenrollmentResource.getInstance().deleteDisenrollmentCode();
                                        }, throwable -> {
                                            BlePairResult.unpairFromDevice();
                                            Logger.error("writing disenrollmentCode " + disenrollmentCode, throwable);
                                        });

                                // Event choice uses exact string equality with
                                // PAIRED_WITH_NEW_WATCH. Both events carry shouldUnpair.
                                if (disenrollmentCode.equals(PAIRED_WITH_NEW_WATCH)) {
                                    BleForgetWatchResultEvent event = new BleForgetWatchResultEvent(shouldUnpair);
                                    RTEventProxy.getInstance().send(event);
                                } else {
                                    DisenrollmentResultEvent event = new DisenrollmentResultEvent(shouldUnpair);
                                    RTEventProxy.getInstance().send(event);
                                }

                                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_NOTIFIED_WEARABLE_ABOUT_DISENROLLMENT,
                                        "code", disenrollmentCode);

                                // Not tied to the write's outcome or to shouldUnpair. It also runs
                                // in the error branch below, so every code except the two
                                // terms-and-conditions codes reaches it.
                                HWResourceManager.getInstance().unpairFromWearable();
                            }, throwable -> {
                                Logger.error("observeDisenrollment getAllSource", throwable);
                                HWResourceManager.getInstance().unpairFromWearable();
                            });
                }, throwable -> Logger.error("observeDisenrollment getDisenrollmentStream", throwable));

    }

    @Override
    public void onPeripheralBound(GattProxyPeripheral gattProxyPeripheral) {
        // Both writers get the peripheral here. The reads and notification writes above go through
        // the superclass helpers instead.
        mDeviceActivationCharacteristicWriter.setPeripheral(gattProxyPeripheral);
        mDisenrollmentCharacteristicWriter.setPeripheral(gattProxyPeripheral);
    }
}
