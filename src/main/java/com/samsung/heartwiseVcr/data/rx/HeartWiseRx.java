/*
 * Builds RxJava Observable, Single and Completable sources from an emitter callback, optionally
 * moving subscription onto a given scheduler. Each type has a two-argument factory that does the
 * work and a one-argument overload that passes a null scheduler.
 */
package com.samsung.heartwiseVcr.data.rx;

import io.reactivex.Completable;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

public class HeartWiseRx {

    public static <T> Observable<T> observable(ObservableOnSubscribe<T> source, Scheduler scheduler) {
        Observable<T> observable = Observable.create(source);
        // A null scheduler skips subscribeOn, so the source callback runs on whichever thread
        // subscribes.
        if (scheduler != null) {
            return observable.subscribeOn(scheduler);
        }
        return observable;
    }

    /**
     * Same as the two-argument form with no scheduler; the callback runs on the subscriber's
     * thread.
     */
    public static <T> Observable<T> observable(ObservableOnSubscribe<T> source) {
        return observable(source, null);
    }

    public static <T> Single<T> single(SingleOnSubscribe<T> source, Scheduler scheduler) {
        Single<T> single = Single.create(source);
        if (scheduler != null) {
            return single.subscribeOn(scheduler);
        }
        return single;
    }

    public static <T> Single<T> single(SingleOnSubscribe<T> source) {
        return single(source, null);
    }

    public static Completable completable(CompletableOnSubscribe source, Scheduler scheduler) {
        Completable completable = Completable.create(source);
        if (scheduler != null) {
            return completable.subscribeOn(scheduler);
        }
        return completable;
    }

    public static Completable completable(CompletableOnSubscribe source) {
        return completable(source, null);
    }
}
