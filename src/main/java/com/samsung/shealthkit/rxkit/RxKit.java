package com.samsung.shealthkit.rxkit;

import com.samsung.shealthkit.util.ThreadUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import timber.log.Timber;

/**
 * Wrapper methods used to help users with observing data.
 */
public class RxKit {

    /**
     * Utility for disposing a disposable.
     *
     * @param disposable Entity to be disposed.
     * @return {@code true} if entity has been successfully disposed, {@code false} otherwise.
     */
    public static boolean dispose(Disposable disposable) {
        // Returns false for a null or already disposed entity, so true means this call did the
        // disposing.
        if (disposable == null) {
            Timber.d("Cannot dispose null disposable");
            return false;
        }

        if (disposable.isDisposed()) {
            Timber.d("Disposable is already disposed");
            return false;
        }

        disposable.dispose();
        return true;
    }


    public static <T> Observable<T> getHostObservableFromPublisher(Subject<T> publisher) {
        // Delivered on the same host observer scheduler as the BluetoothObserver streams. hide()
        // stops callers from emitting into the publisher.
        return publisher.hide().observeOn(ThreadUtil.getInstance().getHostObserverScheduler());
    }

}
