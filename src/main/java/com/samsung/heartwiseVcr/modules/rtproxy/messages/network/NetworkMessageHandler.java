/*
 * Routes network messages by name. The only handled name asks the HttpDataManager singleton to
 * retry device activation, and every other name is logged as an error.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.network;

import android.content.Context;

import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class NetworkMessageHandler extends MessageHandler {

    public NetworkMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String serializedMessage) {
        Logger.info("SyncMessageHandler::handle(" + messageName + ", " + serializedMessage + ")");
        // The body is logged but never parsed, because the retry call takes no parameters.
        if (StringUtil.equals(messageName, RetryActivationMessage.MESSAGE_NAME)) {
            handleRetryActivationMessage();
        } else {
            Logger.error("Unsupported messageName " + messageName);
        }
    }

    private void handleRetryActivationMessage() {
        Logger.info("Retrying device activation");
        // The retry runs on whichever thread called handle, after the info log above.
        HttpDataManager.getInstance().retryDeviceActivation();
    }
}
