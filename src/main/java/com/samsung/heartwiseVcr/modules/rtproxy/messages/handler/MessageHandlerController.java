/*
 * Caches one handler per message type string, creating each one on first request through
 * MessageHandlerFactory with the bound context. bindContext must run before the first lookup,
 * because each handler keeps the context it was created with.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.handler;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MessageHandlerController {

    private static MessageHandlerController sInstance;
    private Context mContext;

    private Map<String, MessageHandler> mMessageHandlerMap = new HashMap<>();

    public static MessageHandlerController getInstance() {
        if (sInstance == null) {
            sInstance = new MessageHandlerController();
        }

        return sInstance;
    }

    private MessageHandlerController() {
    }

    public void bindContext(Context context) {
        mContext = context;
    }

    @Nullable
    public MessageHandler getMessageHandler(String messageType) {
        MessageHandler messageHandler = mMessageHandlerMap.get(messageType);
        if (messageHandler == null) {
            // Lazy loading
            messageHandler = MessageHandlerFactory.createMessageHandler(mContext, messageType);
            // Keys match exactly while the factory matches case-insensitively, so types that
            // differ only in case get separate handlers. An unknown type stores null, so the
            // factory is asked again on every later lookup.
            mMessageHandlerMap.put(messageType, messageHandler);
        }

        return messageHandler;
    }
}
