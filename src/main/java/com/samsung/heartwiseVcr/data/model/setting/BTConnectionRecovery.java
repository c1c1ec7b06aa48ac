/*
 * Mutable holder for a device id and a remote device id, set together in the constructor and
 * changeable one at a time through setters.
 */
package com.samsung.heartwiseVcr.data.model.setting;

public class BTConnectionRecovery {
    private String mDeviceId;
    private String mRemoteDeviceId;

    public BTConnectionRecovery(String deviceId, String remoteDeviceId) {
        this.mDeviceId = deviceId;
        this.mRemoteDeviceId = remoteDeviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getRemoteDeviceId() {
        return mRemoteDeviceId;
    }

    public void setRemoteDeviceId(String remoteDeviceId) {
        this.mRemoteDeviceId = remoteDeviceId;
    }
}
