/*
 * Formats a caller's stack frame into location text, and the policy decides whether the class name
 * and the method name are shown.
 */
package com.samsung.heartwiseVcr.utils.logger.logbuilder;

import com.samsung.heartwiseVcr.utils.logger.policy.LoggingPolicy;

public class ClassBasedLogInfoBuilder implements LogInfoBuilder {
    private LoggingPolicy loggingPolicy;

    public ClassBasedLogInfoBuilder(LoggingPolicy loggingPolicy) {
        this.loggingPolicy = loggingPolicy;
    }

    @Override
    public String buildLogInformation(StackTraceElement stackTraceElement) {
        return getLogContent(stackTraceElement);
    }

    private String getLogContent(StackTraceElement stackTraceElement) {
        String logMessage = loggingPolicy.isCallingClassNameAllowed() ? getLastClassName(stackTraceElement) : "";
        String logMethodName = loggingPolicy.isMethodNameAllowed() ? stackTraceElement.getMethodName() : "";
        return logMessage + " on Method:: " + logMethodName + " on Line:: " + stackTraceElement.getLineNumber();
    }

    private String getLastClassName(StackTraceElement stackTraceElement) {
        String fullClassName = stackTraceElement.getClassName();
        String lastClassName = "";
        int lastDotIndex = fullClassName.lastIndexOf('.');
        // A class name with no dot yields an empty name.
        if (lastDotIndex >= 0) {
            lastClassName = fullClassName.substring(lastDotIndex + 1);
        }
        return lastClassName;
    }
}
