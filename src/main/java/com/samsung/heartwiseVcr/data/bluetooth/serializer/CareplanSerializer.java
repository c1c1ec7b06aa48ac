/*
 * Encodes a Careplan in a fixed little-endian layout for the watch: trial id, times, timezone,
 * training limits, an exercise-minutes block and language. The buffer size is summed up front to
 * equal the sequence of writes that follows, so a change to one must be mirrored in the other.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.data.model.exercise.ActivityType;

/**
 * Serialize the data of careplan into the bytes
 */
public class CareplanSerializer {
    /**
     * This will serialize the careplan data into the bytes and return it
     *
     * @param careplan careplan data object
     * @return byte array
     */
    public static byte[] serialize(Careplan careplan) {
        Careplan.MaxExerciseMinutes maxExerciseMinutes = careplan.getMaxExerciseMinutes();
        // The block always holds a 2-byte default; each activity whose limit is not -1 adds 6
        // bytes, a 4-byte activity type plus a 2-byte minute count, so with walking and cycling
        // set the block is 2 + 6 + 6 = 14 bytes.
        int maxExerciseMinutesSize = 2; // Default (2 bytes)
        if (maxExerciseMinutes != null) {
            maxExerciseMinutesSize = maxExerciseMinutes.mWalking != -1 ? maxExerciseMinutesSize + 6 : maxExerciseMinutesSize;
            maxExerciseMinutesSize = maxExerciseMinutes.mJogging != -1 ? maxExerciseMinutesSize + 6 : maxExerciseMinutesSize;
            maxExerciseMinutesSize = maxExerciseMinutes.mCycling != -1 ? maxExerciseMinutesSize + 6 : maxExerciseMinutesSize;
            maxExerciseMinutesSize = maxExerciseMinutes.mTreadmill != -1 ? maxExerciseMinutesSize + 6 : maxExerciseMinutesSize;
        }

        // Each CString term adds one byte for the zero that writeCString appends.
        ByteData byteData = new ByteData(
                careplan.getTrialId().length() + 1 + // CString
                        Long.BYTES + // createTime
                        Long.BYTES + // startTime
                        careplan.getTimezone().length() + 1 + // CString
                        Integer.BYTES + // daysPerWeek
                        Integer.BYTES + // durationPerDay
                        Integer.BYTES + // minRPE
                        Integer.BYTES + // maxRPE
                        Integer.BYTES + // minHR
                        Integer.BYTES + // maxHR
                        Integer.BYTES + // cdpStepsPerMin
                        maxExerciseMinutesSize + // Activity information block
                        Integer.BYTES + // hasIncludedExercises
                        careplan.getLanguage().length() + 1 // CString
        );

        byteData.writeCString(careplan.getTrialId().getBytes());
        byteData.writeLong(careplan.getCreateTime());
        byteData.writeLong(careplan.getStartTime());
        byteData.writeCString(careplan.getTimezone().getBytes());
        byteData.writeInt(careplan.getDaysPerWeek());
        byteData.writeInt(careplan.getDurationPerDayInSeconds());
        byteData.writeInt(careplan.getMinRPE());
        byteData.writeInt(careplan.getMaxRPE());
        byteData.writeInt(careplan.getMinHR());
        byteData.writeInt(careplan.getMaxHR());
        // The steps-per-minute slot is always written as -1 here, so the careplan's own value is
        // not sent.
        byteData.writeInt(-1); // cdpStepsPerMin

        // Writes follow the same order as the size sum: default minutes, then each present
        // activity as type followed by minutes, in walking, jogging, cycling, treadmill order.
        if (maxExerciseMinutes != null) {
            byteData.writeShort(maxExerciseMinutes.mDefault);
            if (maxExerciseMinutes.mWalking != -1) {
                byteData.writeInt(ActivityType.WALKING.getActivityType());
                byteData.writeShort(maxExerciseMinutes.mWalking);
            }
            if (maxExerciseMinutes.mJogging != -1) {
                byteData.writeInt(ActivityType.JOGGING.getActivityType());
                byteData.writeShort(maxExerciseMinutes.mJogging);
            }
            if (maxExerciseMinutes.mCycling != -1) {
                byteData.writeInt(ActivityType.CYCLING.getActivityType());
                byteData.writeShort(maxExerciseMinutes.mCycling);
            }
            if (maxExerciseMinutes.mTreadmill != -1) {
                byteData.writeInt(ActivityType.TREADMILL.getActivityType());
                byteData.writeShort(maxExerciseMinutes.mTreadmill);
            }
        } else {
            // With no per-activity limits only Careplan's 2-byte default goes out, matching the
            // base block size of 2.
            byteData.writeShort(Careplan.DEFAULT_MAX_EXERCISE_MINUTES);
        }

        // The included-exercises slot is always -1.
        byteData.writeInt(-1); // hasIncludedExercises

        byteData.writeCString(careplan.getLanguage().getBytes());
        // Since the capacity equals the written length, the backing array returned here has no
        // trailing padding.
        return byteData.asBytes();
    }
}
