package com.samsung.heartwiseVcr.modules.rtproxy.messages;

import android.content.Context;

import com.google.gson.Gson;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandlerController;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * RTMessageHandler is a class that deserializes and routes all messages coming from React
 * Native module to MessageHandlerController for further processing.
 */
public class RTMessageHandler {
    private static RTMessageHandler sInstance = null;

    private Gson mGson;

    public static RTMessageHandler getInstance() {
        if (sInstance == null)
            sInstance = new RTMessageHandler();
        return sInstance;
    }

    private RTMessageHandler() {
        mGson = new Gson();
    }

    public void bindContext(Context context) {
        MessageHandlerController.getInstance().bindContext(context);
    }

    /**
     * Parses message of type RTMessage and delegates handling to proper message handler
     * based on type of the message
     * @param message Message to be handled
     */
    public void handleMessage(String message) {

        // Only the envelope fields are read here. The raw string is passed on so each handler can
        // parse its own message class.
        RTMessage rtMessage = mGson.fromJson(message, RTMessage.class);
        if (rtMessage != null) {

            String messageName = rtMessage.getMessageName();
            String messageType = rtMessage.getMessageType();


            // rn_log messages skip info logging here, because AppMessageHandler already writes
            // their text and every React Native log line would otherwise be doubled.
            boolean isRnLog = messageName.equals("rn_log");

            if(!isRnLog) {
                Logger.info("handleMessage " + message);
            }

            //find and run appropriate handler of this message
            MessageHandler messageHandler = MessageHandlerController.getInstance().getMessageHandler(messageType);
            // If no handler is registered for the type, the message is logged as an error and
            // dropped.
            if (messageHandler != null) {
                messageHandler.handle(messageName, message);
            } else {
                Logger.error("Cannot handle message " + message + " of type " + messageType);
            }
            if(!isRnLog) {
                Logger.info("Message " + message + " is handled");
            }
        } else {
            // Gson returns null for empty input, so an empty string ends up here.
            Logger.info("Cannot handle RTMessage " + message + " as it resulted in null from JSON parser.");
        }
    }

}
