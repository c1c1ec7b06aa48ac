// Stand-in for React Native's JavaOnlyMap: a WritableMap kept in Java, printed as JSON.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> mBackingMap = new LinkedHashMap<>();

    @Override
    public void putString(String key, @Nullable String value) {
        mBackingMap.put(key, value);
    }

    /**
     * The entries as JSON text in insertion order, e.g. {"timezone":"Europe\/Berlin"}.
     */
    @Override
    public String toString() {
        return new JSONObject(mBackingMap).toString();
    }
}
