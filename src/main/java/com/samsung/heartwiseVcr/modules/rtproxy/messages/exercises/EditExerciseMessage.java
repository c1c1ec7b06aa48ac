/*
 * Gson target for an edit_exercise message body, holding the exercise under "exerciseJson" and its
 * origin under "type".
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class EditExerciseMessage extends RTMessage {

    public static final String MESSAGE_NAME = "edit_exercise";

    /**
     * ManualExerciseMessageHandler treats any value other than "wearable" or "manual", null
     * included, as manual and logs an error.
     */
    @SerializedName("type")
    private String mExerciseType; // "wearable"/"manual"

    @SerializedName("exerciseJson")
    private RTExercise mExercise;

    public RTExercise getExercise() {
        return mExercise;
    }

    public String getExerciseType() {
        return mExerciseType;
    }

    public void setExercise(RTExercise exercise) {
        this.mExercise = exercise;
    }
}
