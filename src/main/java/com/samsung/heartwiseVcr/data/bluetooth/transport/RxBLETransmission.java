package com.samsung.heartwiseVcr.data.bluetooth.transport;

import io.reactivex.ObservableEmitter;

import java.util.Queue;

/**
 * A transmission is a collection of packets
 */
public class RxBLETransmission {
    private int mId;
    private byte[] mPayload;
    private ObservableEmitter<Integer> mEmitter;

    public RxBLETransmission(int id, byte[] payload, ObservableEmitter<Integer> emitter) {
        mId = id;
        mPayload = payload;
        mEmitter = emitter;
    }

    /**
     * Returns an array of packets to be sent to the watch
     *
     * @return list of payload packets
     */
    public Queue<BLEPacket> getPackets() {
        // Splits the payload again on every call, returning a new queue with the header packet
        // first.
        return PacketUtil.split(mPayload);
    }

    /**
     * Returns the payload data size
     *
     * @return byte size
     */
    public int getSize() {
        return mPayload.length;
    }

    /**
     * Returns the emitter notified of the transmission result
     *
     * @return ObservableEmitter<Integer> emitter
     */
    public ObservableEmitter<Integer> getEmitter() {
        return mEmitter;
    }

    public int getId() {
        return mId;
    }

    /**
     * Emits the id and then completes. With a null emitter nothing is signalled.
     */
    public void onSuccess() {
        if (mEmitter != null) {
            mEmitter.onNext(mId);
            mEmitter.onComplete();
        }
    }

    public void onError(Throwable err) {
        if (mEmitter != null) {
            // tryOnError drops the error instead of routing it to the RxJava global error handler
            // when the subscriber is already disposed.
            mEmitter.tryOnError(err);
        }
    }
}
