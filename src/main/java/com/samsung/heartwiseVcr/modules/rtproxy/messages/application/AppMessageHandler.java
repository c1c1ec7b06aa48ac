/*
 * Handles the application-level messages that RTMessageHandler routes here by type. It dispatches
 * on messageName. Each branch either re-parses the full JSON into its message subclass, runs a
 * local action, or starts forwarding a data stream back to React Native. Forwarding streams are
 * held as subscriptions in instance fields, so each one starts at most once per handler instance.
 * Unknown names are only logged.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.data.resource.DisenrollmentResource;
import com.samsung.heartwiseVcr.data.resource.HWResourceManager;
import com.samsung.heartwiseVcr.data.resource.InternetAccessResource;
import com.samsung.heartwiseVcr.data.resource.TimeDataResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.app.DecryptDatabaseResultEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.app.TimeDataEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.app.WearableDeviceInfoEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth.BlePairResult;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.disposables.Disposable;

/**
 * AppMessageHandler handles general application messages coming from React Native.
 */

public class AppMessageHandler extends MessageHandler {
    /**
     * Becomes non-null on the first wearable info start message. Later start messages see it and
     * return, so no second subscription is made.
     */
    private Disposable mWearableSubscription;
    /**
     * Guards the time data subscription in the same way as mWearableSubscription.
     */
    private Disposable mTimezoneChangedSubscription;

