/*
 * Routes sync messages by name. A start message triggers a sync through the shared sync manager,
 * and a toggle message is parsed from JSON to switch auto-sync on or off. Any other name is only
 * logged as an error.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.sync;

import android.content.Context;

import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class SyncMessageHandler extends MessageHandler {

    public SyncMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String serializedMessage) {
        Logger.info("SyncMessageHandler::handle(" + messageName + ", " + serializedMessage + ")");
        if (StringUtil.equals(messageName, StartSyncMessage.MESSAGE_NAME)) {
            handleStartSyncMessage();
        } else if (StringUtil.equals(messageName, ToggleAutoSyncMessage.MESSAGE_NAME)) {
            handleToggleAutoSyncMessage(serializedMessage);
        } else {
            Logger.error("Unsupported messageName " + messageName);
        }
    }

    private void handleStartSyncMessage() {
        // Passes true to the three-way sync call on every start message; the message body is never
        // read here.
        DataSyncManager.getInstance().tryToSyncThreeWays(true);
    }

    private void handleToggleAutoSyncMessage(String serializedMessage) {
        // The whole serialized string is parsed into the toggle type, and its enable flag is
        // logged before being handed to the sync manager.
        ToggleAutoSyncMessage message = JsonUtil.fromJson(serializedMessage, ToggleAutoSyncMessage.class);
        Logger.info("got toggle_auto_sync message with enabled: " + message.isEnable());
        DataSyncManager.getInstance().enableAutoSync(message.isEnable());
    }
}
