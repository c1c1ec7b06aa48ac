package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;
import com.samsung.shealthkit.rxkit.CompositeObserver;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.Queue;

import timber.log.Timber;

/**
 * Makes sure all Bluetooth GATT-related operations
 * are being performed sequentially.
 */

public class GattOperationHandler {

    /**
     * {@link Observable} of {@link GattOperationResult} used for notifying whether subsequent gatt
     * operations needs to be processed or not.
     */
    private final Observable<GattOperationResult> mGattOperationResultSource;

    /**
     * {@link PublishSubject} for handling new {@link GattOperation} that waits to be scheduled.
     */
    private final PublishSubject<GattOperation> mGattOperationPublisher;

    /**
     * Composite Observer with observables that was subscribed
     */
    private final CompositeObserver mCompositeObserver;

    /**
     * Gatt operations scheduling queue. Operations are executed one at a time,
     * the head of the queue being the currently executing one.
     */
    private final Queue<GattOperation> mOperationQueue;

    /**
     * Both streams are subscribed immediately. A result that arrives before any operation finds an
     * empty queue and is only logged.
     */
    public GattOperationHandler(final Observable<GattOperationResult> gattOperationResultSource,
                                final Scheduler observeOn) {
        this.mGattOperationResultSource = gattOperationResultSource;
        this.mOperationQueue = new LinkedList<>();
        this.mGattOperationPublisher = PublishSubject.create();
        this.mCompositeObserver = new CompositeObserver(observeOn);
        observeGattOperations();
    }

    /**
     * @return Operation queue
     */
    public Queue<GattOperation> getOperationQueue() {
        return mOperationQueue;
    }

    public void handle(GattOperation operation) {
        Timber.d("handle -> %s", operation.asString());
        // The stuck timer starts before the operation is published, so any delay in delivery
        // counts toward the 5 seconds.
        operation.prepare();
        mGattOperationPublisher.onNext(operation);
    }

    /**
     * Clear operation queue
     */
    public void clear() {
        // This fails every queued operation, including the executing head. A result that arrives
        // for the head afterwards finds an empty queue and is ignored.
        for (GattOperation operation : mOperationQueue) {
            operation.onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_CANCELLED));
        }
        mOperationQueue.clear();
    }

    private void observeGattOperations() {
        mCompositeObserver.add(mGattOperationPublisher.hide(), this::processGattOperation);
        mCompositeObserver.add(mGattOperationResultSource, this::handleGattOperationResult);
    }

    /**
     * Handles new {@link GattOperation} start and keeps track of currently executing ones.
     *
     * @param gattOperation operation to process
     */
    private void processGattOperation(final GattOperation gattOperation) {
        Timber.d("processGattOperation -> %s", gattOperation.asString());
        // This cancels the stuck timer. If the timer already fired, onError has run and the
        // operation is dropped.
        gattOperation.process();

        if (gattOperation.isStuck()) {
            Timber.e("processGattOperation gattOperation is stuck. Nothing to do");
            return;
        }

        // if there are no executing operations execute operation,
        if (mOperationQueue.isEmpty()) {
            Timber.d("Queue is empty. Executing operation");
            if (gattOperation.execute()) {
                mOperationQueue.add(gattOperation);
            }
        } else {
            // otherwise add it to the queue
            Timber.d("Queue already has " + mOperationQueue.size() + " elements adding operation into queue");
            // Operations behind the head wait unexecuted and are started in
            // handleGattOperationResult.
            mOperationQueue.add(gattOperation);
        }
    }

    private void handleGattOperationResult(final GattOperationResult operationResult) {
        Timber.d("handleGattOperationResult");
        // When a result cannot be matched, it is ignored and the head stays, so the queue keeps
        // waiting for a result of the head's type.
        if (mOperationQueue.isEmpty()) {
            Timber.e("Operation queue is broken. Operation finished but queue is empty!");
            return;
        }

        GattOperation executingOperation = mOperationQueue.peek();

        if (executingOperation == null) {
            Timber.e("executingOperation = null");
            return;
        }

        // Matching is by type only, so the result is always applied to the head.
        if (executingOperation.getType() != operationResult.getOperationType()) {
            Timber.e("Operation queue is broken. Operations finished out of order. " +
                    "Expected next complete operation of type " + executingOperation.getType() +
                    " but got " + operationResult.getOperationType() + " instead");
            return;
        }

        if (operationResult.isSuccess()) {
            executingOperation.onComplete();
        } else {
            // A failed result carries no platform status, so a generic cause is reported.
            executingOperation.onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
        }

        // remove finished operation from the queue
        mOperationQueue.poll();

        // execute next operation from the queue
        while (!mOperationQueue.isEmpty()) {
            // Waiting operations are started in order. One whose execute() returns false has
            // already called onError and is discarded, so it cannot stall the queue. Example:
            // after polling, [A, B] with A refused leaves [B], with B executing.
            executingOperation = mOperationQueue.peek();
            if (executingOperation == null || executingOperation.execute()) {
                break;
            }
            Timber.e("Next gatt operation failed. Removing and continuing to the next one");
            mOperationQueue.poll();
        }

        if (mOperationQueue.isEmpty()) {
            Timber.d("Operation queue is now empty. All gatt operations have been processed");
        } else {
            Timber.d("Next operation has been started. " + mOperationQueue.size() +
                    " pending gatt operations in queue");
        }
    }
}
