/*
 * Converts exercises between objects and the watch byte layout. serialize writes a header of uuid,
 * timezone, times, steps, effort and vitals, then a sample count and timestamp/value pairs.
 * deserialize reads the same header, then reads heart-rate/timestamp pairs until fewer than six
 * bytes remain, with no count prefix. deserializeUuidList splits a run of null-terminated strings
 * into a list. Odd heart rates and timestamps are reported as analytics events but still kept.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Serializer for exercise data
 */
public class ExerciseSerializer {
    /**
     * A textual UUID is 36 characters, so one entry plus its terminator needs 37 bytes.
     */
    private static final int UUID_LENGTH = 36;

    /**
     * Serialize the byte buffer for exercise information
     *
     * @param exercise - the updated exercise object
     * @return byte[]
     */
    public static byte[] serialize(Exercise exercise) {
        List<HrmData> hrmDataList = exercise.getHrmDataList();

        // Capacity is the exact sum of the writes below; each sample adds 6 bytes, so three
        // samples add 18.
        ByteData byteData = new ByteData(
                exercise.getUuid().length() + 1 + // CString
                        exercise.getTimezone().length() + 1 + // CString
                        Long.BYTES + // startTime
                        Long.BYTES + // endTime
                        Long.BYTES + // coolDownStartTime
                        Integer.BYTES + // startStep
                        Integer.BYTES + // stopStep
                        Short.BYTES + // rpe
                        Integer.BYTES + // symptoms
                        Integer.BYTES + // activityType
                        Short.BYTES + // peakHr
                        Integer.BYTES + // timeInTarget
                        Short.BYTES + // type
                        Short.BYTES + // hasInterrupt
                        Double.BYTES + // distance
                        Double.BYTES + // calories
                        Integer.BYTES + // Number of hrmData entries
                        hrmDataList.size() * (Integer.BYTES + Short.BYTES)
        );

        byteData.writeCString(exercise.getUuid().getBytes());
        byteData.writeCString(exercise.getTimezone().getBytes());

        byteData.writeLong(exercise.getStartTime());
        byteData.writeLong(exercise.getEndTime());
        byteData.writeLong(exercise.getCoolDownStartTime());

        byteData.writeInt(exercise.getStartStep());
        byteData.writeInt(exercise.getStopStep());
        byteData.writeShort(exercise.getRpe());
        byteData.writeInt(exercise.getSymptoms());
        byteData.writeInt(exercise.getActivityType());
        byteData.writeShort(exercise.getPeakHr());
        byteData.writeInt(exercise.getTimeInTarget());
        // The type goes out as its 16-bit value and is rebuilt with ExerciseType.fromValue on
        // read.
        byteData.writeShort(exercise.getType().getValue());
        byteData.writeShort(exercise.getHasInterrupt());

        byteData.writeDouble(exercise.getDistance());
        byteData.writeDouble(exercise.getCalories());

        // The count precedes the samples, and each sample is written timestamp first, then value.
        byteData.writeInt(hrmDataList.size());
        for (HrmData data : hrmDataList) {
            byteData.writeInt(data.getTimestamp());
            byteData.writeShort(data.getValue());
        }

        return byteData.asBytes();
    }

    /**
     * Deserialize the byte data containing a list of exercise UUIDs
     *
     * @param exerciseUuidListBytes received from trackfitt
     * @return List of exercise UUIDs
     */
    public static List<String> deserializeUuidList(byte[] exerciseUuidListBytes) {
        List<String> exerciseUuidList = new ArrayList<>();

        // Ignore all buffers smaller than a complete UUID length
        if (exerciseUuidListBytes.length < UUID_LENGTH + 1 /*\0 nullptr*/) {
            return exerciseUuidList;
        }

        // Each readString consumes one string and its terminator; lengths are not checked, so 40
        // bytes holding one uuid, its zero and 3 more bytes yield the uuid plus a 3-character
        // string.
        ByteData byteData = ByteSerializer.getByteData(exerciseUuidListBytes);
        while (byteData.hasRemainingBytes()) {
            exerciseUuidList.add(byteData.readString());
        }
        return exerciseUuidList;
    }

