/*
 * Lazily created singleton that forwards native events to JavaScript through React Native's device
 * event emitter. The emitter is obtained only in initialize, so send drops events until that call.
 * Each payload is serialized to JSON, or sent as null when absent.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class RTEventProxy {

    private static RTEventProxy sInstance;

    private DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter;

    public static RTEventProxy getInstance() {
        if (sInstance == null) {
            sInstance = new RTEventProxy();
        }
        return sInstance;
    }

    public void initialize(ReactApplicationContext reactContext) {
        mEventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    public void send(RTEvent event) {
        // Events sent before initialize are discarded, not queued.
        if (mEventEmitter != null) {
            Object payload = event.getPayload();
            String jsonEvent = payload != null ? JsonUtil.toJson(payload) : null;
            Logger.debug("sending event " + event.getName());
            mEventEmitter.emit(event.getName(), jsonEvent);
        }
    }
}
