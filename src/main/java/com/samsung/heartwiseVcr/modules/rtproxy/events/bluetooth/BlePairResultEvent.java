/*
 * Pairing outcome payload sent to JavaScript and assembled through a chained Builder. The event
 * name is whatever pair type the constructor receives, and the annotated flags and error string
 * form the JSON body. Every field starts false or empty, so only what the builder sets differs
 * from the defaults.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class BlePairResultEvent extends RTPayloadEvent {

    public static final String BLE_ONBOARDING = "ble_pair_result";
    public static final String BLE_RECOVERY = "ble_connection_recovery_result";

    @SerializedName("isSuccess")
    private boolean mPairResult = false;

    @SerializedName("errorCode")
    private String mErrorCode = "";

    @SerializedName("shouldCancel")
    private boolean mShouldCancel = false;

    @SerializedName("isOutOfRange")
    private boolean mIsOutOfRange = false;

    @SerializedName("isAdapterOff")
    private boolean mIsAdapterOff = false;

    @SerializedName("shouldTryAgain")
    private boolean mShouldTryAgain = false;

    /**
     * Used as the event name returned by getName.
     */
    private String mPairType;

    public BlePairResultEvent(String pairType) {
        mPairType = pairType;
    }

    @Override

    public String getName() {
        return mPairType;
    }


    public void setPairResult(boolean pairResult) {
        mPairResult = pairResult;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public void setShouldCancel(boolean shouldCancel) {
        this.mShouldCancel = shouldCancel;
    }

    public void setOutOfRange(boolean outOfRange) {
        mIsOutOfRange = outOfRange;
    }

    public void setAdapterOff(boolean adapterOff) {
        mIsAdapterOff = adapterOff;
    }

    public void setShouldTryAgain(boolean shouldTryAgain) {
        mShouldTryAgain = shouldTryAgain;
    }


    /**
     * Each call changes and returns the same event instance, and build returns that instance
     * without copying it. Builder calls made after build therefore alter the event already handed
     * out.
     */
    public static class Builder {

        private BlePairResultEvent mPairResultEvent;

        public Builder(String pairType) {
            mPairResultEvent = new BlePairResultEvent(pairType);
        }

        public static Builder builder(String pairType) {
            return new Builder(pairType);
        }

        public Builder success() {
            mPairResultEvent.setPairResult(true);
            return this;
        }

        /**
         * Callers in BlePairResult pass the formatted string from ErrorCodeUtil.getErrorString,
         * which is stored under errorCode.
         */
        public Builder error(String errorCode) {
            mPairResultEvent.setErrorCode(errorCode);
            return this;
        }

        public Builder cancel() {
            mPairResultEvent.setShouldCancel(true);
            return this;
        }

        public Builder outOfRange() {
            mPairResultEvent.setOutOfRange(true);
            return this;
        }

        public Builder adapterOff() {
            mPairResultEvent.setAdapterOff(true);
            return this;
        }

        public Builder tryAgain() {
            mPairResultEvent.setShouldTryAgain(true);
            return this;
        }

        public BlePairResultEvent build() {
            return mPairResultEvent;
        }
    }
}
