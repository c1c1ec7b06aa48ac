/*
 * Supplies fixed file-logging settings: files are based on the name "hw" in the app's internal
 * files directory, kept for 28 days, with each file capped at 10 MB and all of them together at
 * 100 MB.
 */
package com.samsung.heartwiseVcr.utils.logger.policy;

import android.content.Context;

import ch.qos.logback.core.util.FileSize;

class DefaultFileLoggingPolicy implements FileLoggingPolicy {
    private static final String DEFAULT_LOG_FILE_NAME = "hw";
    private static final String DEFAULT_FILE_EXTENSION = ".log";
    /**
     * Passed to the rolling policy as its max history, which counts days because the file pattern
     * rolls daily.
     */
    private static int MAX_HISTORY_IN_DAYS = 28;
    private static long MAX_LOG_FILE_SIZE_RELEASE = 10 * FileSize.MB_COEFFICIENT;
    private static long MAX_LOG_FILE_SIZE_DEBUG = 50 * FileSize.MB_COEFFICIENT;
    private static long TOTAL_LOG_FLIE_SIZE = 100 * FileSize.MB_COEFFICIENT;
    private Context context;

    DefaultFileLoggingPolicy(Context context) {
        this.context = context;
    }

    @Override
    public String getFileLocation() {
        // String.valueOf turns the File from getFilesDir into its path string, which FileLogger
        // puts in front of the file name.
        return String.valueOf(context.getFilesDir());
    }

    @Override
    public String getFileName() {
        return DEFAULT_LOG_FILE_NAME;
    }

    @Override
    public String getFileExtension() {
        return DEFAULT_FILE_EXTENSION;
    }

    @Override
    public int getMaxHistory() {
        return MAX_HISTORY_IN_DAYS;
    }

    @Override
    public FileSize getMaxFileSize() {
        return new FileSize(MAX_LOG_FILE_SIZE_RELEASE);
    }

    @Override
    public FileSize getTotalLogFileSize() {
        return new FileSize(TOTAL_LOG_FLIE_SIZE);
    }
}
