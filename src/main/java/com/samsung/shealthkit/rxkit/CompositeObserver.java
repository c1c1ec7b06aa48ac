/*
 * Collects subscriptions so that a single clear() call ends them all. add optionally moves
 * delivery onto the scheduler given at construction, subscribes the consumer with a fallback error
 * handler that logs the stack trace, and keeps the resulting Disposable.
 */
package com.samsung.shealthkit.rxkit;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

/**
 * Wrapper observer used to easily dispose all observables.
 */
public class CompositeObserver {

    private CompositeDisposable mDisposables;
    private Scheduler mScheduler;


    public CompositeObserver(Scheduler observeScheduler) {
        this();
        mScheduler = observeScheduler;
    }


    public CompositeObserver() {
        mDisposables = new CompositeDisposable();
    }


    public <T> void add(Observable<T> observable, Consumer<T> onConsume) {

        // With the no-argument constructor mScheduler stays null, and items arrive on whichever
        // thread emits them.
        if (mScheduler != null) {
            observable = observable.observeOn(mScheduler);
        }

        Disposable disposable = observable.subscribe(onConsume, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // The error is only logged and not rethrown; after it the stream sends nothing
                // more to onConsume.
                Timber.e("Default error handler encountered throwable %s", Log.getStackTraceString(e));
            }
        });

        mDisposables.add(disposable);
    }


    public void clear() {
        // clear disposes every held subscription but leaves the composite usable, so add can still
        // be called afterwards.
        mDisposables.clear();
    }
}
