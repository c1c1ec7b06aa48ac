/*
 * Pairs PhoneDetails with WearableDetails. Because the fields have no @SerializedName, Gson writes
 * them under the field names "phone" and "wearable", and DropboxElement.DeviceDetailsConverter
 * produces JSON in that form.
 */
package com.samsung.heartwiseVcr.data.model.dropbox;

public class DeviceDetails
{
    private PhoneDetails phone;

    private WearableDetails wearable;

    // region Getters and Setters

    public PhoneDetails getPhoneDetails()
    {
        return phone;
    }

    public void setPhoneDetails(PhoneDetails phone)
    {
        this.phone = phone;
    }

    public WearableDetails getWearableDetails()
    {
        return wearable;
    }

    public void setWearableDetails(WearableDetails wearable)
    {
        this.wearable = wearable;
    }

    // endregion - Getters and Setters
}
