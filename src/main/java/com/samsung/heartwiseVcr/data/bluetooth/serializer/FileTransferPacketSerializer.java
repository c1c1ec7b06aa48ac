package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.filetransfer.data.Chunk;
import com.samsung.heartwiseVcr.data.model.filetransfer.data.PayloadPacket;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.InstallationBleResponse;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.InstallationBleResponse.InstallationResponseType;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse.FileTransferResponseType;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.WearableBleResponse;
import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.utils.BitUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * Serializes and deserializes data packet according to the given protocol for file transfer to wearable
 */
public class FileTransferPacketSerializer {

    /**
     * Requests use 0, 2, 3 and 6. Transfer responses use 1, 4 and 7. Installation responses use 8
     * and 9.
     */
    private static final byte FILE_TRANSFER_REQUEST_CONTROL_BYTE = (byte) 0;
    public static final byte FILE_TRANSFER_RESPONSE_CONTROL_BYTE = (byte) 1;
    private static final byte CHUNK_INFO_CONTROL_BYTE = (byte) 2;
    private static final byte FILE_DATA_CONTROL_BYTE = (byte) 3;
    private static final byte CHUNK_RECEIVED_RESPONSE_CONTROL_BYTE = (byte) 4;
    private static final byte RESUME_REQUEST_CONTROL_BYTE = (byte) 6;
    private static final byte RESUME_REQUEST_RESPONSE_CONTROL_BYTE = (byte) 7;
    private static final byte INSTALLATION_STARTED_CONTROL_BYTE = (byte) 8;
    private static final byte INSTALLATION_COMPLETED_CONTROL_BYTE = (byte) 9;
    /**
     * This is an error code read from the error position, not a control byte.
     */
    private static final byte LOW_BATTERY_ERROR_CONTROL_BYTE = (byte) 30;
    /**
     * Control bytes up to 7 are decoded as transfer responses and higher ones as installation
     * responses. Bytes are signed, so 0x80..0xFF read as negative and take the transfer path.
     */
    private static final byte FILE_TRANSFER_MAX_CONTROL_BYTE = (byte) 7;

    /**
     * Serialize the first packet indicating file information that needs to be transferred to wearable (|control_byte|file_name|file_size|total_chunks|)
     * The last 4 bytes represents total number of chunks.
     *
     * @param wearableUpgradeFileObject - file details
     * @param totalChunks               - total chunks needed for the transfer
     * @return byte[]
     */
    public static byte[] serialize(WearableUpgradeFile wearableUpgradeFileObject,
                                   int totalChunks) {
        // Layout is control byte 0, the name as a C string, an int size, then an int chunk count.
        Logger.info("Got name = " + wearableUpgradeFileObject.name + " size = " + wearableUpgradeFileObject.size + " totalChunks = " + totalChunks);
        byte[] fileInfoBytes = BitUtil.concatByteArrays(
                Serializer.fromByte(FILE_TRANSFER_REQUEST_CONTROL_BYTE),
                StringSerializer.toCString(wearableUpgradeFileObject.name),
                Serializer.fromInt(wearableUpgradeFileObject.size),
                Serializer.fromInt(totalChunks));
        Logger.info("WearableUpgradeSerializer fileInfoBytes = '" + fileInfoBytes.length + "'");
        return fileInfoBytes;
    }

    /**
     * Serialize the first packet indicating resume command
     * <p>
     * (|control_byte|file_name|file_size|last_sent_chunk_index|already_sent_data|)
     *
     * @param wearableUpgradeFileObject - file details
     * @param lastSentChunkIndex        - last chunk index sent to the wearable
     * @param alreadySentData           - total data already sent to the wearable
     * @return byte[]
     */
    public static byte[] serialize(WearableUpgradeFile wearableUpgradeFileObject, int lastSentChunkIndex, int alreadySentData) {
        // Same layout as the transfer request, but with control byte 6 and the last chunk index
        // and bytes already sent in place of the chunk count.
        byte[] fileInfoBytes = BitUtil.concatByteArrays(
                Serializer.fromByte(RESUME_REQUEST_CONTROL_BYTE),
                StringSerializer.toCString(wearableUpgradeFileObject.name),
                Serializer.fromInt(wearableUpgradeFileObject.size),
                Serializer.fromInt(lastSentChunkIndex),
                Serializer.fromInt(alreadySentData));
        Logger.info("WearableUpgradeSerializer fileInfoBytes = '" + fileInfoBytes.length + "'");
        return fileInfoBytes;
    }

    /**
     * Serialize a chunk information in byte array (|control_byte|chunk_index|total_packets|total_bytes|)
     *
     * @param chunk - details of the chunk
     * @return byte[]
     */
    public static byte[] serialize(Chunk chunk) {
        // Always 13 bytes: 1 control byte and three ints.
        return BitUtil.concatByteArrays(
                Serializer.fromByte(CHUNK_INFO_CONTROL_BYTE),
                Serializer.fromInt(chunk.getChunkIndex()),
                Serializer.fromInt(chunk.getTotalPackets()),
                Serializer.fromInt(chunk.getTotalBytes()));
    }

