/*
 * Decides per log type whether console and file output happen, which caller details are allowed,
 * and which file settings apply.
 */
package com.samsung.heartwiseVcr.utils.logger.policy;

import com.samsung.heartwiseVcr.utils.logger.LogType;

public interface LoggingPolicy {
    boolean isCallingClassNameAllowed();
    boolean isMethodNameAllowed();
    boolean isConsoleLoggingEnabled(LogType logType);
    boolean isFileLoggingEnabled(LogType logType);
    String getDefaultTag();
    FileLoggingPolicy getFileLogPolicy();
}
