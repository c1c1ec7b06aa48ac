/*
 * Mirrors a JSON object with three nested sections: "deviceIssues" is bound to a DeviceIssue,
 * "wearableSetting" to a WearableSetting and "bluetooth" to a ClientConfigBluetooth.
 */
package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;

public class Content
{
    // region Fields

    @SerializedName("deviceIssues")
    private DeviceIssue deviceIssue;

    @SerializedName("wearableSetting")
    private WearableSetting wearableSetting;

    /**
     * The JSON key here is "bluetooth", while the field and its accessors use the
     * ClientConfigBluetooth name. If this key is absent from parsed JSON, the field stays null,
     * and the other two fields behave the same way when their keys are missing.
     */
    @SerializedName("bluetooth")
    private ClientConfigBluetooth clientConfigBluetooth;

    // endregion - Fields


    // region Getters and Setters

    public DeviceIssue getDeviceIssue()
    {
        return deviceIssue;
    }

    public void setDeviceIssue(DeviceIssue deviceIssue)
    {
        this.deviceIssue = deviceIssue;
    }

    public WearableSetting getWearableSetting()
    {
        return wearableSetting;
    }

    public void setWearableSetting(WearableSetting wearableSetting)
    {
        this.wearableSetting = wearableSetting;
    }

    public ClientConfigBluetooth getClientConfigBluetooth()
    {
        return clientConfigBluetooth;
    }

    public void setClientConfigBluetooth(ClientConfigBluetooth clientConfigBluetooth)
    {
        this.clientConfigBluetooth = clientConfigBluetooth;
    }
    // endregion - Getters and Setters
}
