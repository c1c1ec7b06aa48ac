package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * Carries the current internet connectivity status.
 */
public class InternetAccessStatusMessage extends RTMessage {
    public static final String MESSAGE_NAME = "internet_access_status";

    /**
     * Read from the "isConnected" JSON field. If it is absent, Gson leaves the primitive false.
     */
    @SerializedName("isConnected")
    private boolean mIsConnected;

    public boolean isConnected() {
        return mIsConnected;
    }

    public void setConnected(boolean state) {
        mIsConnected = state;
    }

}
