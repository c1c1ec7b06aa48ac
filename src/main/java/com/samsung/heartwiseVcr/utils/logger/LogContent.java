/*
 * Holds one log record as Logger hands it to each output: severity, tag, location info, and a
 * message ending in thread details.
 */
package com.samsung.heartwiseVcr.utils.logger;

public class LogContent {

    public static final String LOG_CONTENT_DELIMITER = " - ";

    public LogType type;
    public String tag;
    public String info;
    public String message;

    public LogContent(LogType type, String tag, String info, String message) {
        this.type = type;
        this.tag = tag;
        this.info = info;
        this.message = message;
    }
}
