/*
 * Holds one exercise session in memory as a mutable record. It covers identity and timezone, sync
 * state and server code, start, end and cool-down times, effort and symptom values, step, distance
 * and calorie totals, and a list of heart-rate samples. A new instance starts from the
 * constructor's defaults and is filled in through setters, none of which validate or cross-check
 * their input. log() reads every field and sample to write a debug dump, so it relies on the
 * sample list being non-null.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class Exercise {

    private String mUuid;
    private String mTimezone;
    /**
     * Every new instance starts as UNSYNCED_TO_WATCH, and callers move it on through
     * setSyncStatus.
     */
    private SyncStatus mSyncStatus;
    private int mServerCode;
    private long mStartTime;
    private long mEndTime;
    private long mCoolDownStartTime;
    private short mRpe;
    /**
     * This is a plain int code, not the enum; ActivityType.getActivityType() yields values of this
     * kind, for example 1001 for WALKING.
     */
    private int mActivityType;
    /**
     * Starts as an empty list, so a fresh exercise can be iterated and logged without a null
     * check.
     */
    private List<HrmData> mHrmDataList = new ArrayList<>();

    private int mStartStep;
    private int mStopStep;
    private double mDistance;
    private double mCalories;

    private ExerciseType mType;
    /**
     * Held as a short number rather than a boolean, so log() prints its raw value.
     */
    private short mHasInterrupt;
    private int mSymptoms;
    private int mTimeInTarget;
    private short mPeakHr;

    /**
     * Strings start empty rather than null. Fields not set here keep Java's zero default,
     * including the times, rpe, activityType, symptoms, timeInTarget, hasInterrupt and peak heart
     * rate.
     */
    public Exercise(ExerciseType type) {
        mUuid = "";
        mTimezone = "";
        mSyncStatus = SyncStatus.UNSYNCED_TO_WATCH;
        mServerCode = 0;
        mStartStep = 0;
        mStopStep = 0;
        mDistance = 0;
        mCalories = 0;
        mType = type;
    }

    /**
     * Delegates to the public constructor, so an instance built without arguments is a MANUAL
     * exercise with the same defaults.
     */
    private Exercise() {
        this(ExerciseType.MANUAL);
    }

    public ExerciseType getType() {
        return mType;
    }

    public void setType(ExerciseType type) {
        mType = type;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        mSyncStatus = syncStatus;
    }

    public int getServerCode() {
        return mServerCode;
    }

    public void setServerCode(int serverCode) {
        mServerCode = serverCode;
    }

    public int getStartStep() {
        return mStartStep;
    }

    public void setStartStep(int startStep) {
        mStartStep = startStep;
    }

    public int getStopStep() {
        return mStopStep;
    }

    public void setStopStep(int stopStep) {
        mStopStep = stopStep;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getCalories() {
        return mCalories;
    }

    public void setCalories(double calories) {
        mCalories = calories;
    }

    /**
     * Returns the stored list itself, so a caller who adds to it changes this exercise.
     */
    public List<HrmData> getHrmDataList() {
        return mHrmDataList;
    }

    /**
     * Keeps the given reference without copying it; passing null makes log() throw
     * NullPointerException at size().
     */
    public void setHrmDataList(List<HrmData> hrmDataList) {
        mHrmDataList = hrmDataList;
    }


    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public long getCoolDownStartTime() {
        return mCoolDownStartTime;
    }

    public void setCoolDownStartTime(long coolDownStartTime) {
        this.mCoolDownStartTime = coolDownStartTime;
    }

    public short getRpe() {
        return mRpe;
    }

    public void setRpe(short rpe) {
        this.mRpe = rpe;
    }

    public int getSymptoms() {
        return mSymptoms;
    }

    public void setSymptoms(int symptoms) {
        this.mSymptoms = symptoms;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public void setActivityType(int activityType) {
        this.mActivityType = activityType;
    }

    public int getTimeInTarget() {
        return mTimeInTarget;
    }

    public void setTimeInTarget(int timeInTarget) {
        this.mTimeInTarget = timeInTarget;
    }

    public short getHasInterrupt() {
        return mHasInterrupt;
    }

    public void setHasInterrupt(short hasInterrupt) {
        this.mHasInterrupt = hasInterrupt;
    }

    /**
     * Each sample is written as timestamp:value followed by a comma, keeping the trailing comma;
     * for example, samples (10,72) and (11,75) print as 10:72,11:75,
     */
    public void log() {
        Logger.debug("--- Exercise log ---");
        Logger.debug("uuid " + mUuid);
        Logger.debug("exerciseType " + mType);
        Logger.debug("timezone " + mTimezone);
        Logger.debug("syncStatus " + mSyncStatus);
        Logger.debug("serverCode " + mServerCode);
        Logger.debug("startTime " + mStartTime);
        Logger.debug("endTime " + mEndTime);
        Logger.debug("coolDownStartTime " + mCoolDownStartTime);
        Logger.debug("rpe " + mRpe);
        Logger.debug("activityType " + mActivityType);
        Logger.debug("startStep " + mStartStep);
        Logger.debug("stopStep " + mStopStep);
        Logger.debug("distance " + mDistance);
        Logger.debug("calories " + mCalories);
        Logger.debug("symptomsData " + mSymptoms);
        Logger.debug("timeInTarget " + mTimeInTarget);
        Logger.debug("hasInterrupt " + mHasInterrupt);
        Logger.debug("mHrmDataList has " + mHrmDataList.size() + " values");
        StringBuilder builder = new StringBuilder();
        for (HrmData data : mHrmDataList) {
            builder.append(data.getTimestamp()).append(":").append(data.getValue()).append(",");
        }
        Logger.debug("mHrmDataList " + builder.toString());

        Logger.debug("--- Exercise log ---");
    }

    public void setPeakHr(short peakHr) {
        mPeakHr = peakHr;
    }

    public short getPeakHr() {
        return mPeakHr;
    }
}
