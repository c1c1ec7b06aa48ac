/*
 * Turns RT exercise messages into local exercises handed over for syncing to the watch. handle
 * routes add_manual_exercise and edit_exercise by name, and any other name is only logged. Each
 * path parses the JSON body into its message class, converts the embedded RTExercise with
 * ExerciseConverter and passes the result to DataSyncManager.syncExerciseToWatch. For edit
 * messages, the origin type decides the ExerciseType and whether the times need scaling.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises;

import android.content.Context;

import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class ManualExerciseMessageHandler extends MessageHandler {

    public ManualExerciseMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String message) {

        Logger.debug("ManualExerciseMessageHandler::handle(" + messageName + ", " + message + ")");

        if (StringUtil.equals(messageName, AddManualExerciseMessage.MESSAGE_NAME)) {
            handleAddManualExerciseMessage(messageName, message);
        } else if (StringUtil.equals(messageName, EditExerciseMessage.MESSAGE_NAME)) {
            handleEditExerciseMessage(messageName, message);
        } else {
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    private void handleAddManualExerciseMessage(String messageName, String message) {
        AddManualExerciseMessage messageObject = JsonUtil.fromJson(message, AddManualExerciseMessage.class);

        RTExercise rtExercise = messageObject.getExercise();

        Logger.debug("handleAddManualExerciseMessage rtExercise " + rtExercise);

        // Added exercises are always MANUAL, and their times go to the converter exactly as
        // received, with no seconds-to-milliseconds step.
        Exercise exercise = ExerciseConverter.convertToExercise(rtExercise, ExerciseType.MANUAL);

        DataSyncManager.getInstance().syncExerciseToWatch(exercise);
    }

    private void handleEditExerciseMessage(String messageName, String message) {
        EditExerciseMessage messageObject = JsonUtil.fromJson(message, EditExerciseMessage.class);

        RTExercise rtExercise = messageObject.getExercise();

        Logger.debug("handleEditExerciseMessage rtExercise " + rtExercise);

        String rtExerciseType = messageObject.getExerciseType();
        ExerciseType exerciseType;

        // Appending "000" to the decimal string multiplies it by 1000 without parsing. For
        // example, "1600000000" becomes "1600000000000", which the converter then parses as a
        // long.
        if ("wearable".equals(rtExerciseType)) {
            exerciseType = ExerciseType.WEARABLE;

            // RT sends seconds for wearable exercises; convert to milliseconds
            rtExercise.setStartTime(rtExercise.getStartTime() + "000");
            rtExercise.setEndTime(rtExercise.getEndTime() + "000");
            // A null cool-down must stay null so the converter stores -1; appending would produce
            // "null000", which fails to parse.
            if (rtExercise.getCoolDownStartTime() != null) {
                rtExercise.setCoolDownStartTime(rtExercise.getCoolDownStartTime() + "000");
            }
        } else if ("manual".equals(rtExerciseType)) {
            exerciseType = ExerciseType.MANUAL;
        } else {
            exerciseType = ExerciseType.MANUAL;
            Logger.error("handleEditExerciseMessage unknown rtExerciseType '" + rtExerciseType + "'");
        }

        Exercise exercise = ExerciseConverter.convertToExercise(rtExercise, exerciseType);

        DataSyncManager.getInstance().syncExerciseToWatch(exercise);
    }

}
