/*
 * Lazily creates one shared instance holding two single-thread executors, for GATT client and host
 * observer work, exposed as RxJava Schedulers.
 */
package com.samsung.shealthkit.util;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static ThreadUtil sInstance;

    private Executor mGattClientExecutor;
    private Executor mHostObserverExecutor;

    public static synchronized ThreadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadUtil();
        }
        return sInstance;

    }

    private ThreadUtil() {
        mGattClientExecutor = Executors.newSingleThreadExecutor();
        mHostObserverExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Each call wraps the same executor in a new Scheduler, so everything submitted through them
     * runs on one thread in order.
     */
    public Scheduler getGattClientScheduler() {
        return Schedulers.from(mGattClientExecutor);
    }

    public Scheduler getHostObserverScheduler() {
        return Schedulers.from(mHostObserverExecutor);
    }
}
