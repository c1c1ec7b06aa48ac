package com.samsung.heartwiseVcr.data.bluetooth;

import java.util.concurrent.TimeUnit;

public class BTConstants {
    // The client secret of phone.
    public static final String CLIENT_SECRET = "Samsung";

    // Max packet size in bytes.
    public static final int MAX_PACKET_SIZE = 180;

    // Identical notifications received within this interval are treated as one duplicated notification.
    public static final TimeUnit DUPLICATE_NOTIFICATION_UNIT = TimeUnit.MILLISECONDS;
    /**
     * Read with DUPLICATE_NOTIFICATION_UNIT: the duplicate window is 250 milliseconds.
     */
    public static final int DUPLICATE_NOTIFICATION_VALUE = 250;
}
