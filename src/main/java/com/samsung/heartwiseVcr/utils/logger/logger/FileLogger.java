/*
 * Sends log entries to rolling files through SLF4J, backed by Logback. initiate must run first: it
 * fetches the "File-Logger" logger, resets the Logback context and attaches a size- and time-based
 * rolling file appender to the root logger. That appender is built from the policy's
 * FileLoggingPolicy. printLog then filters each entry through LoggingPolicy and forwards the text
 * at the matching level, and the named logger's events reach the root appender by inheritance.
 */
package com.samsung.heartwiseVcr.utils.logger.logger;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;

import com.samsung.heartwiseVcr.utils.logger.LogContent;
import com.samsung.heartwiseVcr.utils.logger.policy.FileLoggingPolicy;
import com.samsung.heartwiseVcr.utils.logger.policy.LoggingPolicy;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLogger implements LoggerInterface {
    /**
     * Null until initiate runs, and printLog dereferences it for every entry that passes the
     * policy.
     */
    private Logger slf4jLogger;
    private LoggingPolicy loggingPolicy;

    public FileLogger(LoggingPolicy loggingPolicy) {
        this.loggingPolicy = loggingPolicy;
    }

    @Override
    public void initiate() {
        slf4jLogger = LoggerFactory.getLogger("File-Logger");
        LoggerContext context = ((LoggerContext) LoggerFactory.getILoggerFactory());
        // Stopping the Logback context resets it, which clears appenders left from any earlier
        // configuration before the new one is added.
        context.stop();

        RollingFileAppender<ILoggingEvent> appender = getFileAppender(loggingPolicy.getFileLogPolicy(), context);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).addAppender(appender);
    }

    @Override
    public void printLog(LogContent logContent) {
        if (!loggingPolicy.isFileLoggingEnabled(logContent.type)) {
            return;
        }

        // Unlike console output, the tag is written into the text itself, e.g. "Net - connect -
        // timeout".
        String loggedText = logContent.tag + " - " + logContent.info + " - " + logContent.message;

        switch (logContent.type) {
            case DEBUG:
                slf4jLogger.debug(loggedText);
                break;
            case INFO:
                slf4jLogger.info(loggedText);
                break;
            case WARNING:
                slf4jLogger.warn(loggedText);
                break;
            case ERROR:
                slf4jLogger.error(loggedText);
        }
    }

    private RollingFileAppender<ILoggingEvent> getFileAppender(FileLoggingPolicy policy, LoggerContext context) {
        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(context);

        SizeAndTimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new SizeAndTimeBasedRollingPolicy<>();
        rollingPolicy.setContext(context);
        String fileName = policy.getFileLocation() + "/" + policy.getFileName();
        // With the default policy the full pattern becomes "<filesDir>/hw-%d{dd-MM-yyyy,<zone
        // id>}-%i.log". This gives one file per day in the default zone, and %i counts up when a
        // day's file passes the maximum size.
        String pattern = "-%d{dd-MM-yyyy," + TimeZone.getDefault().getID() + "}-%i.log";
        String filePattern = fileName + pattern;
        rollingPolicy.setFileNamePattern(filePattern);
        rollingPolicy.setMaxHistory(policy.getMaxHistory());
        rollingPolicy.setMaxFileSize(policy.getMaxFileSize());
        rollingPolicy.setTotalSizeCap(policy.getTotalLogFileSize());
        // The rolling policy needs its parent appender and must be started before the appender
        // starts. The appender sets no file of its own, so its active file name comes from this
        // pattern.
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{HH:mm:ss.SSS," + TimeZone.getDefault().getID() + "} [%thread] %level - %msg%n");
        encoder.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        return rollingFileAppender;
    }
}
