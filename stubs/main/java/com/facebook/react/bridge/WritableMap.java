// Stand-in for React Native's WritableMap: a map sent to the JavaScript side.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap {

    void putString(String key, @Nullable String value);
}
