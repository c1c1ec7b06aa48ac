/*
 * Debug hooks for Stetho setup and for adding an interceptor to an HTTP client builder; both
 * bodies are empty.
 */
package com.samsung.heartwiseVcr;

import android.content.Context;

import okhttp3.OkHttpClient;

public class DebugOnly {
    public static void initStetho(Context mainContext) {}

    public static void addStethoInterceptor(OkHttpClient.Builder builder) {}
}
