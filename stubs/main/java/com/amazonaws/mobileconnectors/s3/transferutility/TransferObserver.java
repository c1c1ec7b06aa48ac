// Stand-in for the AWS Mobile SDK's TransferObserver: hands the outcome of one transfer to its listener on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;

public class TransferObserver {

    private final int mId;

    private final TransferState mState;

    private final Exception mError;

    private final Handler mHandler;

    /**
     * The transfer has already ended with the given state; error is set when it FAILED.
     */
    TransferObserver(int id, TransferState state, Exception error, Handler handler) {
        mId = id;
        mState = state;
        mError = error;
        mHandler = handler;
    }

    public int getId() {
        return mId;
    }

    /**
     * The outcome reaches the listener on the main looper, as the SDK delivers its updates: a
     * failure as onError, then onStateChanged(FAILED); a success as onStateChanged(COMPLETED).
     */
    public void setTransferListener(TransferListener listener) {
        mHandler.post(() -> {
            if (mError != null) {
                listener.onError(mId, mError);
            }
            listener.onStateChanged(mId, mState);
        });
    }
}
