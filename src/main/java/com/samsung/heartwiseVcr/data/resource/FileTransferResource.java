/*
 * Relays file-transfer traffic between the phone and the wearable through two hot streams: raw
 * packet bytes pushed with insert(byte[]), and wearable responses pushed with
 * insert(WearableBleResponse). Both are PublishSubjects, so a value reaches only the subscribers
 * attached when it is emitted; nothing is buffered or replayed.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.WearableBleResponse;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class FileTransferResource {
    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static FileTransferResource sInstance;

    /************************************************************************
     *                       NON STATIC MEMBERS                             *
     ************************************************************************/
    private PublishSubject<byte[]> phoneToWearableFilePacketPublisher;
    private PublishSubject<WearableBleResponse> phoneToWearableTransferResponsePublisher;

    /************************************************************************
     *                        STATIC METHODS                           *
     ************************************************************************/
    public static FileTransferResource getInstance() {
        if (sInstance == null) {
            sInstance = new FileTransferResource();
        }
        return sInstance;
    }

    /************************************************************************
     *                           CONSTRUCTORS METHODS                       *
     ************************************************************************/
    private FileTransferResource() {
        Logger.check();
        // The subjects are created once, in the private constructor, so every caller of
        // getInstance shares the same two streams.
        phoneToWearableFilePacketPublisher = PublishSubject.create();
        phoneToWearableTransferResponsePublisher = PublishSubject.create();
    }

    /**
     * hide() gives a read-only view, so callers cannot emit into the subject.
     */
    public Observable<byte[]> getPhoneToWearablePacketStream() {
        return phoneToWearableFilePacketPublisher.hide();
    }

    public Observable<WearableBleResponse> getPhoneToWearableTransferResponseStream() {
        return phoneToWearableTransferResponsePublisher.hide();
    }

    public void insert(byte[] messagePacket) {
        phoneToWearableFilePacketPublisher.onNext(messagePacket);
    }

    public void insert(WearableBleResponse model) {
        // A null response is dropped here, because RxJava 2 subjects reject null values with a
        // NullPointerException.
        if(model != null) {
            phoneToWearableTransferResponsePublisher.onNext(model);
        }
    }
}
