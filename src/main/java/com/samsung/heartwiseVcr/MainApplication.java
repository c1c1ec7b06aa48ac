/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * gives the framework the React host. On creation it sets up the default logger before starting
 * the native side.
 */
package com.samsung.heartwiseVcr;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.samsung.heartwiseVcr.utils.logger.LoggerInitializer;

public class MainApplication extends Application implements ReactApplication {
    private static Context sAppContext;

    private final ReactNativeHost mReactNativeHost = new HeartWiseHost(this);

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so the logger setup and the native start that follow can already
        // reach getAppContext. It returns null until onCreate has run.
        sAppContext = getApplicationContext();
        LoggerInitializer.initializeDefaultLogger(this);
        new HeartWiseNative().run(this);
    }
}
