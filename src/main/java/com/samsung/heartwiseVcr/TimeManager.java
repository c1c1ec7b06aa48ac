/*
 * React Native native module that gives JavaScript, under the name "TimeAndroid", the device's
 * default time zone ID and the current time in epoch milliseconds. getConstants captures both
 * values once, while getTimestamp and getTimezone read them again on each call and resolve a
 * promise with a one-key map.
 */
package com.samsung.heartwiseVcr;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TimeManager extends ReactContextBaseJavaModule {

    /**
     * Error code shared by both promise methods, so JavaScript can match failures from this
     * module.
     */
    private static final String ANDROID_TIME_ERROR = "ANDROID_TIME_ERROR";


    public TimeManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, not by the class name.
        return "TimeAndroid";
    }

    @Override
    public Map<String, Object> getConstants() {

        Map<String,Object> constants = new HashMap<>();
        // Read when getConstants runs, so later zone changes show up only through getTimezone.
        constants.put("timezone", TimeZone.getDefault().getID());
        Calendar calendar = Calendar.getInstance();
        long timeStamp = calendar.getTimeInMillis();
        // Sent as decimal text, so 1700000000000 arrives as "1700000000000".
        constants.put("timestamp", Long.toString(timeStamp));
        return constants;

    }

    @ReactMethod
    public void getTimestamp(Promise promise) {
        try {
            WritableMap params = Arguments.createMap();

            Calendar calendar = Calendar.getInstance();
            long timeStamp = calendar.getTimeInMillis();

            params.putString("timestamp", Long.toString(timeStamp));

            // Resolves with a map holding the single key "timestamp", not a bare string.
            promise.resolve(params);
        } catch(Exception e) {
            promise.reject(ANDROID_TIME_ERROR, e);
        }
    }

    @ReactMethod
    public void getTimezone(Promise promise) {

        try {
            WritableMap params = Arguments.createMap();

            // Zone ID such as "Europe/Berlin", not an offset.
            params.putString("timezone", TimeZone.getDefault().getID());

            promise.resolve(params);
        } catch(Exception e) {
            promise.reject(ANDROID_TIME_ERROR, e);
        }
    }
}
