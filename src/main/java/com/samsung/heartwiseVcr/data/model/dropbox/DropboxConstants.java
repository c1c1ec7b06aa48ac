/*
 * Fixed string values kept as public constants. The nested DeviceStatus class holds lowercase
 * status strings.
 */
package com.samsung.heartwiseVcr.data.model.dropbox;

public class DropboxConstants
{
    // region Fields

    public static final String MESSAGE = "Message";

    public static final String ANDROID = "Android";

    public static final String TIZEN = "Tizen";

    public static final String BLE = "ble";

    public static final String NONE = "NONE";

    public static final String INSTALLATION_COMPLETED = "TPK Installation completed";

    public static final String FIRST_TIME_PAIRING_SUCCESSFUL = "First time pairing successful";

    public static final String RECOVERING_CONNECTION_SUCCESS = "Recovering wearable connection successful";

    // endregion - Fields

    public static final class DeviceStatus
    {
        /**
         * These status values are lowercase with underscores, unlike the capitalized message
         * strings in the outer class. String.equals is case sensitive, so "Running" would not
         * equal RUNNING.
         */
        public static final String RUNNING = "running";

        public static final String BLE_CONNECTED = "ble_connected";

        public static final String BLE_DISCONNECTED = "ble_disconnected";
    }
}
