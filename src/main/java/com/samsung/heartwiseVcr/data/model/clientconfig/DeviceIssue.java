package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON key "supportContacts" fills the singular-named field. It is null when the key is
 * absent, and the setter keeps the caller's list.
 */
public class DeviceIssue
{
    // region Fields

    @SerializedName("supportContacts")
    private List<String> supportContact;

    // endregion - Fields


    // region Getters and Setters
    public List<String> getSupportContact()
    {
        return supportContact;
    }

    public void setSupportContact(List<String> supportContact)
    {
        this.supportContact = supportContact;
    }
    // endregion - Getters and Setters
}
