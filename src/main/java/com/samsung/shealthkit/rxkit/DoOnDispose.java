package com.samsung.shealthkit.rxkit;

import io.reactivex.disposables.Disposable;

/**
 * Wrapper class for disposable. Used to encapsulate doOnDispose event.
 */
public abstract class DoOnDispose implements Disposable {

    private boolean mIsDisposed = false;

    @Override
    public void dispose() {
        // onDispose runs before the flag is set, so isDisposed() still returns false inside it.
        // Repeat calls run it again.
        onDispose();
        mIsDisposed = true;
    }


    /**
     * Provide your implementation to be executed on disposable dispose event.
     */
    public abstract void onDispose();


    @Override
    public boolean isDisposed() {
        return mIsDisposed;
    }
}
