// Stand-in for the AWS Mobile SDK's AWSMobileClient: sign-in (Cognito) is a service not rebuilt, so initialize keeps the configuration and answers at once.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {

    private static AWSMobileClient sInstance;

    private volatile AWSConfiguration mAwsConfiguration;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (sInstance == null) {
            sInstance = new AWSMobileClient();
        }
        return sInstance;
    }

    public void initialize(Context context, AWSConfiguration awsConfiguration, Callback<UserStateDetails> callback) {
        mAwsConfiguration = awsConfiguration;
        callback.onResult(new UserStateDetails());
    }

    /**
     * The configuration of the last initialize call.
     */
    public AWSConfiguration getConfiguration() {
        return mAwsConfiguration;
    }
}