    /**
     * Deserialize the exercise data received from trackfitt and deserialize it.
     *
     * @param exerciseBytes received from trackfitt
     * @return Exercise object containing the exercise information
     */
    @Nullable
    public static Exercise deserialize(byte[] exerciseBytes) {
        // Only a zero-length array returns null; a non-empty array too short for the fixed-width
        // fields makes those reads throw BufferUnderflowException.
        if (exerciseBytes.length == 0) {
            return null;
        }

        ByteData byteData = ByteSerializer.getByteData(exerciseBytes);
        // Fields are read in the order serialize writes them; after the two strings the fixed
        // header takes 68 bytes.
        String uuid = byteData.readString();
        String timezone = byteData.readString();
        long startTime = byteData.readLong();
        long endTime = byteData.readLong();
        long coolDownStartTime = byteData.readLong();
        int startStep = byteData.readInt();
        int stopStep = byteData.readInt();
        short rpe = byteData.readShort();
        int symptoms = byteData.readInt();
        int activityType = byteData.readInt();
        short peakHr = byteData.readShort();
        int timeInTarget = byteData.readInt();
        short type = byteData.readShort();
        short hasInterrupts = byteData.readShort();
        double distance = byteData.readDouble();
        double calories = byteData.readDouble();

        // The type is resolved first because the constructor takes it.
        Exercise exercise = new Exercise(ExerciseType.fromValue(type));
        exercise.setUuid(uuid);
        exercise.setTimezone(timezone);
        exercise.setStartTime(startTime);
        exercise.setEndTime(endTime);
        exercise.setCoolDownStartTime(coolDownStartTime);
        exercise.setStartStep(startStep);
        exercise.setStopStep(stopStep);
        exercise.setRpe(rpe);
        exercise.setSymptoms(symptoms);
        exercise.setActivityType(activityType);
        exercise.setPeakHr(peakHr);
        exercise.setTimeInTarget(timeInTarget);
        exercise.setHasInterrupt(hasInterrupts);
        exercise.setDistance(distance);
        exercise.setCalories(calories);
        exercise.setSyncStatus(SyncStatus.NEEDS_STATUS_UPDATE);

        // Zero means no earlier sample, so the gap check is skipped for the first sample, and a
        // real timestamp of 0 also skips it for the next one.
        int previousTimestamp = 0;

        List<HrmData> hrmDataList = new ArrayList<>();
        // Each sample needs 6 bytes, heart rate first then timestamp; with 14 bytes left two
        // samples are read and the last 2 bytes are ignored.
        while (byteData.remainingBytes() >= Short.BYTES + Integer.BYTES) {
            short bpm = byteData.readShort();
            // Heart rates above 480 are reported but still stored.
            if (bpm > 480) {
                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption", "Exercise " + uuid + " found strange heartrate " + bpm + " at index " + hrmDataList.size() + " in hrmDataList, peakHr " + peakHr);
            }

            int timestamp = byteData.readInt();
            // Timestamps, in seconds, that are negative or beyond now plus the allowed gap are
            // reported but kept.
            if (timestamp < 0 || timestamp > TimeUtil.nowInSeconds() + TimeUtil.TOO_LARGE_TIME_GAP) {
                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption", "Exercise " + uuid + " found wrong timestamp " + timestamp);
            }
            // Compares consecutive samples in either direction and reports a jump larger than the
            // allowed gap.
            if (previousTimestamp != 0 && Math.abs(previousTimestamp - timestamp) > TimeUtil.TOO_LARGE_TIME_GAP) {
                MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_CRITICAL_ERROR, "DataCorruption", "Exercise " + uuid + " found strange timestamp " + timestamp + " previousTimestamp " + previousTimestamp);
            }

            HrmData hrmData = new HrmData();
            // Every sample is tagged with the uuid read from the header.
            hrmData.setExerciseUuid(uuid);
            hrmData.setTimestamp(timestamp);
            hrmData.setValue(bpm);
            hrmDataList.add(hrmData);

            previousTimestamp = timestamp;
        }

        exercise.setHrmDataList(hrmDataList);
        return exercise;
    }
}
