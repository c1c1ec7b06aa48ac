package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * Wrapper around a String which is written to Log
 */
public class RNLogMessage extends RTMessage {
    public static final String MESSAGE_NAME = "rn_log";

    @SerializedName("message")
    private String mMessage;

    @SerializedName("type")
    private String mType;

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns the log level from "type" and hides the envelope messageType. AppMessageHandler
     * switches on this value.
     */
    @Override
    public String getMessageType() {
        return mType;
    }
}
