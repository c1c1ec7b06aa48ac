/*
 * Common contract for the console and file loggers: call initiate before printLog is used for each
 * entry.
 */
package com.samsung.heartwiseVcr.utils.logger.logger;

import com.samsung.heartwiseVcr.utils.logger.LogContent;

public interface LoggerInterface {
    void initiate();

    void printLog(LogContent logContent);
}
