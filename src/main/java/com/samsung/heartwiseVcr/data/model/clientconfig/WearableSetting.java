/*
 * Holds the hard reset duration in days and the midnight reset flag, read from the
 * "hardResetDurationInDays" and "midNightReset" JSON keys.
 */
package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;

public class WearableSetting
{
    // region Fields

    @SerializedName("hardResetDurationInDays")
    private int hardResetDurationInDays;

    /**
     * If this key is missing when Gson parses, the flag keeps the boolean default false, just as a
     * missing duration stays 0.
     */
    @SerializedName("midNightReset")
    private boolean midNightReset;

    // endregion - Fields


    // region Getters and Setters

    public int getHardResetDurationInDays()
    {
        return hardResetDurationInDays;
    }

    public void setHardResetDurationInDays(int hardResetDurationInDays)
    {
        this.hardResetDurationInDays = hardResetDurationInDays;
    }

    public boolean isMidNightReset()
    {
        return midNightReset;
    }

    public void setMidNightReset(boolean midNightReset)
    {
        this.midNightReset = midNightReset;
    }

    // endregion - Getters and Setters
}
