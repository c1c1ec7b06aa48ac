/*
 * Rebuilds whole payloads from a stream of raw BLE packets and republishes each finished payload
 * as a byte array. The constructor subscribes to the packet source at once, wraps each array as a
 * BLEPacket and routes it by type. A header opens an entry keyed by transmission number, body
 * packets are added to that entry, and when the entry reports completion its data is emitted and
 * the entry removed. Failures are only logged with the source tag, and the output subject is never
 * sent an error or completion.
 */
package com.samsung.heartwiseVcr.data.bluetooth;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteData;
import com.samsung.heartwiseVcr.data.bluetooth.transport.BLEPacket;
import com.samsung.heartwiseVcr.data.bluetooth.transport.InboundBleTransmission;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class DataPacketAssembler {
    private String mSourceTag;
    private PublishSubject<byte[]> mDataSubject;
    private Observable<byte[]> mPacketSource;
    /**
     * Open transmissions keyed by transmission number; an entry lives from its header until it
     * completes or a body packet fails.
     */
    private Map<Integer, InboundBleTransmission> mTransmissionMap;

    public DataPacketAssembler(String sourceTag, Observable<byte[]> packetSource) {
        mPacketSource = packetSource;
        mSourceTag = sourceTag;
        mDataSubject = PublishSubject.create();
        mTransmissionMap = new HashMap<>();

        // Subscribing in the constructor means packets start flowing immediately; a PublishSubject
        // drops payloads finished before anyone subscribes to getAssembledData. If the source
        // errors or completes, a log line is the only effect and no further packets are assembled.
        mPacketSource.map(dataPacket -> new BLEPacket(dataPacket))
                .subscribe(
                        packet -> handlePacket(packet),
                        (error) -> logErrorWithSourceTag("Data packet assembler packet source stream closed due to error " + error + " for resource " + mSourceTag),
                        () -> logErrorWithSourceTag("Data packet assembler source stream completed"));
    }

    public Observable<byte[]> getAssembledData() {
        // hide stops callers from casting back to the subject and pushing data into it.
        return mDataSubject.hide();
    }

    private void handlePacket(BLEPacket packet) {
        if (packet.getType() == BLEPacket.PacketType.HEADER) {
            handleHeaderPacket(packet);
        } else if (packet.getType() == BLEPacket.PacketType.BODY) {
            handleBodyPacket(packet);
        } else if (packet.getType() == BLEPacket.PacketType.ACK) {
            handleAckPacket();
        } else {
            logErrorWithSourceTag("Unable to handle packet of type " + packet.getType());
        }
    }

    private void handleHeaderPacket(BLEPacket packet) {
        try {
            byte[] headerData = packet.getData();
            ByteData byteData = new ByteData(headerData);
            // The header's first int is taken as the total size the transmission will carry.
            int transmissionSize = byteData.readInt();

            // A zero-size transmission is emitted right away as an empty payload
            if (transmissionSize == 0) {
                mDataSubject.onNext(new byte[0]);
                // Returning here skips the map, so an open transmission with this header's number
                // is left untouched.
                return;
            }

            int transmissionNumber = packet.getTransmissionNumber();
            // A header that reuses an open number discards that unfinished transmission and its
            // collected body packets; later body packets join the new one.
            if (mTransmissionMap.containsKey(transmissionNumber)) {
                mTransmissionMap.remove(transmissionNumber);
            }

            InboundBleTransmission transmission = new InboundBleTransmission(transmissionNumber, transmissionSize);
            mTransmissionMap.put(transmissionNumber, transmission);
        } catch (Exception e) {
            // An unreadable header is logged and dropped, so its body packets are later rejected
            // as having no header unless an older entry with that number is still open.
            logErrorWithSourceTag("handleHeaderPacket encountered exception " + e);
        }
    }

    private void handleBodyPacket(BLEPacket packet) {
        int transmissionId = packet.getTransmissionNumber();
        // Body packets whose header never arrived, or whose transmission already completed or
        // failed, are logged and ignored.
        if (!mTransmissionMap.containsKey(transmissionId)) {
            logErrorWithSourceTag("Cannot handle body packet for transmission " + transmissionId + " as its header packet is lost");
            return;
        }

        try {
            InboundBleTransmission transmission = mTransmissionMap.get(transmissionId);
            // addPacket returns whether this packet completed the transmission.
            boolean didComplete = transmission.addPacket(packet);
            if (didComplete) {
                handleTransmissionComplete(transmission);
            }
        } catch (Exception e) {
            logErrorWithSourceTag("handleBodyPacket encountered exception " + e);
            // Any failure while adding discards the whole transmission, so its remaining body
            // packets are rejected until a new header for that number arrives.
            mTransmissionMap.remove(transmissionId);
        }
    }

    private void handleTransmissionComplete(InboundBleTransmission transmission) {
        logInfoWithSourceTag("handleTransmissionComplete with number " + transmission.getTransmissionNumber());
        try {
            byte[] data = transmission.getData();
            mDataSubject.onNext(data);
        } catch (Exception e) {
            logErrorWithSourceTag("handleTransmissionComplete encountered exception " + e);
        } finally {
            // The finally block removes the entry even if getData or the emit throws, so a
            // finished number never stays open.
            mTransmissionMap.remove(transmission.getTransmissionNumber());
        }
    }

    /**
     * ACK packets add nothing to a payload; they are only logged.
     */
    private void handleAckPacket() {
        logInfoWithSourceTag("Received ack packet. Transfer is starting");
    }

    private void logInfoWithSourceTag(String message) {
        Logger.info("[DPA-" + mSourceTag + "] - " + message);
    }

    private void logErrorWithSourceTag(String message) {
        Logger.error("[DPA-" + mSourceTag + "] - " + message);
    }
}
