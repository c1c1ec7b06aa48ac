/*
 * Sends byte payloads to one characteristic as queued transmissions, one at a time. write returns
 * a cold Observable; each subscription assigns the next id, wraps the bytes in an
 * RxBLETransmission and appends it to the queue, starting it at once only if the queue was empty.
 * The active transmission is the queue head. startTransmission copies its packets into
 * mWritePackets, sendPacket writes the head packet, and each delivered packet is removed before
 * the next is sent, so only one write is in flight. When the packets run out, the counted body
 * bytes are checked against the transmission size. The head leaves the queue only through
 * onTransmissionDisposed.
 */
package com.samsung.heartwiseVcr.data.bluetooth.transport;

import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.Queue;

public class BLEWriteHandler {

    private GattProxyPeripheral mProxyPeripheral;
    private GattProxyCharacteristic mProxyCharacteristic;

    /**
     * Packets still to send for the active transmission; the head is the one being written.
     */
    private LinkedList<BLEPacket> mWritePackets;
    /**
     * Kept so an ending transmission can cancel its in-flight packet write.
     */
    private Disposable mWriteDisposable;

    /**
     * Head is the active transmission; it is peeked rather than removed until its subscription is
     * disposed.
     */
    private LinkedList<RxBLETransmission> mTransmissionQueue;
    /**
     * Starts at 1 and increases once per subscription, not once per write call.
     */
    private int mTransmissionId;

    /**
     * Both counts exclude header bytes and are compared once every packet is delivered.
     */
    private int mTotalTransmissionSize;
    private int mTotalBytesSent;

    /**
     * When null, the create block runs on whatever thread subscribes.
     */
    private Scheduler mScheduler;

    /**
     * Subscribes each write observable on the given scheduler.
     */
    public BLEWriteHandler(GattProxyCharacteristic proxyCharacteristic, Scheduler scheduler) {
        this(proxyCharacteristic);
        // Must follow this(...), which sets mScheduler to null.
        mScheduler = scheduler;
    }

    public BLEWriteHandler(GattProxyCharacteristic proxyCharacteristic) {
        mProxyCharacteristic = proxyCharacteristic;
        mWritePackets = new LinkedList<>();
        mTransmissionQueue = new LinkedList<>();
        mTransmissionId = 1;
        mTotalTransmissionSize = 0;
        mTotalBytesSent = 0;
        mScheduler = null;
    }

    public void setPeripheral(GattProxyPeripheral proxyPeripheral) {
        mProxyPeripheral = proxyPeripheral;
    }

    /**
     * Nothing is queued until the returned Observable is subscribed, and subscribing twice sends
     * the data twice under two ids.
     */
    public Observable<Integer> write(byte[] data) {

        // Create observable for write
        Observable<Integer> transmissionObservable =
                Observable.create(
                        transmissionEmitter -> {

                            // Create this transmission
                            int transmissionId = mTransmissionId++;
                            RxBLETransmission transmission = new RxBLETransmission(transmissionId, data, transmissionEmitter);

                            // Add transmission to queue
                            Logger.info("Inserting new transmission: " + transmission.getId() +
                                    " into write queue of size: " + mTransmissionQueue.size() +
                                    " for uuid " + mProxyCharacteristic.getNickname());

                            mTransmissionQueue.add(transmission);

                            // If transmission happened to go right into an empty queue, then we can move right onto it
                            if (mTransmissionQueue.size() == 1) {
                                // A size of 1 means the queue was empty; otherwise this
                                // transmission starts later from disposeActiveTransmission.
                                startTransmission();
                            }

                            // Whenever this transmission is disposed, notify the handler
                            transmissionEmitter.setDisposable(new Disposable() {
                                private boolean mIsDisposed = false;

                                @Override
                                public void dispose() {
                                    onTransmissionDisposed(transmission);
                                    mIsDisposed = true;
                                }

                                @Override
                                public boolean isDisposed() {
                                    return mIsDisposed;
                                }
                            });
                        });

        // Subscribe on the scheduler, if specified
        if (mScheduler != null) {
            // subscribeOn moves the create block, including queueing and the first packet write,
            // onto the scheduler.
            return transmissionObservable.subscribeOn(mScheduler);
        } else {
            return transmissionObservable;
        }
    }

    private void startTransmission() {
        // Get next transmission in queue
        RxBLETransmission activeTransmission = mTransmissionQueue.peek();

        // Null only if the queue is empty, in which case nothing happens.
        if (activeTransmission != null) {
            // Split data into packets
            Queue<BLEPacket> packets = activeTransmission.getPackets();
            int totalSize = activeTransmission.getSize();

            Logger.info("Starting transmission " + activeTransmission.getId() + " of size " +
                    activeTransmission.getSize() + " split between " + packets.size() + " packets");

            // Initialize member fields
            mTotalTransmissionSize = totalSize;
            // Counters and packet list are reset, so leftovers from an earlier transmission never
            // count toward this one.
            mTotalBytesSent = 0;
            mWritePackets.clear();
            mWritePackets.addAll(packets);

            // Initiate BLE write
            sendPacket();
        }
    }

