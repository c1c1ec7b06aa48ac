// Stand-in for React Native's DeviceEventManagerModule: only its event emitter interface.
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;

public class DeviceEventManagerModule {

    /**
     * Sends an event to the JavaScript side; ReactApplicationContext.getJSModule hands one out.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, @Nullable Object data);
    }
}
