package com.samsung.heartwiseVcr.standin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in watch (a device): the data the watch holds (exercises with heart-rate and
 * pedometer data, step records, analytics events) and its encoding in the protocol's payload
 * layouts. Payloads are unframed and little-endian; StandInWatch frames them. Items the phone has
 * acknowledged on SYNC_STATUS are not sent again.
 */
public class WatchSyncData {

    /*****  STATIC MEMBERS *****/

    // Data type names of SYNC_STATUS packets, indexed by their code.
    private static final String[] SYNC_DATA_TYPES = {"EXERCISE", "PEDOMETER", "ANALYTICS", "SYNC_RESULT"};

    public static WatchSyncData fromJson(String json) {
        return new Gson().fromJson(json, WatchSyncData.class);
    }

    public static WatchSyncData fromFile(String path) throws IOException {
        return fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * LIVE_STEP value: one (int16 steps, int32 timestamp) record.
     */
    public static byte[] liveSteps(int steps, int timestampSeconds) {
        Writer writer = new Writer();
        writer.putShort(steps);
        writer.putInt(timestampSeconds);
        return writer.toBytes();
    }

    /**
     * Reads a phone write on SYNC or SYNC_STATUS: [int16 request type][int16 status] and, for a
     * STATUS request, [int16 data type] then ids\0 joined by line breaks (exercise, analytics) or
     * int64 start, int64 end [, int32 step count] (pedometer).
     */
    public static String describeSyncStatus(byte[] payload) {
        SyncStatusWrite write = SyncStatusWrite.read(payload);
        StringBuilder builder = new StringBuilder(write.mRequestType == 1 ? "COMMAND" : "STATUS")
                .append(" status=").append(write.mStatus);
        if (write.mDataType >= 0) {
            builder.append(" type=").append(write.mDataType < SYNC_DATA_TYPES.length
                    ? SYNC_DATA_TYPES[write.mDataType] : String.valueOf(write.mDataType));
        }
        if (write.mIds != null) {
            builder.append(" ids=").append(write.mIds);
        }
        if (write.mStartTime != null) {
            builder.append(" start=").append(write.mStartTime).append(" end=").append(write.mEndTime);
        }
        if (write.mStepCount != null) {
            builder.append(" stepCount=").append(write.mStepCount);
        }
        return builder.toString();
    }

    /*****  DATA *****/

    @SerializedName("exercises")
    private List<WatchExercise> mExercises = new ArrayList<>();

    @SerializedName("steps")
    private List<StepRecord> mSteps = new ArrayList<>();

    @SerializedName("analytics")
    private Analytics mAnalytics = new Analytics();

    /*****  PAYLOADS *****/

    /**
     * EXERCISE_LIST: uuid\0 of every exercise not yet acknowledged.
     */
    public synchronized byte[] exerciseList() {
        Writer writer = new Writer();
        for (WatchExercise exercise : mExercises) {
            if (exercise.mAckStatus == null) {
                writer.putCString(exercise.mUuid);
            }
        }
        return writer.toBytes();
    }

    /**
     * EXERCISE_DETAIL for the uuid written to the 0x9001 descriptor, in the layout the app's
     * exercise deserializer reads: uuid\0 tz\0 int64 start, end, coolDownStart; int32 startStep,
     * stopStep; int16 rpe; int32 symptoms, activityType; int16 peakHr; int32 timeInTarget;
     * int16 type, hasInterrupt; double distance, calories; then (int16 bpm, int32 ts) samples with
     * no count. An unknown uuid gives an empty payload.
     */
    public synchronized byte[] exerciseDetail(String uuid) {
        Writer writer = new Writer();
        for (WatchExercise exercise : mExercises) {
            if (exercise.mUuid.equals(uuid)) {
                writer.putCString(exercise.mUuid);
                writer.putCString(exercise.mTimezone);
                writer.putLong(exercise.mStartTime);
                writer.putLong(exercise.mEndTime);
                writer.putLong(exercise.mCoolDownStartTime);
                writer.putInt(exercise.mStartStep);
                writer.putInt(exercise.mStopStep);
                writer.putShort(exercise.mRpe);
                writer.putInt(exercise.mSymptoms);
                writer.putInt(exercise.mActivityType);
                writer.putShort(exercise.mPeakHr);
                writer.putInt(exercise.mTimeInTarget);
                writer.putShort(exercise.mType);
                writer.putShort(exercise.mHasInterrupt);
                writer.putDouble(exercise.mDistance);
                writer.putDouble(exercise.mCalories);
                for (HrSample sample : exercise.mHrmData) {
                    writer.putShort(sample.mValue);
                    writer.putInt(sample.mTimestamp);
                }
                break;
            }
        }
        return writer.toBytes();
    }

    /**
     * STEP_SYNC: tagged stream of the step records not yet acknowledged. A timezone marker
     * (0xFFFF, tz\0) or status marker (0xFFFE, int16) precedes the first record and every record
     * where the value changes; each record is (uint16 steps, int32 timestamp).
     */
    public synchronized byte[] stepSync() {
        Writer writer = new Writer();
        String timezone = null;
        Integer status = null;
        for (StepRecord record : mSteps) {
            if (record.mAckStatus != null) {
                continue;
            }
            if (!record.mTimezone.equals(timezone)) {
                timezone = record.mTimezone;
                writer.putShort(0xFFFF);
                writer.putCString(timezone);
            }
            if (status == null || status != record.mStatus) {
                status = record.mStatus;
                writer.putShort(0xFFFE);
                writer.putShort(status);
            }
            writer.putShort(record.mSteps);
            writer.putInt(record.mTimestamp);
        }
        return writer.toBytes();
    }

    /**
     * ANALYTICS: the 8 context strings, then for each event not yet acknowledged
     * category\0 id\0 timestamp\0 (key\0 value\0)* \0 sessionId\0, ending with an empty category.
     * The context's appVersion is the watch app's current version (it changes with an upgrade).
     */
    public synchronized byte[] analytics(String appVersion) {
        Writer writer = new Writer();
        DeviceContext context = mAnalytics.mContext;
        for (String value : Arrays.asList(context.mTrialId, context.mServerPublishedDeviceId,
                context.mModel, appVersion, context.mAppPkgName, context.mSdkVersion,
                context.mOsVersion, context.mDeviceMcc)) {
            writer.putCString(value);
        }
        for (Event event : mAnalytics.mEvents) {
            if (event.mAckStatus != null) {
                continue;
            }
            writer.putCString(event.mCategory);
            writer.putCString(event.mId);
            writer.putCString(event.mTimestamp);
            for (Map.Entry<String, String> field : event.mFields.entrySet()) {
                writer.putCString(field.getKey());
                writer.putCString(field.getValue());
            }
            writer.putCString("");
            writer.putCString(event.mSessionId);
        }
        writer.putCString("");
        return writer.toBytes();
    }

    /*****  SYNC STATUS *****/

    /**
     * Applies a phone write on SYNC_STATUS: the named exercises or analytics events, or the step
     * records inside [start, end], are acknowledged with its status and not sent again.
     * Returns describeSyncStatus of the payload.
     */
    public synchronized String applySyncStatus(byte[] payload) {
        SyncStatusWrite write = SyncStatusWrite.read(payload);
        if (write.mIds != null && write.mDataType == 0) {
            for (WatchExercise exercise : mExercises) {
                if (write.mIds.contains(exercise.mUuid)) {
                    exercise.mAckStatus = write.mStatus;
                }
            }
        } else if (write.mIds != null) {
            for (Event event : mAnalytics.mEvents) {
                if (write.mIds.contains(event.mId)) {
                    event.mAckStatus = write.mStatus;
                }
            }
        } else if (write.mStartTime != null) {
            for (StepRecord record : mSteps) {
                if (record.mTimestamp >= write.mStartTime && record.mTimestamp <= write.mEndTime) {
                    record.mAckStatus = write.mStatus;
                }
            }
        }
        return describeSyncStatus(payload);
    }

    /*****  JSON MODELS *****/

    private static class WatchExercise {
        @SerializedName("uuid")
        private String mUuid = "";
        @SerializedName("timezone")
        private String mTimezone = "";
        @SerializedName("startTime")
        private long mStartTime;
        @SerializedName("endTime")
        private long mEndTime;
        @SerializedName("coolDownStartTime")
        private long mCoolDownStartTime;
        @SerializedName("startStep")
        private int mStartStep;
        @SerializedName("stopStep")
        private int mStopStep;
        @SerializedName("rpe")
        private int mRpe;
        @SerializedName("symptoms")
        private int mSymptoms;
        @SerializedName("activityType")
        private int mActivityType;
        @SerializedName("peakHr")
        private int mPeakHr;
        @SerializedName("timeInTarget")
        private int mTimeInTarget;
        @SerializedName("type")
        private int mType;
        @SerializedName("hasInterrupt")
        private int mHasInterrupt;
        @SerializedName("distance")
        private double mDistance;
        @SerializedName("calories")
        private double mCalories;
        @SerializedName("hrmData")
        private List<HrSample> mHrmData = new ArrayList<>();
        private transient Integer mAckStatus;
    }

    private static class HrSample {
        @SerializedName("timestamp")
        private int mTimestamp;
        @SerializedName("value")
        private int mValue;
    }

    private static class StepRecord {
        @SerializedName("steps")
        private int mSteps;
        @SerializedName("timestamp")
        private int mTimestamp;
        @SerializedName("timezone")
        private String mTimezone = "";
        @SerializedName("status")
        private int mStatus;
        private transient Integer mAckStatus;
    }

    private static class Analytics {
        @SerializedName("context")
        private DeviceContext mContext = new DeviceContext();
        @SerializedName("events")
        private List<Event> mEvents = new ArrayList<>();
    }

    private static class DeviceContext {
        @SerializedName("trialId")
        private String mTrialId = "";
        @SerializedName("serverPublishedDeviceId")
        private String mServerPublishedDeviceId = "";
        @SerializedName("model")
        private String mModel = "";
        @SerializedName("appPkgName")
        private String mAppPkgName = "";
        @SerializedName("sdkVersion")
        private String mSdkVersion = "";
        @SerializedName("osVersion")
        private String mOsVersion = "";
        @SerializedName("deviceMcc")
        private String mDeviceMcc = "";
    }

    private static class Event {
        @SerializedName("category")
        private String mCategory = "";
        @SerializedName("id")
        private String mId = "";
        @SerializedName("timestamp")
        private String mTimestamp = "";
        @SerializedName("fields")
        private LinkedHashMap<String, String> mFields = new LinkedHashMap<>();
        @SerializedName("sessionId")
        private String mSessionId = "";
        private transient Integer mAckStatus;
    }

    /*****  BYTES *****/

    private static class SyncStatusWrite {
        private int mRequestType;
        private int mStatus;
        private int mDataType = -1;
        private List<String> mIds;
        private Long mStartTime;
        private Long mEndTime;
        private Integer mStepCount;

        private static SyncStatusWrite read(byte[] payload) {
            ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            SyncStatusWrite write = new SyncStatusWrite();
            write.mRequestType = buffer.getShort();
            write.mStatus = buffer.getShort();
            if (!buffer.hasRemaining()) {
                return write;
            }
            write.mDataType = buffer.getShort();
            if (write.mDataType == 0 || write.mDataType == 2) {
                int end = buffer.position();
                while (end < payload.length && payload[end] != 0) {
                    end++;
                }
                String ids = new String(payload, buffer.position(), end - buffer.position(), StandardCharsets.UTF_8);
                write.mIds = Arrays.asList(ids.split("\n"));
            } else if (write.mDataType == 1) {
                write.mStartTime = buffer.getLong();
                write.mEndTime = buffer.getLong();
                if (buffer.remaining() >= Integer.BYTES) {
                    write.mStepCount = buffer.getInt();
                }
            }
            return write;
        }
    }

    private static class Writer {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        private void put(ByteBuffer buffer) {
            mOut.write(buffer.array(), 0, buffer.position());
        }

        private ByteBuffer buffer(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        private void putShort(int value) {
            put(buffer(Short.BYTES).putShort((short) value));
        }

        private void putInt(int value) {
            put(buffer(Integer.BYTES).putInt(value));
        }

        private void putLong(long value) {
            put(buffer(Long.BYTES).putLong(value));
        }

        private void putDouble(double value) {
            put(buffer(Double.BYTES).putDouble(value));
        }

        private void putCString(String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            mOut.write(bytes, 0, bytes.length);
            mOut.write(0);
        }

        private byte[] toBytes() {
            return mOut.toByteArray();
        }
    }
}
