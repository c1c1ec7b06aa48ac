/*
 * Keeps app settings in one private SharedPreferences file, with static helpers to save and read
 * booleans, ints, longs, strings and Gson-serialized objects under the Keys constants. The
 * preferences and the Gson instance are created together on the first call and cached in static
 * fields, so the Context passed later is ignored. Writes use apply(), which updates memory at once
 * and writes to disk in the background. Reads of absent keys return defaults: false, 0, an empty
 * string, or null for objects.
 */
package com.samsung.heartwiseVcr.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class SettingsStorage {
    /**
     * Set by the first getSharedPreferences call and reused afterwards.
     */
    private static SharedPreferences mSettingsPreferences;
    public static final String SETTINGS_SHARED_PREFS = "SETTINGS_SHARED_PREFS";
    private static Gson sGson;

    public static class Keys {

        public static final String PASSKEY = "Keys_PASSKEY";
        public static final String PASSPHRASE = "Keys_PASSPHRASE";
        public static final String IS_PAIRED = "Keys_IS_PAIRED";
        public static final String WEARABLE_UPGRADE_DOWNLOAD_SOURCE = "Keys_WEARABLE_UPGRADE_DOWNLOAD_SOURCE";
        public static final String BT_CONNECTION_RECOVERY = "Keys_BT_CONNECTION_RECOVERY";
        public static final String LANGUAGE_SETTING = "Keys_LANGUAGE_SETTING";
        public static final String SHOULD_SEND_DUMMY_WEARABLE = "Keys_SHOULD_SEND_DUMMY_WEARABLE";
        public static final String SHOULD_FILTER_WEARABLE_UPGRADE = "Keys_SHOULD_FILTER_WEARABLE_UPGRADE";
        public static final String LAST_STEP_RECORD_DAY = "Keys_LAST_STEP_RECORD_DAY";
        public static final String DISENROLLMENT_CODE = "Keys_DISENROLLMENT_CODE";
        public static final String DEVICE_ID = "Keys_DEVICE_ID";
        public static final String INTERNET_ACCESS_STATUS = "Keys_INTERNET_ACCESS_STATUS";
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (null == mSettingsPreferences) {
            mSettingsPreferences = context.getSharedPreferences(SETTINGS_SHARED_PREFS, Context.MODE_PRIVATE);
            // saveObject and getObject use sGson only after calling getSharedPreferences, which
            // guarantees it has been created.
            sGson = new Gson();
        }

        return mSettingsPreferences;
    }

    public static void saveBoolean(Context context, String key, boolean setting) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.putBoolean(key, setting);
        // apply() reports no disk failure; a read right after this call already sees the new
        // value.
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key and a stored false both read as false.
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void saveInt(Context context, String key, int setting) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.putInt(key, setting);
        editor.apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key and a stored 0 both read as 0.
        return getSharedPreferences(context).getInt(key, 0);
    }

    public static void saveLong(Context context, String key, long setting) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.putLong(key, setting);
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0);
    }

    public static void saveString(Context context, String key, String setting) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.putString(key, setting);
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void saveObject(Context context, String key, Object setting) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        // Stored as a JSON string, so getObject must be called with a class that matches this
        // JSON.
        editor.putString(key, sGson.toJson(setting));
        editor.apply();
    }

    public static <T> T getObject(Class<T> settingClass, Context context, String key) {
        String objectAsJson = getSharedPreferences(context).getString(key, "");

        // A missing key, or a value saved as an empty string, returns null without calling Gson.
        if (TextUtils.isEmpty(objectAsJson)) {
            return null;
        }

        // Gson throws if the stored JSON does not fit settingClass.
        return sGson.fromJson(objectAsJson, settingClass);
    }

    public static void delete(Context context, String key) {
       SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        // After removal, the getters return their defaults for this key.
        editor.remove(key);
        editor.apply();
    }
}
