/*
 * Turns the caller's stack frame into the location text of a log record.
 */
package com.samsung.heartwiseVcr.utils.logger.logbuilder;

public interface LogInfoBuilder {
    public String buildLogInformation(StackTraceElement stackTraceElement);
}
