/*
 * Converts exercises between the RT wire form and the local Exercise model. The wire form has
 * string timestamps, a pedometer sub-object, a heart-rate sample list and a symptom integer list.
 * convertToExercise builds an incoming exercise for ManualExerciseMessageHandler and stores the
 * time strings as parsed. convertToRTExercise builds an outgoing one, adds sender header fields
 * and divides Exercise times by 1000, treating them as milliseconds. The two directions are not
 * exact inverses: the uuid loses its "LOCAL-" prefix on the way in and is not given it back on the
 * way out.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.exercises;

import com.samsung.heartwiseVcr.data.model.PedometerData;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.model.exercise.HRMDataRequest;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.model.exercise.RTExercise;
import com.samsung.heartwiseVcr.data.model.exercise.Symptom;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.ExerciseUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExerciseConverter {

    static Exercise convertToExercise(RTExercise rtExercise, ExerciseType exerciseType) {

        Exercise exercise = new Exercise(exerciseType);
        // For example, a client id of "LOCAL-abc" is stored as uuid "abc".
        exercise.setUuid(StringUtil.removePrefix(rtExercise.getClientLocalId(), "LOCAL-"));
        exercise.setTimezone(rtExercise.getTimezone());
        exercise.setSyncStatus(SyncStatus.UNSYNCED_TO_WATCH);
        exercise.setServerCode(200);
        // Long.parseLong throws NumberFormatException when a time string is null or not numeric,
        // so start and end times are required here.
        exercise.setStartTime(Long.parseLong(rtExercise.getStartTime()));
        exercise.setEndTime(Long.parseLong(rtExercise.getEndTime()));

        String coolDownStartTimeString = rtExercise.getCoolDownStartTime();
        if (coolDownStartTimeString == null) {
            exercise.setCoolDownStartTime(-1L);
        } else {
            exercise.setCoolDownStartTime(Long.parseLong(coolDownStartTimeString));
        }

        exercise.setStartStep(rtExercise.getPedometerData().getStartStep());
        exercise.setStopStep(rtExercise.getPedometerData().getStopStep());
        // The integer RPE is narrowed to short, so values outside -32768..32767 wrap around.
        exercise.setRpe((short) rtExercise.getRpe());
        exercise.setSymptoms(ExerciseUtil.getSymptomBitmaskFromIntegerList(rtExercise.getSymptomsList()));
        exercise.setActivityType(ExerciseUtil.getActivityTypeFromName(rtExercise.getActivityType()));

        // The highest sample's heart rate is stored as the peak. An empty list leaves the peak
        // unset.
        if (rtExercise.getHrmDataList().size() > 0) {
            exercise.setPeakHr(Collections.max(rtExercise.getHrmDataList(),
                    Comparator.comparingInt(HRMDataRequest::getHeartRate)).getHeartRate());
        }

        exercise.setTimeInTarget(0);

        exercise.setDistance(rtExercise.getPedometerData().getDistance());
        exercise.setCalories(rtExercise.getPedometerData().getCalorie());

        List<HrmData> hrmDataList = new ArrayList<>();
        for (HRMDataRequest hrmDataRequest : rtExercise.getHrmDataList()) {
            HrmData hrmData = new HrmData();
            hrmData.setValue(hrmDataRequest.getHeartRate());
            // Sample timestamps are parsed as int, so a value above 2147483647 or a non-numeric
            // one throws NumberFormatException.
            hrmData.setTimestamp(Integer.parseInt(hrmDataRequest.getTimestamp()));
            hrmDataList.add(hrmData);
        }
        exercise.setHrmDataList(hrmDataList);
        return exercise;
    }

    public static RTExercise convertToRTExercise(Exercise exercise) {
        RTExercise rtExercise = new RTExercise();

        // Fill header fields
        rtExercise.setDataType("Activity");
        rtExercise.setVersion("0.0.1");
        // The header timestamp is the current time in whole seconds, not the exercise time.
        String nowDateEpochInSeconds = String.valueOf(TimeUtil.nowInSeconds());
        rtExercise.setSenderTimestamp(nowDateEpochInSeconds);
        String nowTimezoneId = TimeUtil.getTimezoneId();
        rtExercise.setSenderTimezone(nowTimezoneId);

        // The exercise's own timezone field is not read; the current device timezone is sent as
        // the exercise timezone.
        rtExercise.setTimezone(nowTimezoneId);
        // Milliseconds become seconds by integer division; for example, 1600000000999 becomes
        // "1600000000".
        rtExercise.setStartTime(String.valueOf(exercise.getStartTime() / 1000L));
        rtExercise.setEndTime(String.valueOf(exercise.getEndTime() / 1000L));
        // The -1 stored for a missing cool-down becomes "0" here, because -1 / 1000 truncates to 0
        // in Java.
        rtExercise.setCoolDownStartTime(String.valueOf(exercise.getCoolDownStartTime() / 1000L));
        rtExercise.setActivityType(ExerciseUtil.getActivityTypeName(exercise.getActivityType()));
        rtExercise.setRpe(exercise.getRpe());

        PedometerData pedometerData = new PedometerData();
        pedometerData.setStartStep(exercise.getStartStep());
        pedometerData.setStopStep(exercise.getStopStep());
        pedometerData.setCalorie(exercise.getCalories());
        pedometerData.setDistance(exercise.getDistance());
        rtExercise.setPedometerData(pedometerData);

        List<HRMDataRequest> hrmDataRequestList = new ArrayList<>();
        for (HrmData data : exercise.getHrmDataList()) {
            hrmDataRequestList.add(new HRMDataRequest(data.getValue(), String.valueOf(data.getTimestamp())));
        }

        rtExercise.setHrmDataList(hrmDataRequestList);
        // The locally stored symptom bitmask is expanded back into a list, the reverse of the
        // ExerciseUtil step in convertToExercise.
        rtExercise.setSymptomsList(Symptom.fromBitmask(exercise.getSymptoms()));
        rtExercise.setClientLocalId(exercise.getUuid());
        return rtExercise;
    }

}
