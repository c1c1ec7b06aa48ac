/*
 * Dispatches wearable upgrade messages by name. Four names call straight into the upgrade manager
 * singleton (update check, manual start, automatic start and abort), and three are parsed from
 * JSON and written to settings storage under fixed keys. Unknown names are only logged, at debug
 * level. The class can also subscribe to the upgrade response stream, wrapping each response in an
 * event and sending it through the event proxy.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import android.content.Context;

import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.wearableupgrade.WearableUpgradeResponseEvent;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.services.wearableupgrade.WearableUpgradeManager;
import com.samsung.heartwiseVcr.services.wearableupgrade.reactnative.RTUpgradeResponseResource;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.disposables.Disposable;

public class WearableUpgradeMessageHandler extends MessageHandler {

    Disposable upgradeResponseSubscription = null;

    public WearableUpgradeMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String serializedMessage) {
        // Names are compared one at a time in this order; the first match wins, and a name that
        // matches none of them falls through to the final branch.
        if (StringUtil.equals(messageName, UpdateCheckMessage.MESSAGE_NAME)) {
            WearableUpgradeManager.getInstance().checkUpdateManually();
        } else if (StringUtil.equals(messageName, ManualUpgradeMessage.MESSAGE_NAME)) {
            WearableUpgradeManager.getInstance().startManualUpgrade();
        } else if (StringUtil.equals(messageName, ScheduledUpgradeMessage.MESSAGE_NAME)) {
            WearableUpgradeManager.getInstance().startAutomaticUpgrade();
        } else if (StringUtil.equals(messageName, SetDummyWearableSettingMessage.MESSAGE_NAME)) {
            handleSendDummyWearableSettingMessage(serializedMessage);
        } else if (StringUtil.equals(messageName, SetWearableUpgradeDownloadSourceSettingMessage.MESSAGE_NAME)) {
            handleWearableUpgradeDownloadSourceSettingMessage(serializedMessage);
        } else if (StringUtil.equals(messageName, SetFilterWearableUpgradeSettingMessage.MESSAGE_NAME)) {
            handleFilterWearableUpgradeSettingMessage(serializedMessage);
        } else if (StringUtil.equals(messageName, AbortWearableUpgradeMessage.MESSAGE_NAME)) {
            WearableUpgradeManager.getInstance().forceAbort();
        } else {
            // Unlike the sync handler, which logs unsupported names as errors, this handler logs
            // them at debug level.
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    private void handleSendDummyWearableSettingMessage(String serializedMessage) {
        // Each setting handler follows the same pattern: parse the whole serialized string into
        // its message type, then store the single value with the handler's context. Nothing is
        // sent back to the caller.
        final SetDummyWearableSettingMessage message = JsonUtil.fromJson(serializedMessage, SetDummyWearableSettingMessage.class);
        SettingsStorage.saveBoolean(getContext(), SettingsStorage.Keys.SHOULD_SEND_DUMMY_WEARABLE, message.shouldSendDummyWearable());
    }

    private void handleWearableUpgradeDownloadSourceSettingMessage(String serializedMessage) {
        final SetWearableUpgradeDownloadSourceSettingMessage message = JsonUtil.fromJson(serializedMessage, SetWearableUpgradeDownloadSourceSettingMessage.class);
        // The download source string is stored exactly as received, with no check of its value.
        SettingsStorage.saveString(getContext(), SettingsStorage.Keys.WEARABLE_UPGRADE_DOWNLOAD_SOURCE, message.getWearableupgradeDownloadSource());
    }

    private void handleFilterWearableUpgradeSettingMessage(String serializedMessage) {
        final SetFilterWearableUpgradeSettingMessage message = JsonUtil.fromJson(serializedMessage, SetFilterWearableUpgradeSettingMessage.class);
        // The boolean is stored under the filter key, separate from the dummy wearable key used
        // above.
        SettingsStorage.saveBoolean(getContext(), SettingsStorage.Keys.SHOULD_FILTER_WEARABLE_UPGRADE, message.shouldFilterWearableUpgrade());
    }

    private void observeRTUpgradeResponses() {
        Logger.check();
        // Each response emitted by the stream becomes one response event sent through the event
        // proxy singleton, and the returned disposable is kept in the field.
        upgradeResponseSubscription = RTUpgradeResponseResource.getInstance()
                .getUpgradeResponseStream()
                .subscribe(upgradeResponse -> {
                    Logger.info("RT event ready to send " + upgradeResponse);

                    final WearableUpgradeResponseEvent event = new WearableUpgradeResponseEvent(upgradeResponse);
                    RTEventProxy.getInstance().send(event);
                });
    }
}
