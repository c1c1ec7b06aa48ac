package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the "bluetooth" section of Content. If the key is missing, the hours stay 0.
 */
public class ClientConfigBluetooth
{

    // region Fields

    @SerializedName("unsyncedExerciseTimeInHours")
    private int unsyncedExerciseTimeInHours;

    // endregion - Fields


    // region Getters and Setters


    public int getUnsyncedExerciseTimeInHours()
    {
        return unsyncedExerciseTimeInHours;
    }

    public void setUnsyncedExerciseTimeInHours(int unsyncedExerciseTimeInHours)
    {
        this.unsyncedExerciseTimeInHours = unsyncedExerciseTimeInHours;
    }

    // endregion - Getters and Setters
}
