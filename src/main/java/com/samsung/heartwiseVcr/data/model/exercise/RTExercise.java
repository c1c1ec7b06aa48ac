/*
 * Maps an exercise to and from JSON through Gson, with each field's key fixed by its
 * SerializedName annotation. Unlike Exercise, it keeps times as strings, rpe as an int, symptoms
 * as a list of codes and heart-rate samples as HRMDataRequest objects, so a caller converts
 * between the two shapes field by field. Fields that are never set stay null, or 0 for rpe. With
 * default settings, Gson leaves null fields out of the JSON it writes.
 */
package com.samsung.heartwiseVcr.data.model.exercise;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.PedometerData;

import java.util.List;

public class RTExercise {

    @SerializedName("dataType")
    private String mDataType;

    @SerializedName("trialId")
    private String mTrialId;

    @SerializedName("version")
    private String mVersion;

    @SerializedName("timezone")
    private String mTimezone;

    @SerializedName("senderTimezone")
    private String mSenderTimezone;

    /**
     * Times are strings here, whereas Exercise keeps them as long values; their format is whatever
     * the caller writes in.
     */
    @SerializedName("startTime")
    private String mStartTime;

    @SerializedName("endTime")
    private String mEndTime;

    @SerializedName("cooldownStartTime")
    private String mCoolDownStartTime;

    @SerializedName("senderTimestamp")
    private String mSenderTimestamp;

    /**
     * Held as a string, which matches ActivityType's name-based toString and fromInt; those
     * produce and read values such as "WALKING".
     */
    @SerializedName("activityType")
    private String mActivityType;

    /**
     * An int here, while Exercise holds rpe as a short.
     */
    @SerializedName("rpe")
    private int mRpe;

    /**
     * Holds one entry per symptom code; Symptom.toBitmask folds such a list into one int, for
     * example [1,3] into 5.
     */
    @SerializedName("symptoms")
    private List<Integer> mSymptomsList;

    @SerializedName("activityId")
    private String mActivityId;

    @SerializedName("clientLocalId")
    private String mClientLocalId;

    /**
     * Serialized as an array of objects, each with heartrate and timestamp keys.
     */
    @SerializedName("hrmData")
    private List<HRMDataRequest> mHrmDataList;

    @SerializedName("pedometerData")
    private PedometerData mPedometerData;

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        this.mDataType = dataType;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getTrialId() {
        return mTrialId;
    }

    public void setTrialId(String trialId) {
        this.mTrialId = trialId;
    }

    /**
     * Returns the stored list itself, or null if none was set or read.
     */
    public List<HRMDataRequest> getHrmDataList() {
        return mHrmDataList;
    }

    public void setHrmDataList(List<HRMDataRequest> hrmDatas) {
        this.mHrmDataList = hrmDatas;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }

    public String getSenderTimezone() {
        return mSenderTimezone;
    }

    public void setSenderTimezone(String senderTimezone) {
        this.mSenderTimezone = senderTimezone;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getCoolDownStartTime() {
        return mCoolDownStartTime;
    }

    public void setCoolDownStartTime(String coolDownStartTime) {
        this.mCoolDownStartTime = coolDownStartTime;
    }

    public PedometerData getPedometerData() {
        return mPedometerData;
    }

    public void setPedometerData(PedometerData pedometerData) {
        this.mPedometerData = pedometerData;
    }

    public String getSenderTimestamp() {
        return mSenderTimestamp;
    }

    public void setSenderTimestamp(String senderTimestamp) {
        this.mSenderTimestamp = senderTimestamp;
    }

    public String getActivityType() { return mActivityType; }

    public void setActivityType(String activityType) {
        this.mActivityType = activityType;
    }

    public int getRpe() { return mRpe; }

    public void setRpe(int rpe) {
        this.mRpe = rpe;
    }

    /**
     * Returns the stored list itself; Gson leaves it null when the JSON has no symptoms key.
     */
    public List<Integer> getSymptomsList() {
        return mSymptomsList;
    }

    public void setSymptomsList(List<Integer> symptomsList) {
        this.mSymptomsList = symptomsList;
    }

    public String getActivityId() {
        return mActivityId;
    }

    public void setActivityId(String activityId) {
        this.mActivityId = activityId;
    }

    public String getClientLocalId() {
        return mClientLocalId;
    }

    public void setClientLocalId(String clientLocalId) {
        this.mClientLocalId = clientLocalId;
    }
}
