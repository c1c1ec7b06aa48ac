// Stand-in for the AWS Mobile SDK's AWSConfiguration: keeps the configuration JSON it is built from.
package com.amazonaws.mobile.config;

import org.json.JSONObject;

public class AWSConfiguration {

    private final JSONObject mJSONObject;

    public AWSConfiguration(JSONObject configuration) {
        mJSONObject = configuration;
    }
}
