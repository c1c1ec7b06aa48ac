/*
 * Collects the watch's app and OS versions, identifier, status with its update time, transport
 * type and address, and extra text. Callers set these one by one, and the values are read only
 * when Gson serializes the object, since the class has no getters.
 */
package com.samsung.heartwiseVcr.data.model.dropbox;

/**
 * The "wearable" entry of a dropbox element's devices. Gson writes each field under its own name.
 */
public class WearableDetails
{
    /**
     * A field never set stays null; statusUpdateTimeInEpoch stays 0 instead, being a primitive.
     */
    private String appVersion;

    private String identifier;

    private String osPlatform;

    private String osVersion;

    private String status;

    private String transportType;

    private String transportAddress;

    /**
     * Epoch seconds.
     */
    private long statusUpdateTimeInEpoch;

    private String extra;

    // region Setters

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setOsPlatform(String osPlatform)
    {
        this.osPlatform = osPlatform;
    }

    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setTransportType(String transportType)
    {
        this.transportType = transportType;
    }

    public void setTransportAddress(String transportAddress)
    {
        this.transportAddress = transportAddress;
    }

    public void setStatusUpdateTimeInEpoch(long statusUpdateTimeInEpoch)
    {
        // Takes seconds, not milliseconds: a time in milliseconds must be divided by 1000 first.
        this.statusUpdateTimeInEpoch = statusUpdateTimeInEpoch;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    // endregion - Setters
}