    /**
     * Serialize a packet in byte array (|control_byte|packet_index|data_size|data|)
     *
     * @param payloadPacket - details of the packet
     * @return byte[]
     */
    public static byte[] serialize(PayloadPacket payloadPacket) {
        // A 9-byte header precedes the data, and data_size is always the data array's length.
        return BitUtil.concatByteArrays(
                Serializer.fromByte(FILE_DATA_CONTROL_BYTE),
                Serializer.fromInt(payloadPacket.getPacketIndex()),
                Serializer.fromInt(payloadPacket.getData().length),
                payloadPacket.getData());
    }

    /**
     * Deserializes and returns response received from wearable.
     *
     * @param responseBytes - bytes fetched from wearable
     * @return WearableBleResponse
     */
    public static WearableBleResponse deserialize(byte[] responseBytes) {
        // Peeks at the control byte with a separate reader, so each branch decodes again from the
        // start. An empty array throws BufferUnderflowException.
        byte controlByte = ByteSerializer.getByteData(responseBytes).readByte();
        if (controlByte <= FILE_TRANSFER_MAX_CONTROL_BYTE) {
            return getFileTransferResponse(responseBytes);
        } else {
            return getInstallationResponse(responseBytes);
        }
    }

    /**
     * Deserializes and returns response received from wearable during the file transfer to wearable.
     *
     * @param responseBytes - bytes fetched from wearable
     * @return PhoneToWearableFileTransferBleResponse
     */
    private static PhoneToWearableFileTransferBleResponse getFileTransferResponse(byte[] responseBytes) {
        ByteData byteData = ByteSerializer.getByteData(responseBytes);
        // Returns null for control bytes up to 7 other than 1, 4 and 7, so callers must handle
        // null.
        FileTransferResponseType fileTransferResponseType = getFileTransferResponseType(byteData.readByte());
        if (null == fileTransferResponseType) {
            Logger.error("Control byte mismatch." +
                    "Unable to convert FileTransferBleResponse.");
            return null;
        }
        // Layout is control, status, error byte, then an optional int chunk index that defaults to
        // 0. If 1 to 3 bytes remain, readInt throws BufferUnderflowException.
        boolean status = byteData.readBoolean();
        WearableUpgradeError errorCode = getError(byteData.readByte());
        int chunkIndex = 0;
        if (byteData.hasRemainingBytes()) {
            chunkIndex = byteData.readInt();
        }
        return new PhoneToWearableFileTransferBleResponse(fileTransferResponseType, status, chunkIndex, errorCode);
    }

    /**
     * Deserializes and returns response received from wearable during installation of transferred file on wearable.
     *
     * @param responseBytes - bytes fetched from wearable
     * @return WearableBleResponse
     */
    private static InstallationBleResponse getInstallationResponse(byte[] responseBytes) {

        ByteData byteData = ByteSerializer.getByteData(responseBytes);
        // Unknown bytes above 7 produce a null type, which is passed into the response without a
        // check.
        InstallationResponseType installationResponseType = getInstallationResponseType(byteData.readByte());
        boolean status = byteData.readBoolean();
        WearableUpgradeError errorCode = getError(byteData.readByte());
        String installedVersion = "";
        // Only a COMPLETED response carries the version string. It is read to its terminator or
        // the end of the payload.
        if (installationResponseType == InstallationResponseType.COMPLETED) {
            installedVersion = byteData.readString();
            Logger.info("Updated wearable to version " + installedVersion);
        }
        Logger.info("getInstallationResponse responseType " + installationResponseType + " status " + status + " error " + errorCode);
        return new InstallationBleResponse(installationResponseType, status, errorCode, installedVersion);
    }

    private static FileTransferResponseType getFileTransferResponseType(byte controlByte) {
        switch (controlByte) {
            case FILE_TRANSFER_RESPONSE_CONTROL_BYTE:
                return FileTransferResponseType.TRANSFER_REQUEST_RESPONSE;
            case CHUNK_RECEIVED_RESPONSE_CONTROL_BYTE:
                return FileTransferResponseType.CHUNK_RECEIVED_RESPONSE;
            case RESUME_REQUEST_RESPONSE_CONTROL_BYTE:
                return FileTransferResponseType.RESUME_REQUEST_RESPONSE;
            default:
                Logger.error("Unknown control byte " + controlByte);
                return null;
        }
    }

    private static InstallationResponseType getInstallationResponseType(byte controlByte) {
        switch (controlByte) {
            case INSTALLATION_STARTED_CONTROL_BYTE:
                return InstallationResponseType.STARTED;
            case INSTALLATION_COMPLETED_CONTROL_BYTE:
                return InstallationResponseType.COMPLETED;
            default:
                Logger.error("Unknown control byte " + controlByte);
                return null;
        }
    }

    /**
     * Only byte 30 maps to LOW_BATTERY_IN_WATCH. Every other value, including 0, yields
     * UNKNOWN_ERROR.
     */
    private static WearableUpgradeError getError(byte errorByte) {
        WearableUpgradeError errorCode;
        switch (errorByte) {
            case LOW_BATTERY_ERROR_CONTROL_BYTE:
                errorCode = WearableUpgradeError.LOW_BATTERY_IN_WATCH;
                break;
            default:
                errorCode = WearableUpgradeError.UNKNOWN_ERROR;
                break;
        }
        return errorCode;
    }
}
