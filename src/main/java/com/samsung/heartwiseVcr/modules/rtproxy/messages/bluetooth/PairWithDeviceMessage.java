/*
 * Gson-mapped payload of pair_with_device. deviceId is the advertised id that
 * BluetoothMessageHandler matches against deserialized scan results before connecting.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class PairWithDeviceMessage extends RTMessage {
    public static final String MESSAGE_NAME = "pair_with_device";

    @SerializedName("deviceId")
    private String mDeviceId;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
}
