/*
 * Reads a Wearable's fields in a fixed order from a byte payload.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.Wearable;

public class WearableSerializer {

    public static Wearable deserialize(byte[] data) {
        Wearable wearable = new Wearable();

        ByteData byteData = ByteSerializer.getByteData(data);

        // The read order must match the sender's layout exactly, because each read continues where
        // the previous one ended.
        wearable.setDeviceId(byteData.readString());
        wearable.setModel(byteData.readString());
        wearable.setAppVersion(byteData.readString());
        wearable.setOsVersion(byteData.readString());
        wearable.setDeviceMcc(byteData.readString());
        wearable.setDeviceMnc(byteData.readString());
        wearable.setCsc(byteData.readString());
        wearable.setAppId(byteData.readString());

        // Only a short equal to 1 sets pd to true, and any other value sets it to false.
        wearable.setPd(byteData.readShort() == 1);
        wearable.setTransportId(byteData.readString());

        return wearable;
    }
}
