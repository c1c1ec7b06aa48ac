/*
 * Severity levels carried by each LogContent record.
 */
package com.samsung.heartwiseVcr.utils.logger;

public enum LogType {
    ERROR,
    WARNING,
    INFO,
    DEBUG
}
