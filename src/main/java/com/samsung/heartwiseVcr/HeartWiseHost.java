/*
 * Configures the React Native host that the app runs on: it supplies the native packages, points
 * at a JavaScript bundle stored in the app's assets, names the entry module, and turns developer
 * support off. getPackages merges the autolinked package list with five app-specific packages.
 */
package com.samsung.heartwiseVcr;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.samsung.heartwiseVcr.modules.NativeTools.NativeToolsPackage;
import com.samsung.heartwiseVcr.modules.SystemSetting.OpenSystemSettingPackage;
import com.samsung.heartwiseVcr.modules.TimeManager.TimePackage;
import com.samsung.heartwiseVcr.modules.rtproxy.RTProxyPackage;
import com.zyu.ReactNativeWheelPickerPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class HeartWiseHost extends ReactNativeHost {
    private static final String JS_BUNDLE_FILE = "assets://hw.js";

    public HeartWiseHost(MainApplication application) {
        super(application);
    }

    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = Arrays.asList(new ReactPackage[] {
                new OpenSystemSettingPackage(),
                new ReactNativeWheelPickerPackage(),
                new TimePackage(),
                new NativeToolsPackage(),
                new RTProxyPackage()
                // add rn packages here
        });

        // Arrays.asList gives a fixed-size list, so the app packages are added into the list from
        // PackageList instead, and they end up after the autolinked ones.
        List<ReactPackage> allPackages = new PackageList(this).getPackages();
        allPackages.addAll(packages);
        return allPackages;
    }

    @Nullable
    @Override
    protected String getJSBundleFile() {
        return JS_BUNDLE_FILE;
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // With developer support off, the host loads the bundle file above rather than using the
        // development packager.
        return false;
    }
}
