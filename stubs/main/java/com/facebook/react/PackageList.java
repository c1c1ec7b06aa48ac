// Stand-in for React Native's generated autolinking PackageList: no autolinked packages here.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    /**
     * A new mutable list on every call, so callers may append their own packages.
     */
    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
