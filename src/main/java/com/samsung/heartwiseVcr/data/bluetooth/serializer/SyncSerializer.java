package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.bluetooth.BleSyncStatus;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SyncSerializer {

    /**
     * Data type codes written at bytes 4-5 of STATUS packets.
     */
    public enum SyncDataType {
        EXERCISE(0),
        PEDOMETER(1),
        ANALYTICS(2),
        SYNC_RESULT(3);

        private final int mValue;

        SyncDataType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    // BLE Sync Request Type
    public enum BleSyncRequestType {
        /**
         * Request type codes, written as the first short of every outgoing packet.
         */
        COMMAND(1),
        STATUS(2);

        private final int mValue;

        BleSyncRequestType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    // BLE Sync Notification Type
    public enum BleSyncNotificationType {
        INVALID_VALUE(-1),
        SYNC_STARTED(3),
        SYNC_COMPLETE(4),
        WATCH_SYNC_REQUEST(5);

        private final int mValue;

        BleSyncNotificationType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unknown value maps to INVALID_VALUE instead of throwing, so callers must check for
         * it.
         */
        public static BleSyncNotificationType fromValue(int value) {
            for (BleSyncNotificationType bleSyncNotificationType : BleSyncNotificationType.values()) {
                if (bleSyncNotificationType.getValue() == value) {
                    return bleSyncNotificationType;
                }
            }
            return BleSyncNotificationType.INVALID_VALUE;
        }
    }

    /**
     * Always a 4-byte packet: request type COMMAND, then status.
     */
    public static byte[] getSyncCommand(BleSyncStatus bleSyncStatus) {
        // BLE Packet Format
        // 0 2 Request Type (COMMAND)
        // 2 2 Status

        int dataSize = 4;
        ByteData byteData = new ByteData(dataSize);
        byteData.writeShort(BleSyncRequestType.COMMAND.getValue());
        byteData.writeShort(bleSyncStatus.getValue());

        return byteData.asBytes();
    }

    public static byte[] getAnalyticsSyncStatus(int serverStatus, List<String> analyticsIDList) {
        return getAnalyticsOrExerciseSyncStatus(SyncDataType.ANALYTICS, serverStatus, analyticsIDList);
    }

    public static byte[] getExerciseSyncStatus(int serverStatus, List<String> exerciseIDList) {
        return getAnalyticsOrExerciseSyncStatus(SyncDataType.EXERCISE, serverStatus, exerciseIDList);
    }

    /**
     * All IDs are joined with line breaks into a single C string. The size counts the string's
     * chars plus the terminator, so a 5-char joined string gives 6 + 5 + 1 = 12 bytes.
     */
    private static byte[] getAnalyticsOrExerciseSyncStatus(SyncDataType syncDataType, int serverStatus, List<String> dataIDList) {
        // BLE Packet Format (Status=2, DataType=0)
        // 0 2 Request Type (STATUS)
        // 2 2 Status
        // 4 2 DataType
        // 6 X Exercise IDs (NULL terminated C strings)
        //
        // BLE Packet Format (Status=2, DataType=2)
        // 0 2 Request Type (STATUS)
        // 2 2 Status
        // 4 2 DataType
        // 6 X Analytics String (NULL terminated C string)

        String string = StringUtil.getAllStringsFromListWithLineBreak(dataIDList);

        // byte 0 to 1, request type
        // byte 2 to 3, status
        // byte 4 to 5, data type
        // byte 6 to length, data string
        int dataSize = 2 + 2 + 2 + string.length() + 1; // 1 is for the termination byte at end of string

        ByteData byteData = new ByteData(dataSize);

        byteData.writeShort(BleSyncRequestType.STATUS.getValue());
        // The cast keeps only the low 16 bits of the status.
        byteData.writeShort((short) serverStatus);
        byteData.writeShort(syncDataType.getValue());
        byteData.writeCString(string.getBytes());

        return byteData.asBytes();
    }

    public static byte[] getPedometerSyncStatus(int serverStatus, int stepCount, long exportedStartTime, long exportedEndTime) {
        // BLE Packet Format (Status!=1, DataType=1)
        // 0 2 Request Type (STATUS)
        // 2 2 Status
        // 4 2 DataType
        // 6 8 exported start time
        // 14 8 exported end time
        // 22 4 Last stepCount from server
        //
        // BLE Packet Format (Status=1, DataType=1)
        // 0 2 Request Type (STATUS)
        // 2 2 Status
        // 4 2 DataType
        // 6 8 exported start time
        // 14 8 exported end time

        int dataSize;
        // SYNCED_WITH_PHONE leaves out the trailing step count, giving 22 bytes instead of 26.
        if (serverStatus != BleSyncStatus.SYNCED_WITH_PHONE.getValue()) {
            dataSize = 2 + 2 + 2 + 8 + 8 + 4;
        } else {
            dataSize = 2 + 2 + 2 + 8 + 8;
        }

        ByteData byteData = new ByteData(dataSize);
        byteData.writeShort(BleSyncRequestType.STATUS.getValue());
        byteData.writeShort((short) serverStatus);
        byteData.writeShort(SyncDataType.PEDOMETER.getValue());
        byteData.writeLong(exportedStartTime);
        byteData.writeLong(exportedEndTime);

        // This condition must match the size choice above, or the packet size and contents
        // disagree.
        if (serverStatus != BleSyncStatus.SYNCED_WITH_PHONE.getValue()) {
            byteData.writeInt(stepCount);
        }

        return byteData.asBytes();
    }

    /**
     * Always a 6-byte packet with data type SYNC_RESULT.
     */
    public static byte[] getSyncStatusResult(BleSyncStatus bleSyncStatus) {
        // BLE Packet Format
        // 0 2 Request Type (STATUS)
        // 2 2 Status
        // 4 2 DataType

        int dataSize = 2 + 2 + 2;

        ByteData byteData = new ByteData(dataSize);
        byteData.writeShort(BleSyncRequestType.STATUS.getValue());
        byteData.writeShort((short) bleSyncStatus.getValue());
        byteData.writeShort(SyncDataType.SYNC_RESULT.getValue());

        return byteData.asBytes();
    }

    /**
     * Reads a little-endian notification type. For SYNC_STARTED and SYNC_COMPLETE it also reads
     * the status short. Data shorter than those reads throws BufferUnderflowException. Unknown
     * types are logged and returned as INVALID_VALUE.
     */
    public static BleSyncNotificationType deserializeNotificationType(byte[] data) {
//         BLE Packet Format (NotificationType=3(SYNC_STARTED))
//           0 2 NotificationType (SYNC_STARTED)
//           2 2 Status
//
//         BLE Packet Format (NotificationType=4(SYNC_COMPLETE))
//           0 2 NotificationType (SYNC_COMPLETE)
//           2 2 Status
//
//         BLE Packet Format (NotificationType=5(WATCH_SYNC_REQUEST))
//           0 2 NotificationType (WATCH_SYNC_REQUEST)

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        short val = byteBuffer.getShort();
        BleSyncNotificationType bleSyncNotificationType = BleSyncNotificationType.fromValue(val);
        if (bleSyncNotificationType == BleSyncNotificationType.SYNC_STARTED
                || bleSyncNotificationType == BleSyncNotificationType.SYNC_COMPLETE) {
            // status is read but not used
            val = byteBuffer.getShort();
        } else if (bleSyncNotificationType == BleSyncNotificationType.INVALID_VALUE) {
            Logger.error("Received corrupted Notification " + val);
        }

        return bleSyncNotificationType;
    }
}
