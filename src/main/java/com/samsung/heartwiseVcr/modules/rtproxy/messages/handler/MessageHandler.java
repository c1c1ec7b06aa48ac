package com.samsung.heartwiseVcr.modules.rtproxy.messages.handler;

import android.content.Context;

/**
 * Base class for the handler of one message category. handle receives the specific message name
 * and the raw message body.
 */
public abstract class MessageHandler {

    private Context mContext;

    public MessageHandler(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract void handle(String messageName, String message);

}
