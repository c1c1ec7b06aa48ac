package com.samsung.heartwiseVcr.data.model.analytics;

import com.google.gson.annotations.SerializedName;

/**
 * One key/value property of an analytics event, written as {"key":..,"value":..}.
 */
public class AnalyticsField
{
    // region Fields

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    // endregion - Fields


    // region Constructors

    public AnalyticsField()
    {
    }

    public AnalyticsField(String key, String value)
    {
        mKey = key;
        mValue = value;
    }

    // endregion - Constructors


    // region Setters

    public void setKey(String key)
    {
        mKey = key;
    }

    public void setValue(String value)
    {
        mValue = value;
    }

    // endregion - Setters
}
