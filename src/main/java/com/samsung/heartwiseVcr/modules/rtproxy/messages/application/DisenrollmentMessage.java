package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * Carries the disenrollment code that is stored and sent to the watch.
 */
public class DisenrollmentMessage extends RTMessage {

    @SerializedName("code")
    private String mCode;

    public String getCode() {
        return mCode;
    }
}
