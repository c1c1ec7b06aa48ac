/*
 * Carries a name and a list of AnalyticsField properties. Gson @SerializedName annotations bind
 * the fields to the JSON keys "name" and "properties" instead of their m-prefixed Java names.
 */
package com.samsung.heartwiseVcr.data.model.analytics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MobileAnalytics
{
    // region Fields

    @SerializedName("name")
    private String mName;

    @SerializedName("properties")
    private List<AnalyticsField> mProperties;

    // endregion - Fields


    // region Getters and Setters

    public String getName()
    {
        return mName;
    }

    public List<AnalyticsField> getProperties()
    {
        return mProperties;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setProperties(List<AnalyticsField> properties)
    {
        mProperties = properties;
    }

    // endregion - Getters and Setters
}
