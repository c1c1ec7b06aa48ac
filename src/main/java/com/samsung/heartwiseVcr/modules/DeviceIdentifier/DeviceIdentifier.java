/*
 * Exposes the device's Android ID to React Native JavaScript as a native module, together with
 * constants naming its method and the fallback message. requestPermission asks the user for
 * READ_PHONE_STATE when it is not yet granted. get reads the ID from secure settings and resolves
 * the promise with it, rejecting with the fallback message when the caught exception occurs.
 */
package com.samsung.heartwiseVcr.modules.DeviceIdentifier;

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
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdentifier extends ReactContextBaseJavaModule {

    /**
     * Request code sent with the permission request so its result can be told apart from other
     * requests.
     */
    private final int REQUEST_READ_PHONE_STATE = 1;
    private ReactApplicationContext reactContext;
    /**
     * Shared with JavaScript through getConstants and also used as the rejection code in get.
     */
    private final String DEFAULT_IDENTIFIER_STRING = "Device identifier is not available at this time";

    public DeviceIdentifier(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

@Override
public String getName() {
    // JavaScript finds this module under this name in NativeModules.
    return "DeviceIdentifier";
}


@Nullable
@Override
public Map<String, Object> getConstants() {
    // Read once by JavaScript; "methods" holds the single string "get", not a list.
    final Map<String, Object> constants = new HashMap<>();
    constants.put("methods", "get");
    constants.put("defaultIdentifierValue", DEFAULT_IDENTIFIER_STRING);
    return constants;
}

    @ReactMethod
    public void requestPermission() {

        int permission = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.READ_PHONE_STATE);
        System.out.println("Permission is " + permission);
        // Any result other than PERMISSION_GRANTED asks the user through the system dialog.
        if(permission != PackageManager.PERMISSION_GRANTED){
            // The dialog answer arrives later, so this method returns nothing and the caller
            // cannot await it.
            ActivityCompat.requestPermissions(this.getCurrentActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }

    }

 @ReactMethod
 public void get(Promise promise) {
     try {
         @SuppressLint("MissingPermission") String androidId = Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID);
         Logger.debug("Android ID " + androidId);

         promise.resolve(androidId);
         } catch (IllegalViewOperationException e) {
            // Only IllegalViewOperationException is caught; any other exception escapes without
            // settling the promise.
            promise.reject(DEFAULT_IDENTIFIER_STRING);
            Logger.error("get ANDROID_ID", e);
       }
 }

}