    public AppMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String serializedMessage) {
        // RTMessageHandler already skips its info logs for rn_log, and this check does the same
        // here, so each forwarded React Native log line is not logged a second time.
        if(!messageName.equals("rn_log")) {
            Logger.debug("AppMessageHandler::handle(" + messageName + ", " + serializedMessage + ")");
        }

        // Names are compared with StringUtil.equals, and the first match wins. "disenrollment" is
        // matched by a literal because no message class constant is used for it.
        if(StringUtil.equals(messageName, BluetoothSettingsOpenMessage.MESSAGE_NAME)) {
            handleBluetoothSettingsOpenMessage();
        } else if (StringUtil.equals(messageName, KillAppMessage.MESSAGE_NAME)) {
            handleKillAppMessage();
        } else if (StringUtil.equals(messageName, InternetAccessStatusMessage.MESSAGE_NAME)) {
            handleInternetAccessStatusMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, "disenrollment")) {
            handleDisenrollmentMessage(messageName, serializedMessage);
        }else if (StringUtil.equals(messageName, WearableDeviceInfoStartMessage.MESSAGE_NAME)) {
            handleWearableDeviceInfoMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, AppResetMessage.MESSAGE_NAME)) {
            handleAppResetMessage();
        } else if (StringUtil.equals(messageName, DecryptDatabaseMessage.MESSAGE_NAME)) {
            handleDecryptDatabaseMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, RNLogMessage.MESSAGE_NAME)) {
            handleRNLogMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, StartTimeDataEventMessage.MESSAGE_NAME)) {
            handleTimeDataEventStartMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, TnCPendingMessage.MESSAGE_NAME)) {
            handleTnCPendingMessage(messageName, serializedMessage);
        } else if (StringUtil.equals(messageName, TnCAcceptedMessage.MESSAGE_NAME)) {
            handleTnCAcceptedMessage(messageName, serializedMessage);
        }
        else {
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    private void handleBluetoothSettingsOpenMessage() {
        Intent intent = new Intent();
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        getContext().startActivity(intent);
    }

    private void handleKillAppMessage() {
        Logger.debug("killing app");
        // Ends the process at once, so nothing after this call in the current flow runs.
        System.exit(0);
    }

    private void handleInternetAccessStatusMessage(String messageName, String serializedMessage) {
        // The same JSON string holds the envelope fields and isConnected, so it is parsed again
        // into the subclass to read the flag.
        InternetAccessStatusMessage message = JsonUtil.fromJson(serializedMessage, InternetAccessStatusMessage.class);
        Logger.debug("handleInternetAccessStatusMessage isConnected " +  message.isConnected());
        InternetAccessResource.getInstance().insert(message.isConnected());
    }

    private void handleDisenrollmentMessage(String messageName, String serializedMessage) {
        DisenrollmentMessage message = JsonUtil.fromJson(serializedMessage, DisenrollmentMessage.class);
        Logger.debug("handleDisenrollmentMessage code " +  message.getCode());
        // The analytics event is sent before the code is stored, so it is recorded whatever the
        // code is.
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_DISENROLLMENT_NOTIFICATION_RECEIVED);
        DisenrollmentResource.getInstance().insert(message.getCode());
    }

    private void handleTnCPendingMessage(String messageName, String serializedMessage) {
        Logger.debug("handleTnCPendingMessage");
        // Terms and conditions states use fixed strings stored through DisenrollmentResource, the
        // same resource that holds disenrollment codes.
        DisenrollmentResource.getInstance().insert("TERMS_AND_CONDITIONS_PENDING");
    }

    private void handleTnCAcceptedMessage(String messageName, String serializedMessage) {
        Logger.debug("handleTnCAcceptedMessage");
        DisenrollmentResource.getInstance().insert("TERMS_AND_CONDITIONS_ACCEPTED");
    }


    /**
     * Clears local state in sequence: database resources, the stored device id and passkey,
     * Bluetooth pairing, and finally an empty Authentication published as the current one.
     */
    private void handleAppResetMessage() {
        Logger.debug("handleAppResetMessage");

        // 1. delete everything from db
        HWResourceManager.getInstance().reset();

        // 2. remove saved shared prefs for device id and passkey
        SettingsStorage.delete(getContext(), SettingsStorage.Keys.DEVICE_ID);
        SettingsStorage.delete(getContext(), SettingsStorage.Keys.PASSKEY);

        // 3. unpair from bluetooth
        BlePairResult.unpairFromDevice();

        // 4. clear auth resource
        AuthenticationResource.getInstance().publishAuthentication(new Authentication());
    }

    private void handleWearableDeviceInfoMessage(String messageName, String serializedMessage) {
        // Repeated start messages return here and leave the one existing subscription in place.
        if (mWearableSubscription != null) {
            return;
        }

        // Every wearable the stream emits is wrapped in a WearableDeviceInfoEvent and sent to
        // React Native through RTEventProxy.
        mWearableSubscription = WearableResource
                .getInstance()
                .getWearableStream()
                .subscribe(wearable -> {
                    WearableDeviceInfoEvent event = new WearableDeviceInfoEvent(wearable);
                    RTEventProxy.getInstance().send(event);
                });
    }

    private void handleDecryptDatabaseMessage(String messageName, String serializedMessage) {
        // Database decryption is not performed; a stub failure result is sent back to React Native
        DecryptDatabaseResultEvent event = new DecryptDatabaseResultEvent(false);
        RTEventProxy.getInstance().send(event);
    }

    private void handleRNLogMessage(String messageName, String serializedMessage) {
        RNLogMessage message = JsonUtil.fromJson(serializedMessage, RNLogMessage.class);
        String logText = "[RN] " + message.getMessage();

        // RNLogMessage overrides getMessageType to return its "type" field, which is the log
        // level, not the routing type. For example,
        // {"messageType":"app","messageName":"rn_log","message":"x","type":"warning"} is routed by
        // "app" and logged through Logger.warning as "[RN] x".
        String messageType = message.getMessageType();

        // A "type" value must be present, because switching on a null String throws
        // NullPointerException.
        switch (messageType) {
            case "info":
                Logger.info(logText);
                break;
            case "debug":
                Logger.debug(logText);
                break;
            case "error":
                Logger.error(logText);
                break;
            case "warning":
                Logger.warning(logText);
                break;
            // An unknown level drops the log text and logs only the unsupported type, as an error.
            default :
                Logger.error("Unsupported message type for RNLogMessage: " + messageType);
                break;
        }

    }

    private void handleTimeDataEventStartMessage(String messageName, String serializedMessage) {
        // As with the wearable stream, only the first start message subscribes.
        if (mTimezoneChangedSubscription != null) {
            return;
        }

        // Each emitted time data value is sent to React Native as a TimeDataEvent.
        mTimezoneChangedSubscription = TimeDataResource.getInstance().getTimeDataStream()
                .subscribe(timeData -> {
                    TimeDataEvent timeDataEvent = new TimeDataEvent(timeData);
                    RTEventProxy.getInstance().send(timeDataEvent);
        });
    }
}
