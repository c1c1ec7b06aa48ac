package com.samsung.heartwiseVcr.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in watch (a device): reads what the phone writes, one de-framed payload of a
 * named characteristic at a time, into named fields. Layouts are those of the app's serializers:
 * little-endian numbers and \0-terminated strings.
 */
public class WatchPayloadDecoder {

    /*****  STATIC MEMBERS *****/

    private static final String[] SYNC_DATA_TYPES = {"EXERCISE", "PEDOMETER", "ANALYTICS", "SYNC_RESULT"};

    /**
     * Fields of a phone write on the named characteristic, in payload order.
     */
    public static Map<String, Object> decode(String name, byte[] payload) {
        Reader reader = new Reader(payload);
        Map<String, Object> fields = new LinkedHashMap<>();
        switch (name) {
            case "PAIRING":
                fields.put("clientSecret", reader.string());
                fields.put("deviceId", reader.string());
                fields.put("trialId", reader.string());
                break;
            case "BT_SESSION":
                fields.put("clientSecret", reader.string());
                fields.put("deviceId", reader.string());
                fields.put("passkey", reader.string());
                break;
            case "DEVICE_ACTIVATION":
                fields.put("result", reader.string());
                if (reader.hasRemaining()) {
                    fields.put("remoteDeviceId", reader.string());
                    fields.put("trialId", reader.string());
                }
                break;
            case "DISENROLLMENT":
                fields.put("code", reader.string());
                break;
            case "EXERCISE":
                decodeExercise(reader, fields);
                break;
            case "CAREPLAN":
                decodeCareplan(reader, fields);
                break;
            case "CLIENT_CONFIG":
                fields.put("hardResetDurationInDays", reader.int32());
                fields.put("midnightReset", reader.int16());
                fields.put("unsyncedExerciseTimeInHours", reader.int32());
                fields.put("supportContacts", Arrays.asList(reader.string().split("\n")));
                break;
            case "INTERNET_CONNECTION_STATUS":
                fields.put("connected", reader.int16());
                break;
            case "SYNC":
            case "SYNC_STATUS":
                decodeSync(reader, fields);
                break;
            case "TIME_DATA":
                fields.put("timestamp", reader.int64());
                fields.put("timezone", reader.string());
                fields.put("locale", reader.string());
                fields.put("timeFormat", reader.int32());
                break;
            case "SET_REMINDER":
                fields.put("id", reader.string());
                fields.put("startTime", reader.int64());
                fields.put("endTime", reader.int64());
                fields.put("createdTime", reader.int64());
                fields.put("updatedTime", reader.int64());
                fields.put("dueTime", reader.string());
                fields.put("status", reader.int16());
                break;
            case "REMOVE_REMINDER":
                fields.put("id", reader.string());
                break;
            default:
                fields.put("bytes", payload.length);
        }
        return fields;
    }

    /**
     * uuid\0 tz\0 int64 start, end, coolDownStart; int32 startStep, stopStep; int16 rpe;
     * int32 symptoms, activityType; int16 peakHr; int32 timeInTarget; int16 type, hasInterrupt;
     * double distance, calories; int32 count, then count (int32 ts, int16 bpm).
     */
    private static void decodeExercise(Reader reader, Map<String, Object> fields) {
        fields.put("uuid", reader.string());
        fields.put("timezone", reader.string());
        fields.put("startTime", reader.int64());
        fields.put("endTime", reader.int64());
        fields.put("coolDownStartTime", reader.int64());
        fields.put("startStep", reader.int32());
        fields.put("stopStep", reader.int32());
        fields.put("rpe", reader.int16());
        fields.put("symptoms", reader.int32());
        fields.put("activityType", reader.int32());
        fields.put("peakHr", reader.int16());
        fields.put("timeInTarget", reader.int32());
        fields.put("type", reader.int16());
        fields.put("hasInterrupt", reader.int16());
        fields.put("distance", reader.float64());
        fields.put("calories", reader.float64());
        int count = reader.int32();
        List<String> hrmData = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int timestamp = reader.int32();
            hrmData.add(timestamp + ":" + reader.int16());
        }
        fields.put("hrmData", hrmData);
    }

    /**
     * trialId\0 int64 createTime, startTime; tz\0 int32 daysPerWeek, durationPerDay, minRPE,
     * maxRPE, minHR, maxHR, cdpStepsPerMin; int16 default max minutes, then (int32 activity,
     * int16 minutes) entries up to int32 hasIncludedExercises (-1); language\0.
     */
    private static void decodeCareplan(Reader reader, Map<String, Object> fields) {
        fields.put("trialId", reader.string());
        fields.put("createTime", reader.int64());
        fields.put("startTime", reader.int64());
        fields.put("timezone", reader.string());
        fields.put("daysPerWeek", reader.int32());
        fields.put("durationPerDayInSeconds", reader.int32());
        fields.put("minRPE", reader.int32());
        fields.put("maxRPE", reader.int32());
        fields.put("minHR", reader.int32());
        fields.put("maxHR", reader.int32());
        fields.put("cdpStepsPerMin", reader.int32());
        fields.put("maxExerciseMinutesDefault", reader.int16());
        Map<Integer, Integer> maxExerciseMinutes = new LinkedHashMap<>();
        int value = reader.int32();
        while (value != -1) {
            maxExerciseMinutes.put(value, reader.int16());
            value = reader.int32();
        }
        fields.put("maxExerciseMinutes", maxExerciseMinutes);
        fields.put("hasIncludedExercises", value);
        fields.put("language", reader.string());
    }

    /**
     * int16 request type (1 COMMAND, 2 STATUS), int16 status; a STATUS adds int16 data type and
     * ids\0 joined by line breaks (exercise, analytics) or int64 start, int64 end [, int32 step
     * count] (pedometer).
     */
    private static void decodeSync(Reader reader, Map<String, Object> fields) {
        fields.put("request", reader.int16() == 1 ? "COMMAND" : "STATUS");
        fields.put("status", reader.int16());
        if (!reader.hasRemaining()) {
            return;
        }
        int dataType = reader.int16();
        fields.put("dataType", dataType < SYNC_DATA_TYPES.length ? SYNC_DATA_TYPES[dataType] : String.valueOf(dataType));
        if (dataType == 0 || dataType == 2) {
            fields.put("ids", Arrays.asList(reader.string().split("\n")));
        } else if (dataType == 1) {
            fields.put("startTime", reader.int64());
            fields.put("endTime", reader.int64());
            if (reader.hasRemaining()) {
                fields.put("stepCount", reader.int32());
            }
        }
    }

    /*****  BYTES *****/

    private static class Reader {
        private final ByteBuffer mBuffer;

        private Reader(byte[] payload) {
            mBuffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        }

        private boolean hasRemaining() {
            return mBuffer.hasRemaining();
        }

        private int int16() {
            return mBuffer.getShort();
        }

        private int int32() {
            return mBuffer.getInt();
        }

        private long int64() {
            return mBuffer.getLong();
        }

        private double float64() {
            return mBuffer.getDouble();
        }

        /**
         * Bytes up to the next \0 (or the end), consuming the \0.
         */
        private String string() {
            int start = mBuffer.position();
            int end = start;
            while (end < mBuffer.limit() && mBuffer.get(end) != 0) {
                end++;
            }
            String value = new String(mBuffer.array(), start, end - start, StandardCharsets.UTF_8);
            mBuffer.position(Math.min(end + 1, mBuffer.limit()));
            return value;
        }
    }
}
