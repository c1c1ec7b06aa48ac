/*
 * Snapshot of a wearable's identity and state, sent to JavaScript as wearable_device_info. The
 * constructor reads each value from the Wearable once and stores it, so reassigning fields on that
 * object afterwards does not change the event. Gson writes the stored values under the annotated
 * keys.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.app;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class WearableDeviceInfoEvent extends RTPayloadEvent {

    @SerializedName("appId")
    private String mAppId;

    /**
     * Filled from the wearable's getPd() value and sent under the key appPdStatus.
     */
    @SerializedName("appPdStatus")
    private boolean mAppPdStatus;

    @SerializedName("appVersion")
    private String mAppVersion;

    @SerializedName("deviceCsc")
    private String mDeviceCsc;

    @SerializedName("deviceId")
    private String mDeviceId;

    @SerializedName("deviceMcc")
    private String mDeviceMcc;

    @SerializedName("isActivated")
    private boolean mIsActivated;

    @SerializedName("model")
    private String mModel;

    @SerializedName("remoteUuid")
    private String mRemoteUuid;

    @SerializedName("osVersion")
    private String mOsVersion;

    @SerializedName("deviceMnc")
    private String mDeviceMnc;

    /**
     * The wearable must be non-null, because every getter is called here.
     */
    public WearableDeviceInfoEvent(Wearable wearable) {
        mAppId = wearable.getAppId();
        mAppPdStatus = wearable.getPd();
        mAppVersion = wearable.getAppVersion();
        mDeviceCsc = wearable.getCsc();
        mDeviceId = wearable.getDeviceId();
        mDeviceMcc = wearable.getDeviceMcc();
        mIsActivated = wearable.isActivated();
        mModel = wearable.getModel();
        mRemoteUuid = wearable.getRemoteUuid();
        mOsVersion = wearable.getOsVersion();
        mDeviceMnc = wearable.getDeviceMnc();
    }

    @Override
    public String getName() {
        return "wearable_device_info";
    }
}
