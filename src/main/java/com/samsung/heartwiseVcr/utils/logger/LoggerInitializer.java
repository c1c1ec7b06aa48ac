/*
 * Builds the default logging setup from one policy made from the Android context: a class-based
 * info builder, a module-based tag builder seeded with the policy's default tag, and a console
 * output and a file output. Each output's initiate runs before Logger.initialize publishes the
 * set, so anything logged during initiate is dropped instead of reaching an output that is only
 * partly set up.
 */
package com.samsung.heartwiseVcr.utils.logger;

import android.content.Context;

import com.samsung.heartwiseVcr.utils.logger.logbuilder.ClassBasedLogInfoBuilder;
import com.samsung.heartwiseVcr.utils.logger.logbuilder.ModuleBasedLogTagBuilder;
import com.samsung.heartwiseVcr.utils.logger.logger.ConsoleLogger;
import com.samsung.heartwiseVcr.utils.logger.logger.FileLogger;
import com.samsung.heartwiseVcr.utils.logger.logger.LoggerInterface;
import com.samsung.heartwiseVcr.utils.logger.policy.DefaultLoggingPolicy;

import java.util.HashSet;
import java.util.Set;

public class LoggerInitializer {

    public static void initializeDefaultLogger(Context context) {
        DefaultLoggingPolicy defaultLoggingPolicy = new DefaultLoggingPolicy(context);
        ClassBasedLogInfoBuilder classBasedLogInfoBuilder = new ClassBasedLogInfoBuilder(defaultLoggingPolicy);
        ModuleBasedLogTagBuilder moduleBasedLogTagBuilder = new ModuleBasedLogTagBuilder(defaultLoggingPolicy.getDefaultTag());
        Set<LoggerInterface> loggerInterfaces = getDefaultLoggers(defaultLoggingPolicy);
        initiateLoggerInterfaces(loggerInterfaces);
        Logger.initialize(classBasedLogInfoBuilder, moduleBasedLogTagBuilder, loggerInterfaces);
    }

    private static void initiateLoggerInterfaces(Set<LoggerInterface> loggerInterfaces) {
        for (LoggerInterface loggerInterface : loggerInterfaces)
            loggerInterface.initiate();
    }

    private static Set<LoggerInterface> getDefaultLoggers(DefaultLoggingPolicy defaultLoggingPolicy) {
        // Because this is a HashSet, the order in which the two outputs print each record is
        // unspecified.
        Set<LoggerInterface> loggerInterfaces = new HashSet<>();

        loggerInterfaces.add(new ConsoleLogger(defaultLoggingPolicy));
        loggerInterfaces.add(new FileLogger(defaultLoggingPolicy));

        return loggerInterfaces;
    }

}
