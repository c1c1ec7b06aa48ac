/*
 * React Native module that lets JavaScript open the device's main settings screen; its single
 * bridge method builds a settings intent and starts it from the application context.
 */
package com.samsung.heartwiseVcr.modules.SystemSetting;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module that opens the system settings screen.
 */
public class OpenSystemSetting extends ReactContextBaseJavaModule {

    public OpenSystemSetting(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "OpenSystemSetting";
    }

    @ReactMethod
    public void openSystemSetting() {
        Intent intent = new Intent();
        // Android requires the new-task flag when an activity is started from a context that is
        // not an activity, as here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_SETTINGS);
        getReactApplicationContext().startActivity(intent);
    }
}
