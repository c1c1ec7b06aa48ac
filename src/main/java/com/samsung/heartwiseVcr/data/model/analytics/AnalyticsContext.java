/*
 * Holds the descriptive context attached to analytics data as a mutable bean: an integer id plus
 * trial, device, model, app, SDK, OS, Mcc and Mnc strings, each reached through a plain getter and
 * setter pair. Setters store whatever they are given without checks, so a null passed in is kept
 * and later returned.
 */
package com.samsung.heartwiseVcr.data.model.analytics;

public class AnalyticsContext
{
    // region Fields

    private int mId;

    /**
     * Each string field starts as an empty string, so a newly built instance returns "" rather
     * than null from every string getter until a setter changes it.
     */
    private String mTrialId = "";

    private String mServerPublishedDeviceId = "";

    private String mModel = "";

    private String mAppVersion = "";

    private String mAppPkgName = "";

    private String mSdkVersion = "";

    private String mOsVersion = "";

    private String mDeviceMcc = "";

    private String mDeviceMnc = "";

    // endregion - Fields


    // region Getters and Setters

    public int getId()
    {
        return mId;
    }

    /**
     * The parameter is named primaryKey. The id is an int that stays 0 until this is called.
     */
    public void setId(int primaryKey)
    {
        mId = primaryKey;
    }

    public String getTrialId()
    {
        return mTrialId;
    }

    public void setTrialId(String trialId)
    {
        mTrialId = trialId;
    }

    public String getServerPublishedDeviceId()
    {
        return mServerPublishedDeviceId;
    }

    public void setServerPublishedDeviceId(String serverPublishedDeviceId)
    {
        mServerPublishedDeviceId = serverPublishedDeviceId;
    }

    public String getModel()
    {
        return mModel;
    }

    public void setModel(String model)
    {
        mModel = model;
    }

    public String getAppVersion()
    {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion)
    {
        mAppVersion = appVersion;
    }

    public String getAppPkgName()
    {
        return mAppPkgName;
    }

    public void setAppPkgName(String appPkgName)
    {
        mAppPkgName = appPkgName;
    }

    public String getSdkVersion()
    {
        return mSdkVersion;
    }

    public void setSdkVersion(String sdkVersion)
    {
        mSdkVersion = sdkVersion;
    }

    public String getOsVersion()
    {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion)
    {
        mOsVersion = osVersion;
    }

    public String getDeviceMcc()
    {
        return mDeviceMcc;
    }

    public void setDeviceMcc(String deviceMcc)
    {
        mDeviceMcc = deviceMcc;
    }

    public String getDeviceMnc()
    {
        return mDeviceMnc;
    }

    public void setDeviceMnc(String deviceMnc)
    {
        mDeviceMnc = deviceMnc;
    }

    // endregion - Getters and Setters
}
