package com.samsung.heartwiseVcr.data.model;

import io.reactivex.disposables.Disposable;

/**
 * Deprecated
 * This class should not be used.
 * Please implement your own logic instead..
 */
@Deprecated
public abstract class DoOnDispose implements Disposable {

    private boolean mIsDisposed = false;

    public abstract void onDispose();

    @Override
    public void dispose() {
        // onDispose runs again on every dispose call; if it throws, isDisposed stays false.
        onDispose();
        mIsDisposed = true;
    }

    @Override
    public boolean isDisposed() {
        return mIsDisposed;
    }

}