    /**
     * Errors here go to the active transmission but do not remove it from the queue.
     */
    private void sendPacket() {

        BLEPacket activePacket = mWritePackets.peek();

        if (activePacket == null) {
            // An empty packet list here means the packet state no longer matches the active
            // transmission.
            notifyError(new PacketQueueException());
            return;
        }

        // Check that peripheral is not null
        if (mProxyPeripheral == null) {
            notifyError(new MissingPeripheralException());
            return;
        }

        Logger.info("sendPacket size:" + activePacket.getSize() + " type:" + activePacket.getType());

        // Write packet data
        try {
            // getData throws when the packet exceeds BTConstants.MAX_PACKET_SIZE; for locally
            // built packets it prepends a one-byte type.
            byte[] packetData = activePacket.getData();
            writePacketData(activePacket.getType(), packetData, mProxyPeripheral);
        } catch (BLEPacket.PacketTooLargeException e) {
            notifyError(e);
        }
    }

    private void writePacketData(BLEPacket.PacketType packetType, byte[] packetData, final GattProxyPeripheral proxyPeripheral) {
        // Send packet
        mWriteDisposable = proxyPeripheral.write(packetData, mProxyCharacteristic)
                .subscribe(
                        () -> {
                            handlePacketDelivered(packetType, packetData);
                        },
                        (error) -> {
                            notifyError(error);
                        });
    }

    private void handlePacketDelivered(BLEPacket.PacketType packetType, byte[] deliveredData) {

        Logger.info("handlePacketDelivered type=" + packetType + " size=" + deliveredData.length);

        // Never count header bytes, but always count body bytes
        if (packetType == BLEPacket.PacketType.BODY) {
            // Minus one drops the prepended type byte: a body packet of 20 bytes on the wire adds
            // 19 payload bytes.
            mTotalBytesSent += deliveredData.length - 1;
        }

        // Pop front packet from the queue
        if (mWritePackets.isEmpty()) {
            notifyError(new PacketQueueException());
        } else {
            // Removed only after delivery, so the head of mWritePackets is always the packet just
            // confirmed.
            mWritePackets.remove();

            // Check if all packets are delivered
            if (mWritePackets.isEmpty()) {
                handleAllPacketsDelivered();
            } else {
                sendPacket();
            }
        }
    }

    private void handleAllPacketsDelivered() {

        Logger.info("All packets delivered. TotalSent=" + mTotalBytesSent + " TotalTransmissionSize=" + mTotalTransmissionSize);
        // Example: a 38-byte transmission sent as two 20-byte body packets counts 19 + 19 = 38 and
        // succeeds; header packets add nothing.
        if (mTotalBytesSent == mTotalTransmissionSize) {
            notifySuccess();
        } else {
            notifyError(new IncompleteTransmissionException(mTotalTransmissionSize, mTotalBytesSent));
        }
    }

    final void onTransmissionDisposed(RxBLETransmission transmission) {
        Logger.info("onTransmissionDisposed with id " + transmission.getId());

        // A disposal with an empty queue is only logged.
        if (mTransmissionQueue.isEmpty()) {
            Logger.error("Cannot handle transmission disposed with empty queue");
            return;
        }

        // Matched by id: the head is cancelled and replaced, while a waiting transmission is just
        // removed from the queue.
        if (mTransmissionQueue.peek().getId() == transmission.getId()) {
            disposeActiveTransmission();
        } else {
            mTransmissionQueue.remove(transmission);
        }
    }

    private void disposeActiveTransmission() {
        Logger.info("active transmission has been disposed. Need to attempt next one in queue");
        // Ending the write state first disposes the in-flight write, so its late completion cannot
        // advance the next transmission.
        onActiveTransmissionEnded();
        mTransmissionQueue.remove();

        // Send the next transmission, if it exists
        if (!mTransmissionQueue.isEmpty()) {
            // Queued transmissions start only here or from write, so each one waits for the
            // previous head to be disposed.
            startTransmission();
        }
    }

    private void onActiveTransmissionEnded() {

        // Clear out all data for current transmission
        mWritePackets.clear();
        mTotalBytesSent = 0;
        mTotalTransmissionSize = 0;

        // Disposing stops the pending write's callbacks from reaching handlePacketDelivered or
        // notifyError.
        if (mWriteDisposable != null && !mWriteDisposable.isDisposed()) {
            mWriteDisposable.dispose();
            mWriteDisposable = null;
        }
    }

    private void notifySuccess() {
        // Success is reported to the head without removing it; removal waits for the
        // subscription's disposal.
        RxBLETransmission activeTransmission = mTransmissionQueue.peek();

        if (activeTransmission != null) {
            activeTransmission.onSuccess();
        }
    }

    private void notifyError(Throwable throwable) {
        // With an empty queue the error is silently dropped.
        RxBLETransmission activeTransmission = mTransmissionQueue.peek();

        if (activeTransmission != null) {
            activeTransmission.onError(throwable);
        }
    }

    public static class MissingPeripheralException extends Throwable {
        public MissingPeripheralException() {
            super("Cannot send BLE transmission with null peripheral");
        }
    }

    public static class PacketQueueException extends Throwable {
        public PacketQueueException() {
            super("Packet queue is broken");
        }
    }

    public static class IncompleteTransmissionException extends Throwable {
        public IncompleteTransmissionException(int totalSize, int byteCount) {
            super("Incomplete transmission. TotalTransmissionSize=" + totalSize + " TotalBytesSent=" + byteCount);
        }
    }

    public static class WriteFailedException extends Throwable {
        public WriteFailedException() {
            super("Write failed during BLE transmission");
        }
    }
}
