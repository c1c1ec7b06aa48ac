/*
 * Describes who and what sends analytics: a user object and a device object, the device nesting OS
 * and network details. AnalyticsConverter builds one per element by copying values from the
 * model's analytics context. Gson writes it under an element's context key, with each field
 * renamed to the key in its annotation.
 */
package com.samsung.heartwiseVcr.data.network.request.analytics;

import com.google.gson.annotations.SerializedName;

public class AnalyticsContextRequest {
    @SerializedName("user")
    private User mUser;
    @SerializedName("device")
    private Device mDevice;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    /**
     * Serialized as the user object; its only key is id, which the converter fills with the trial
     * id.
     */
    public static class User {
        @SerializedName("id")
        private String mTrialId;

        public String getTrialId() {
            return mTrialId;
        }

        public void setTrialId(String trialId) {
            mTrialId = trialId;
        }

    }

    /**
     * Serialized as the device object; the converter fills its id key with the server-published
     * device id, so device.id and user.id are separate values under the same key name in different
     * objects.
     */
    public static class Device {

        @SerializedName("id")
        private String mId;
        @SerializedName("model")
        private String mModel;
        @SerializedName("appVersion")
        private String mAppVersion;
        @SerializedName("appPkgName")
        private String mAppPkgName;
        @SerializedName("sdkVersion")
        private String mSdkVersion;
        /**
         * Nested so the JSON reads os.version rather than a flat version key.
         */
        @SerializedName("os")
        private OsInfo mOsInfo;

        /**
         * Nested so the JSON reads network.mcc and network.mnc.
         */
        @SerializedName("network")
        private NetworkInfo mNetworkInfo;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getModel() {
            return mModel;
        }

        public void setModel(String model) {
            mModel = model;
        }

        public String getAppVersion() {
            return mAppVersion;
        }

        public void setAppVersion(String appVersion) {
            mAppVersion = appVersion;
        }

        public String getAppPkgName() {
            return mAppPkgName;
        }

        public void setAppPkgName(String appPkgName) {
            mAppPkgName = appPkgName;
        }

        public String getSdkVersion() {
            return mSdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            mSdkVersion = sdkVersion;
        }

        public OsInfo getOsInfo() {
            return mOsInfo;
        }

        public void setOsInfo(OsInfo osInfo) {
            mOsInfo = osInfo;
        }

        public NetworkInfo getNetworkInfo() {
            return mNetworkInfo;
        }

        public void setNetworkInfo(NetworkInfo networkInfo) {
            mNetworkInfo = networkInfo;
        }

        public static class OsInfo {
            @SerializedName("version")
            private String mOsVersion;

            public String getOsVersion() {
                return mOsVersion;
            }

            public void setOsVersion(String osVersion) {
                mOsVersion = osVersion;
            }

        }

        /**
         * Both codes stay strings exactly as copied from the model context; nothing here parses or
         * checks them.
         */
        public static class NetworkInfo {
            @SerializedName("mcc")
            private String mDeviceMcc;
            @SerializedName("mnc")
            private String mDeviceMnc;

            public String getDeviceMcc() {
                return mDeviceMcc;
            }

            public void setDeviceMcc(String deviceMcc) {
                mDeviceMcc = deviceMcc;
            }

            public String getDeviceMnc() {
                return mDeviceMnc;
            }

            public void setDeviceMnc(String deviceMnc) {
                mDeviceMnc = deviceMnc;
            }
        }
    }

}
