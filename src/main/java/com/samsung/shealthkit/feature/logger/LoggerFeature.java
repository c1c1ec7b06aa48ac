/*
 * Identifies the logger as SHealthKitFeature.LOGGER for the Feature system, and defines the config
 * map keys for the file logging and Crashlytics logging flags.
 */
package com.samsung.shealthkit.feature.logger;

import com.samsung.shealthkit.feature.Feature;

import java.util.Map;

/**
 * Logger feature gating.
 */
public class LoggerFeature extends Feature {

    /**
     * Key for the file logging flag
     */
    public static final String CONFIG_FILE_LOGGING = "CONFIG_FILE_LOGGING";
    /**
     * Config map key for the Crashlytics logging flag, read from the same map as
     * CONFIG_FILE_LOGGING.
     */
    public static final String CONFIG_CRASHLYTICS_LOGGING = "CONFIG_CRASHLYTICS_LOGGING";

    public LoggerFeature() {}

    /**
     * The map is passed to Feature, which holds the flag values under the keys above.
     */
    public LoggerFeature(Map<String, Object> config) {
        super(config);
    }

    @Override
    public SHealthKitFeature getFeature() {
        return SHealthKitFeature.LOGGER;
    }
}
