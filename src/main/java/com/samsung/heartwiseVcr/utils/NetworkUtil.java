/*
 * Network helpers for the bearer header, a connectivity check and mapping a Throwable to an HTTP
 * code. The connectivity check asks ConnectivityManager through the application context.
 * getHttpCode returns -1 for an unknown host and the status for a Retrofit HttpException, logging
 * that error body as a side effect. It returns 0 for anything else.
 */
package com.samsung.heartwiseVcr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.io.IOException;
import java.net.UnknownHostException;

import retrofit2.HttpException;
import retrofit2.Response;

public class NetworkUtil {

    /**
     * Sentinel returned by getHttpCode when the host cannot be resolved.
     */
    public static int NO_INTERNET = -1;

    public static String getAuthorizationHeader(String authToken) {
        // Example: token abc gives "Bearer abc".
        return "Bearer " + authToken;
    }

    public static boolean isInternetOn() {
        Context appContext = MainApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Requires an active network that reports itself connected. No active network means
        // offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static int getHttpCode(Throwable error) {
        // Stays 0 for any other Throwable, such as a timeout.
        int httpCode = 0;

        if (error instanceof UnknownHostException) {
            httpCode = NO_INTERNET;
        } else if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            httpCode = httpException.code();

            // Reading the error body consumes it, since an OkHttp body can be read only once.
            // Later readers of the same response get nothing.
            logErrorBody(httpException);
        }

        return httpCode;
    }

    public static void logErrorBody(HttpException httpException) {
        Response response = httpException.response();
        // Skips the log when there is no response or no error body. An empty body is read but not
        // logged.
        if (response != null && response.errorBody() != null) {
            try {
                String errorBody = response.errorBody().string();

                if (!TextUtils.isEmpty(errorBody)) {
                    Logger.error("logErrorBody HttpException " + httpException.code() + " has body '" + errorBody + "'");
                }
            } catch (IOException e) {
                Logger.error("logErrorBody encountered errorBody().string() exception", e);
            }

        }
    }

}
