/*
 * Acts as a static front end that stamps each message with its caller's tag and location and with
 * the current thread, then hands it to every registered output. initialize stores the info
 * builder, tag builder and output set together. Until it runs, logging drops messages silently,
 * although the one-argument warning and error still send analytics events. Every public method
 * funnels into logging, which finds the caller from the current stack.
 */
package com.samsung.heartwiseVcr.utils.logger;

import android.util.Log;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.logger.logbuilder.ClassBasedLogInfoBuilder;
import com.samsung.heartwiseVcr.utils.logger.logbuilder.LogInfoBuilder;
import com.samsung.heartwiseVcr.utils.logger.logbuilder.LogTagBuilder;
import com.samsung.heartwiseVcr.utils.logger.logger.LoggerInterface;

import java.util.Set;

public class Logger {
    private static LogInfoBuilder logInfoBuilder;
    private static LogTagBuilder logTagBuilder;
    private static Set<LoggerInterface> loggerInterfaces;

    protected static void initialize(ClassBasedLogInfoBuilder logInfoBuilder, LogTagBuilder logTagBuilder, Set<LoggerInterface> loggerInterfaces) {
        Logger.logInfoBuilder = logInfoBuilder;
        Logger.logTagBuilder = logTagBuilder;
        Logger.loggerInterfaces = loggerInterfaces;
    }

    public static void check() {
        logging(LogType.DEBUG, "check");
    }

    public static void info(String message) {
        logging(LogType.INFO, message);
    }

    public static void debug(String message) {
        logging(LogType.DEBUG, message);
    }

    public static void debug(String message, Throwable e) {
        // The stack trace of e follows the message on its own lines.
        logging(LogType.DEBUG, message + "\n" + Log.getStackTraceString(e));
    }

    public static void infoVars(String message, Object... vars) {
        // Vars alternate name and value: infoVars("send", "chunk", 2, "size", 488) logs "send
        // chunk=[2] size=[488]".
        info(varString(message, vars));
    }

    /**
     * warning(String) and error(String) also send the message as an analytics event.
     */
    public static void warning(String message) {
        logging(LogType.WARNING, message);
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_LOGGER_WARNING,
                "LoggerWarning",
                message);
    }

    public static void warning(String message, Throwable e) {
        // Unlike warning(String), the Throwable overloads only log and send no analytics event.
        logging(LogType.WARNING, message + "\n" + Log.getStackTraceString(e));
    }

    public static void error(String message) {
        logging(LogType.ERROR, message);
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_LOGGER_ERROR,
                "LoggerError",
                message);
    }

    public static void error(Throwable e) {
        logging(LogType.ERROR, Log.getStackTraceString(e));
    }

    public static void error(String message, Throwable e) {
        logging(LogType.ERROR, message + "\n" + Log.getStackTraceString(e));
    }

    private static void logging(LogType type, String message) {
        // Checking only the output set works because initialize sets both builders at the same
        // time.
        if (loggerInterfaces == null) {
            return;
        }
        StackTraceElement caller = getCaller();
        // The tag comes from the caller's class name and the info from its whole frame, and the
        // thread suffix is added to every message.
        LogContent logContent = new LogContent(type,
                logTagBuilder.buildTag(caller.getClassName()),
                logInfoBuilder.buildLogInformation(caller),
                message + " " + getThreadInfo());
        for (LoggerInterface loggerInterface : loggerInterfaces) {
            loggerInterface.printLog(logContent);
        }
    }

    /**
     * The first stack frame outside this class is the one that asked for the log.
     */
    private static StackTraceElement getCaller() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 1; i < stackTrace.length; i++) {
            if (!stackTrace[i].getClassName().equals(Logger.class.getName())) {
                return stackTrace[i];
            }
        }
        // If every frame after the first belongs to Logger, the last frame is used as the caller.
        return stackTrace[stackTrace.length - 1];
    }

    private static String varString(String message, Object... vars) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(message);
        // An odd count can't be split into name and value pairs, so the message is returned
        // without any vars.
        if (vars.length % 2 != 0) return message;
        for (int i = 0; i < vars.length; i += 2) {
            stringBuilder.append(" ");
            stringBuilder.append(vars[i]);
            stringBuilder.append("=");
            stringBuilder.append("[");
            stringBuilder.append(vars[i + 1]);
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    private static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        // A thread named worker with id 7 gives [worker:7].
        return "[" + thread.getName() + ":" + thread.getId() + "]";
    }
}
