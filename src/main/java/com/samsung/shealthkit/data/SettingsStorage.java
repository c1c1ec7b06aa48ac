/*
 * Stores settings as key/value pairs in one private SharedPreferences file, with typed getters and
 * setters plus JSON object storage through Gson. Every public method first goes through
 * getSharedPreferences, which opens the file on first use and creates the Gson instance at that
 * same moment, so both static fields are set together. Writes use apply, so they are queued
 * asynchronously and not committed before the method returns.
 */
package com.samsung.shealthkit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class SettingsStorage {

    public static final String SETTINGS_SHARED_PREFS = "SETTINGS_SHARED_PREFS";

    /**
     * Cached for the life of the process and opened from the first Context passed in; later
     * contexts are ignored.
     */
    private static SharedPreferences mSettingsPreferences;
    private static Gson sGson;

    /**
     * Get the Shared Preference
     */
    private static SharedPreferences getSharedPreferences(Context context){
        if(mSettingsPreferences == null){
            mSettingsPreferences = context.getSharedPreferences(SETTINGS_SHARED_PREFS, Context.MODE_PRIVATE);
            // sGson is created only here, so saveObject and getObject work only because each calls
            // getSharedPreferences before touching sGson.
            sGson = new Gson();
        }

        return mSettingsPreferences;
    }

    /**
     * Persist a boolean
     */
    public static void saveBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * get a boolean
     */
    public static boolean getBoolean(Context context, String key){
        // A missing key reads as false, so an unsaved flag cannot be told apart from a saved
        // false.
        return getSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Persist an int
     */
    public static void saveInt(Context context, String key, int value){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * get an int
     */
    public static int getInt(Context context, String key){
        // A missing key reads as 0.
        return getSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Persist a string
     */
    public static void saveString(Context context, String key, String value){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Get a string
     */
    public static String getString(Context context, String key){
        // A missing key reads as the empty string, not null.
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * Persist an object
     */
    public static void saveObject(Context context, String key, Object object){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        String objectSerialized = sGson.toJson(object);
        editor.putString(key, objectSerialized);
        editor.apply();
    }

    /**
     * Get an object
     */
    public static <T> T getObject(Class<T> clazz, Context context, String key){
        T result;

        String stringObjfromPref = getSharedPreferences(context).getString(key, "");
        // An absent key and a stored empty string both give null without reaching Gson.
        if(TextUtils.isEmpty(stringObjfromPref)){
            result = null;
        } else{
            // Gson maps the JSON back onto clazz, so the type must match what saveObject
            // serialized under this key.
            result = sGson.fromJson(stringObjfromPref, clazz);
        }
        return result;
    }

    /**
     * Delete an item in the SharedPrefs
     */
    public static void delete(Context context, String key) {
        SharedPreferences.Editor pref = getSharedPreferences(context).edit();
        pref.remove(key);
        pref.apply();
    }

    public static class Keys{

        public static final String IS_PAIRED = "SHEALTHKIT_Keys_IS_PAIRED";
        public static final String PAIRED_DEVICE_ADDRESS = "SHEALTHKIT_Keys_PAIRED_DEVICE_ADDRESS";

    }
}
