// Stand-in for React Native's Promise: how a native method answers the JavaScript side.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {

    void resolve(@Nullable Object value);

    void reject(String message);

    void reject(String code, Throwable throwable);

    void reject(String code, WritableMap userInfo);
}
