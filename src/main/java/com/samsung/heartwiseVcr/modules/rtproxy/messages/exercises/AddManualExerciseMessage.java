/*
 * Gson target for an add_manual_exercise message body. The JSON "type" field fills mType and the
 * "exerciseJson" object fills mExercise, which ManualExerciseMessageHandler turns into a MANUAL
 * Exercise.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class AddManualExerciseMessage extends RTMessage {

    public static final String MESSAGE_NAME = "add_manual_exercise";

    @SerializedName("type")
    private String mType;

    @SerializedName("exerciseJson")
    private RTExercise mExercise;

    public RTExercise getExercise() {
        return mExercise;
    }

    public String getType() {
        return mType;
    }
}
