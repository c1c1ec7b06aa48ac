/*
 * Base for one GATT request run through GattOperationHandler. The handler calls prepare, which
 * starts a five-second stuck timer, and then process, which cancels that timer. If the timer fires
 * first, the operation is flagged as stuck and failed, and the handler skips it. execute runs the
 * subclass's request; the handler later calls onComplete or onError, which forward to the
 * CompletableEmitter set through setEmitter.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.samsung.shealthkit.rxkit.RxKit;

import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public abstract class GattOperation {

    /**
     * Currently used Gatt object
     */
    protected BluetoothGatt mGatt;

    /**
     * Result {@link CompletableEmitter} to inform that operation has been completed.
     */
    private CompletableEmitter mResultEmitter;

    /**
     * Disposable for the timer that marks this operation as stuck.
     */
    private Disposable mPrepareDisposable;

    /**
     * Boolean indicating whether this operation is stuck (never processed from queue).
     */
    private volatile boolean mIsStuck;

    /*
     * Gatt operation types
     */
    public enum Type {
        /**
         * The handler accepts a GattOperationResult only when its type equals the type of the
         * operation at the head of the queue, so each subclass's type must match the type carried
         * by the result for its request.
         */
        ENABLE_SUBSCRIPTION,
        CHARACTERISTIC_WRITE,
        CHARACTERISTIC_READ,
        DESCRIPTOR_WRITE
    }

    public GattOperation(BluetoothGatt gatt) {
        this.mGatt = gatt;
        this.mIsStuck = false;
    }

    public abstract String asString();

    /**
     * Returns true only when the platform accepted the request. The subclasses here call onError
     * before returning false, so the caller need not report the failure again.
     */
    protected abstract boolean executeImpl();

    public abstract Type getType();

    /**
     * Without an emitter, onComplete and onError only log, so the emitter must be set before the
     * operation is handled.
     */
    public final void setEmitter(CompletableEmitter emitter) {
        this.mResultEmitter = emitter;
    }

    public final boolean execute() {
        Timber.d("executing operation " + asString());
        final boolean result = executeImpl();
        Timber.d("operation " + asString() + " didExecute = " + result);
        return result;
    }

    public final void onComplete() {
        Timber.d("GattOperation onComplete");
        if (mResultEmitter != null) {
            mResultEmitter.onComplete();
        } else {
            Timber.d("Trying to handle onComplete for operation -> " + asString() + " but result emitter is null");
        }
    }

    public final void onError(Throwable error) {
        Timber.e("GattOperation onError %s", Log.getStackTraceString(error));
        if (mResultEmitter != null) {
            // tryOnError does not pass the error to RxJava's global handler when the emitter is
            // already terminated or disposed, so a late stuck or cancel error is dropped quietly.
            mResultEmitter.tryOnError(error);
        } else {
            Timber.e("Trying to handle onError for operation -> " + asString() + " but result emitter is null");
        }
    }

    public final void prepare() {
        // The timer runs on RxJava's computation scheduler. If process is not called within five
        // seconds, onOperationStuck runs.
        this.mPrepareDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .subscribe(l -> onOperationStuck());
    }

    private void onOperationStuck() {
        Timber.e("Operation -> " + asString() + " is stuck!");
        // The flag is set before onError, so a later processGattOperation sees isStuck and skips
        // execution. The field is volatile because this code runs on the timer thread.
        mIsStuck = true;
        // if operation is stuck notify immediately
        onError(new SHealthKitErrors.OperationStuckException(this));
    }

    public final void process() {
        // If the timer has already fired, disposing it changes nothing and isStuck still reports
        // true.
        RxKit.dispose(mPrepareDisposable);
    }

    public final boolean isStuck() {
        return mIsStuck;
    }
}
