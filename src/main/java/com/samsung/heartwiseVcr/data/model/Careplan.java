/*
 * Models a care plan read and written with Gson, whose SerializedName annotations map JSON keys
 * such as trialId, exerciseGoal and maxExerciseMinutes onto the fields. The nested ExerciseGoal
 * holds day, duration, RPE and heart-rate targets, and the nested MaxExerciseMinutes holds a
 * default and per-activity minute caps. Careplan's flat goal getters and setters read and write
 * straight through to its ExerciseGoal, so they and getExerciseGoal act on one shared object. The
 * sync status starts as UNSYNCED_TO_WATCH.
 */
package com.samsung.heartwiseVcr.data.model;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

public class Careplan {

    /**
     * Stored as a short to match the MaxExerciseMinutes fields it initialises; 6000 is well inside
     * the short range, whose maximum is 32767.
     */
    public static final short DEFAULT_MAX_EXERCISE_MINUTES = 6000;

    @SerializedName("trialId")
    private String mTrialId;

    /**
     * Unlike the other fields it has no SerializedName, so with default Gson settings its JSON key
     * is the field name itself.
     */
    private SyncStatus mSyncStatus;

    @SerializedName("createTime")
    private long mCreateTime;

    @SerializedName("startTime")
    private long mStartTime;

    @SerializedName("timezone")
    private String mTimezone;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("exerciseGoal")
    private ExerciseGoal mExerciseGoal;

    @SerializedName("maxExerciseMinutes")
    private MaxExerciseMinutes mMaxExerciseMinutes;

    /**
     * Gson calls this no-arg constructor, so these values remain for any key missing from the
     * JSON. mMaxExerciseMinutes is not set here and stays null until JSON or setMaxExerciseMinutes
     * supplies it. mExerciseGoal gets an all-zero goal so the flat accessors work on a new
     * instance.
     */
    public Careplan() {
        mTrialId = "";
        mSyncStatus = SyncStatus.UNSYNCED_TO_WATCH;
        mCreateTime = 0;
        mStartTime = 0;
        mTimezone = "";
        mLanguage = "en_US";
        mExerciseGoal = new ExerciseGoal();
    }

    public String getTrialId() {
        return mTrialId;
    }

    public void setTrialId(String trialId) {
        this.mTrialId = trialId;
    }

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(SyncStatus mSyncStatus) {
        this.mSyncStatus = mSyncStatus;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }

    /**
     * This accessor and the flat ones below it dereference mExerciseGoal, which must be non-null;
     * setExerciseGoal(null) or a JSON null for exerciseGoal would make them throw
     * NullPointerException.
     */
    public int getDaysPerWeek() {
        return mExerciseGoal.mDaysPerWeek;
    }

    public void setDaysPerWeek(int daysPerWeek) {
        this.mExerciseGoal.mDaysPerWeek = daysPerWeek;
    }

    public int getDurationPerDayInSeconds() {
        return mExerciseGoal.mDurationPerDayInSeconds;
    }

    public void setDurationPerDayInSeconds(int durationPerDayInSeconds) {
        this.mExerciseGoal.mDurationPerDayInSeconds = durationPerDayInSeconds;
    }

    public int getMinRPE() {
        return mExerciseGoal.mMinRPE;
    }

    public void setMinRPE(int minRPE) {
        this.mExerciseGoal.mMinRPE = minRPE;
    }

    public int getMaxRPE() {
        return mExerciseGoal.mMaxRPE;
    }

    public void setMaxRPE(int maxRPE) {
        this.mExerciseGoal.mMaxRPE = maxRPE;
    }

    public int getMinHR() {
        return mExerciseGoal.mMinHR;
    }

    public void setMinHR(int minHR) {
        this.mExerciseGoal.mMinHR = minHR;
    }

    public int getMaxHR() {
        return mExerciseGoal.mMaxHR;
    }

    public void setMaxHR(int maxHR) {
        this.mExerciseGoal.mMaxHR = maxHR;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public ExerciseGoal getExerciseGoal() {
        return mExerciseGoal;
    }

    /**
     * Replaces the shared goal object, so values set earlier through the flat setters are replaced
     * by the new object's values.
     */
    public void setExerciseGoal(ExerciseGoal mExerciseGoal) {
        this.mExerciseGoal = mExerciseGoal;
    }

    public MaxExerciseMinutes getMaxExerciseMinutes() {
        return mMaxExerciseMinutes;
    }

    public void setMaxExerciseMinutes(MaxExerciseMinutes maxExerciseMinutes) {
        mMaxExerciseMinutes = maxExerciseMinutes;
    }

    /**
     * Target values for the plan's exercise goal; all six fields start at zero, so a key absent
     * from the JSON reads as 0.
     */
    public static class ExerciseGoal {

        @SerializedName("daysPerWeek")
        private int mDaysPerWeek;

        @SerializedName("durationPerDayInSeconds")
        private int mDurationPerDayInSeconds;

        @SerializedName("minRPE")
        private int mMinRPE;

        @SerializedName("maxRPE")
        private int mMaxRPE;

        @SerializedName("minHR")
        private int mMinHR;

        @SerializedName("maxHR")
        private int mMaxHR;

        public ExerciseGoal() {
            mDaysPerWeek = 0;
            mDurationPerDayInSeconds = 0;
            mMinRPE = 0;
            mMaxRPE = 0;
            mMinHR = 0;
            mMaxHR = 0;
        }

        public int getDaysPerWeek() {
            return mDaysPerWeek;
        }

        public void setDaysPerWeek(int mDaysPerWeek) {
            this.mDaysPerWeek = mDaysPerWeek;
        }

        public int getDurationPerDayInSeconds() {
            return mDurationPerDayInSeconds;
        }

        public void setDurationPerDayInSeconds(int mDurationPerDayInSeconds) {
            this.mDurationPerDayInSeconds = mDurationPerDayInSeconds;
        }

        public int getMinRPE() {
            return mMinRPE;
        }

        public void setMinRPE(int mMinRPE) {
            this.mMinRPE = mMinRPE;
        }

        public int getMaxRPE() {
            return mMaxRPE;
        }

        public void setMaxRPE(int mMaxRPE) {
            this.mMaxRPE = mMaxRPE;
        }

        public int getMinHR() {
            return mMinHR;
        }

        public void setMinHR(int mMinHR) {
            this.mMinHR = mMinHR;
        }

        public int getMaxHR() {
            return mMaxHR;
        }

        public void setMaxHR(int mMaxHR) {
            this.mMaxHR = mMaxHR;
        }
    }

    /**
     * Per-activity caps keyed in JSON by the upper-case names DEFAULT, WALKING, JOGGING, CYCLING
     * and TREADMILL; the fields are public and are read and written directly.
     */
    public static class MaxExerciseMinutes {

        @SerializedName("DEFAULT")
        public short mDefault;

        @SerializedName("WALKING")
        public short mWalking;

        @SerializedName("JOGGING")
        public short mJogging;

        @SerializedName("CYCLING")
        public short mCycling;

        @SerializedName("TREADMILL")
        public short mTreadmill;

        /**
         * Only the default cap gets a real value; the four activity caps start at -1, which tells
         * a key the JSON left out apart from any value actually sent, including 0. For example,
         * JSON with only "DEFAULT": 90 gives mDefault 90 and the other four -1, while empty JSON
         * keeps mDefault at 6000.
         */
        public MaxExerciseMinutes() {
            mDefault = DEFAULT_MAX_EXERCISE_MINUTES;
            mWalking = -1;
            mJogging = -1;
            mCycling = -1;
            mTreadmill = -1;
        }
    }
}
