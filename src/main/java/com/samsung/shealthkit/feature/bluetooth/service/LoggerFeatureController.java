package com.samsung.shealthkit.feature.bluetooth.service;

import android.content.Context;

import com.samsung.shealthkit.CrashlyticsTree;
import com.samsung.shealthkit.feature.Feature;
import com.samsung.shealthkit.feature.FeatureController;
import com.samsung.shealthkit.feature.logger.ConsoleLogTree;
import com.samsung.shealthkit.feature.logger.FileLogTree;
import com.samsung.shealthkit.feature.logger.LoggerFeature;

import timber.log.Timber;

/**
 * Plants Timber log trees once, at construction, based on the feature config.
 */
public class LoggerFeatureController extends FeatureController {

    public LoggerFeatureController(Feature feature, Context context) {
        super(feature, context);
        createLogger(context);
    }

    /**
     * Timber keeps every planted tree, so each call to this method plants another set and
     * duplicates log output.
     */
    public void createLogger(Context context) {

        String filesDir = String.valueOf(context.getFilesDir());

        // Always plant the console logger tree
        Timber.plant(new ConsoleLogTree());

        if (shouldWriteLogsToFile()) {
            // For example, the app files directory followed by "/shealthkit".
            final String logDirRoot = filesDir + getLogDirectoryPath();
            Timber.plant(new FileLogTree(logDirRoot));
        }

        if (shouldCrashlyticsLog()) {
            Timber.plant(new CrashlyticsTree());
        }
    }

    /**
     * Signals whether to write logs to file based on the feature config
     */
    private boolean shouldWriteLogsToFile() {
        Object config = getFeatureConfig(LoggerFeature.CONFIG_FILE_LOGGING);
        if (config == null) {
            return false;
        }
        // A missing entry means disabled. A value that is not a Boolean throws ClassCastException.
        return (Boolean) config;
    }

    /**
     * Signals whether to send logs to Crashlytics based on the feature config
     */
    private boolean shouldCrashlyticsLog() {
        Object config = getFeatureConfig(LoggerFeature.CONFIG_CRASHLYTICS_LOGGING);
        if (config == null) {
            return false;
        }
        return (Boolean) config;
    }

    /**
     * Returns the path of the internal directory that log files should be written to
     */
    private String getLogDirectoryPath() {
        return "/shealthkit";
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // The trees planted at construction go, so a controller created later does not log twice.
        Timber.uprootAll();
    }

    @Override
    public void onPermissionsUpdated() {

    }
}
