// Stand-in for React Native's ReactNativeHost: holds the application and names the packages; no JS runtime.
package com.facebook.react;

import android.app.Application;

import androidx.annotation.Nullable;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected final Application getApplication() {
        return mApplication;
    }

    /**
     * The packages whose modules the JavaScript side reaches; the runner playing that side reads them here.
     */
    public List<ReactPackage> getReactPackages() {
        return getPackages();
    }

    protected abstract List<ReactPackage> getPackages();

    @Nullable
    protected abstract String getJSBundleFile();

    protected abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();
}
