package com.samsung.heartwiseVcr.data.network;

import com.samsung.heartwiseVcr.MainApplication;

public class HttpConstants {
    /**
     * 400 is HTTP Bad Request and 200 is HTTP OK.
     */
    public static final int HTTP_ERROR_CODE = 400;
    public static final int HTTP_SUCCESS = 200;

    public static final String DATA_TYPE_PEDOMETER = "Pedometer";
    public static final String PEDOMETER_VERSION = "0.0.1";


    // Retry policy
    public static final int RETRY_COUNTS = 3;
    public static final int RETRY_DELAY = 6;
    /**
     * Path to the remote config file in the app's files directory
     */
    public static String getRemoteConfigFilePath(){
        // Built on each call from the application context's files directory, so that context must
        // exist before this is called.
        return MainApplication.getAppContext().getFilesDir() + "/remote_config.json";
    }
}
