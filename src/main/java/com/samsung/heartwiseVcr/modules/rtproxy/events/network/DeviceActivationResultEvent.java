/*
 * An event named "device_activation_result" that carries activation success or failure as three
 * JSON fields. The no-argument constructor reports success. The two-argument constructor reports a
 * failure with a retry hint and a status code.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.network;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class DeviceActivationResultEvent extends RTPayloadEvent {
    @SerializedName("success")
    private boolean isSuccess = true;
    @SerializedName("tryAgain")
    private boolean mTryAgain;
    @SerializedName("statusCode")
    private String mStatusCode;

    public DeviceActivationResultEvent() {
    }

    /**
     * Always sets success to false. A null statusCode is stored as given.
     */
    public DeviceActivationResultEvent(boolean tryAgain, String statusCode) {
        isSuccess = false;
        mTryAgain = tryAgain;
        mStatusCode = statusCode;
    }

    @Override
    public String getName() {
        return "device_activation_result";
    }
}
