/*
 * Settings FileLogger reads to build its rolling appender: directory, base name, retention and
 * size limits.
 */
package com.samsung.heartwiseVcr.utils.logger.policy;

import ch.qos.logback.core.util.FileSize;

public interface FileLoggingPolicy {
    String getFileLocation();
    String getFileName();
    String getFileExtension();
    int getMaxHistory();
    FileSize getMaxFileSize();
    FileSize getTotalLogFileSize();
}
