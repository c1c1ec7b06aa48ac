/*
 * Records one reply in a phone-to-wearable transfer: which request it answers, whether it was
 * accepted, one int value and an upgrade error. Every field is final with no setters, and the
 * category passed to the base class is always PHONE_TO_WEARABLE_FILE_TRANSFER.
 */
package com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;

/**
 * Response for Phone to Wearable file transfer process:
 * it includes transfer accepted, resume accepted and chunk received
 */
public class PhoneToWearableFileTransferBleResponse extends WearableBleResponse {
    public enum FileTransferResponseType {
        TRANSFER_REQUEST_RESPONSE,
        RESUME_REQUEST_RESPONSE,
        CHUNK_RECEIVED_RESPONSE
    }

    private final FileTransferResponseType fileTransferResponseType;
    /**
     * This class gives the int no meaning of its own; it is returned unchanged by getData.
     */
    private final int data;
    private final boolean accepted;
    private final WearableUpgradeError error;

    /**
     * The accepted flag comes before the int here, unlike the field order, so keep argument order
     * in step at call sites.
     */
    public PhoneToWearableFileTransferBleResponse(FileTransferResponseType fileTransferResponseType, boolean accepted, int data, WearableUpgradeError error) {
        super(BleResponseType.PHONE_TO_WEARABLE_FILE_TRANSFER);
        this.fileTransferResponseType = fileTransferResponseType;
        this.data = data;
        this.accepted = accepted;
        this.error = error;
    }

    public FileTransferResponseType getFileTransferResponseType() {
        return fileTransferResponseType;
    }

    public int getData() {
        return data;
    }

    public boolean isAccepted() { return accepted; }

    public WearableUpgradeError getError() { return error; }
}
