/*
 * Read-only Gson payload of recover_connection_with_device. Both ids are saved as a
 * BTConnectionRecovery setting, and the device id is passed to SHealthKit's connection recovery.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class RecoverConnectionWithDeviceMessage extends RTMessage {
    public static final String MESSAGE_NAME = "recover_connection_with_device";

    @SerializedName("recoverDeviceId")
    private String mDeviceId;

    @SerializedName("recoverRemoteDeviceId")
    private String mRemoteDeviceId;

    public String getDeviceId() { return mDeviceId; }

    public String getRemoteDeviceId() { return mRemoteDeviceId; }
}
