/*
 * Groups the exception types as static nested classes, each with a fixed message. The first three
 * are unchecked RuntimeExceptions. OperationStuckException extends Throwable directly and builds
 * its message from the stuck operation's asString, for example "Operation -> Read characteristic X
 * was prepared but never processed".
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

public class SHealthKitErrors {
    public static class MissingPeripheralException extends RuntimeException {
        public MissingPeripheralException() {
            super("Cannot support Bluetooth feature without ProxyPeripheral");
        }
    }


    public static class PeripheralCastException extends RuntimeException {
        public PeripheralCastException() {
            super("ProxyPeripheral object is not instance of GattProxyPeripheral");
        }
    }

    public static class UnsupportedFeatureException extends RuntimeException {
        public UnsupportedFeatureException() {
            super("Feature is not supported!");
        }
    }

    public static class OperationStuckException extends Throwable {
        public OperationStuckException(GattOperation operation) {
            super("Operation -> " + operation.asString() + " was prepared but never processed");
        }
    }
}
