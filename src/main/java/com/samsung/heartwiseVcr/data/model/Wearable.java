/*
 * Holds what the app records about one wearable: its device id, model, app and OS versions, the
 * Mcc and Mnc codes, activation and recovery flags, and values named remote UUID, Csc, app id, Pd,
 * passkey and transport id. Every string starts empty and every flag false, and clone makes a
 * shallow field-by-field copy.
 */
package com.samsung.heartwiseVcr.data.model;

public class Wearable implements Cloneable {

    private String mDeviceId;
    private String mModel;
    private String mAppVersion;
    private String mOsVersion;
    private String mDeviceMcc;
    private String mDeviceMnc;
    private boolean mActivated;
    private String mRemoteUuid;
    private String mCsc;
    private String mAppId;
    private boolean mPd;
    private String mPasskey;
    private String mTransportId;
    private boolean mIsRecovered;

    /**
     * Empty strings rather than null let callers compare or concatenate fields of a fresh instance
     * without null checks.
     */
    public Wearable() {
        mDeviceId = "";
        mModel = "";
        mAppVersion = "";
        mOsVersion = "";
        mDeviceMcc = "";
        mDeviceMnc = "";
        mActivated = false;
        mRemoteUuid = "";
        mCsc = "";
        mAppId = "";
        mPd = false;
        mPasskey = "";
        mTransportId = "";
        mIsRecovered = false;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        this.mOsVersion = osVersion;
    }

    public String getDeviceMcc() {
        return mDeviceMcc;
    }

    public void setDeviceMcc(String mcc) {
        this.mDeviceMcc = mcc;
    }

    public String getDeviceMnc() {
        return mDeviceMnc;
    }

    public void setDeviceMnc(String mnc) {
        this.mDeviceMnc = mnc;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void setActivated(boolean activated) {
        this.mActivated = activated;
    }

    public String getRemoteUuid() {
        return mRemoteUuid;
    }

    public void setRemoteUuid(String remoteUuid) {
        this.mRemoteUuid = remoteUuid;
    }

    public String getCsc() {
        return mCsc;
    }

    public void setCsc(String csc) {
        this.mCsc = csc;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /**
     * Uses the get prefix although it returns a boolean, unlike isActivated and isRecovered.
     */
    public boolean getPd() {
        return mPd;
    }

    public void setPd(boolean pd) {
        this.mPd = pd;
    }

    public String getPasskey() {
        return mPasskey;
    }

    public void setPasskey(String passkey) {
        this.mPasskey = passkey;
    }

    public String getTransportId() {
        return mTransportId;
    }

    public void setTransportId(String transportId) {
        this.mTransportId = transportId;
    }

    public boolean isRecovered() {
        return mIsRecovered;
    }

    public void setIsRecovered(boolean recovered) {
        this.mIsRecovered = recovered;
    }

    /**
     * Object.clone copies each field into a new Wearable; all fields are Strings or booleans, so
     * later setter calls on the copy never affect the original. Implementing Cloneable keeps
     * super.clone from throwing, though the signature still declares CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
