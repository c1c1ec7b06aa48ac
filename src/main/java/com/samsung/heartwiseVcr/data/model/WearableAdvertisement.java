/*
 * Immutable pair of a device id and an integer server version, both fixed by the constructor, with
 * no setters.
 */
package com.samsung.heartwiseVcr.data.model;

public class WearableAdvertisement {

    private String mDeviceId;
    private int mServerVersion;

    public WearableAdvertisement(String deviceId, int serverVersion) {
        this.mDeviceId = deviceId;
        this.mServerVersion = serverVersion;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getServerVersion() {
        return mServerVersion;
    }
}
