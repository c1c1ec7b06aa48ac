package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;

/**
 * The value of "config". Its "content" section holds wearableSetting, deviceIssues and bluetooth;
 * it stays null when the key is missing.
 */
public class Config
{
    // region Fields

    @SerializedName("content")
    private Content content;

    // endregion - Fields


    // region Getters

    public Content getContent()
    {
        return content;
    }

    // endregion - Getters
}
