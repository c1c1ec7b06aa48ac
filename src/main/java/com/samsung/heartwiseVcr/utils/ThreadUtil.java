/*
 * Each call wraps a new single-thread executor as an RxJava Scheduler, so work scheduled on it
 * runs one task at a time in submission order.
 */
package com.samsung.heartwiseVcr.utils;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtil {
    public static Scheduler getNewScheduler(){
        Executor executor = Executors.newSingleThreadExecutor();
        return Schedulers.from(executor);
    }
}
