/*
 * React Native module, registered as TimeAndroid, that gives JavaScript the device time zone and
 * the current time in epoch milliseconds. getConstants captures both values once, when the
 * constants are read. getTimestamp and getTimezone return fresh values through promises, each as a
 * map with a single key.
 */
package com.samsung.heartwiseVcr.modules.TimeManager;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TimeManager extends ReactContextBaseJavaModule {
    private static final String ANDROID_TIME_ERROR = "ANDROID_TIME_ERROR";

    public TimeManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("timezone", TimeUtil.getTimezoneId());
        // Epoch milliseconds sent as a decimal string. This value is fixed when the constants are
        // read and grows stale afterwards, unlike getTimestamp.
        constants.put("timestamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
        return constants;
    }

    @Override
    public String getName() {
        return "TimeAndroid";
    }

    @ReactMethod
    public void getTimestamp(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            map.putString("timestamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
            promise.resolve(map);
        } catch (Exception e) {
            // Any failure rejects with the shared ANDROID_TIME_ERROR code and carries the
            // exception.
            promise.reject(ANDROID_TIME_ERROR, e);
        }
    }

    @ReactMethod
    public void getTimezone(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            // Reads the default time zone at call time, so a zone change after the constants were
            // read shows up here.
            map.putString("timezone", TimeZone.getDefault().getID());
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(ANDROID_TIME_ERROR, e);
        }
    }

}
