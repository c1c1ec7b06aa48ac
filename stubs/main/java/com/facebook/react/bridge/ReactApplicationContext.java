// Stand-in for React Native's ReactApplicationContext: the context modules get; events go to a listener set by whoever plays the JavaScript side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.function.BiConsumer;

public class ReactApplicationContext extends ContextWrapper {

    private volatile BiConsumer<String, Object> mEventListener;

    private volatile Activity mCurrentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter = (eventName, data) -> {
        BiConsumer<String, Object> listener = mEventListener;
        // With no JavaScript side listening, the event goes nowhere.
        if (listener != null) {
            listener.accept(eventName, data);
        }
    };

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Receives every event emitted through the RCTDeviceEventEmitter: the event name and its data.
     */
    public void setEventListener(@Nullable BiConsumer<String, Object> eventListener) {
        mEventListener = eventListener;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Only the RCTDeviceEventEmitter is served; it forwards to the event listener.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEventEmitter);
    }
}
