/*
 * React Native bridge module, registered as NativeTools, that lets JavaScript request the
 * phone-state permission, read the Android ID, and read or store the chosen language through
 * SettingsStorage. Constants are handed over through getConstants, including the text JavaScript
 * can show when no identifier is available. getDeviceIdentifier answers through a promise.
 * getPersistedLanguageSetting returns its value synchronously, and the two other bridge methods
 * return nothing.
 */
package com.samsung.heartwiseVcr.modules.NativeTools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class NativeTools extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;
    /**
     * Request code sent with the permission request so that the result callback can be matched to
     * it.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;

    private static final String DEFAULT_IDENTIFIER_STRING = "Device identifier is not available at this time";

    public NativeTools(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Constants are read by the JavaScript side when the module is loaded, so these values are
        // fixed for the module's lifetime.
        constants.put("methods", "get");
        constants.put("defaultIdentifierValue", DEFAULT_IDENTIFIER_STRING);
        return constants;
    }

    @Override
    public String getName() {
        return "NativeTools";
    }

    @ReactMethod
    public void requestDeviceIdentifierPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.READ_PHONE_STATE);
        Logger.info("Permission is " + permissionCheck);
        // With no current activity there is nothing to ask from, and nothing is requested.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && this.getCurrentActivity() != null) {
            ActivityCompat.requestPermissions(this.getCurrentActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        }
    }

    @ReactMethod
    public void getDeviceIdentifier(Promise promise){
                try{
                    // The ID is resolved as a plain string. On IllegalViewOperationException the
                    // promise is rejected with the default text as its error code.
                    @SuppressLint("HardwareIds") String androidID = Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    Logger.debug("Android ID " + androidID);
                    promise.resolve(androidID);
                } catch (IllegalViewOperationException e) {
                    promise.reject(DEFAULT_IDENTIFIER_STRING);
                    Logger.error("get ANDROID_ID", e);
            }

    }

    /**
     * Runs on the JavaScript thread and blocks it until storage returns, so the caller gets the
     * value directly instead of a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPersistedLanguageSetting() {
        return SettingsStorage.getString(reactContext.getApplicationContext(), SettingsStorage.Keys.LANGUAGE_SETTING);
    }

    @ReactMethod
    public void persistLanguageSetting(String languageCode) {
        // Stores the code exactly as given. Null or empty input is not checked here.
        SettingsStorage.saveString(reactContext.getApplicationContext(), SettingsStorage.Keys.LANGUAGE_SETTING, languageCode);
    }
}
