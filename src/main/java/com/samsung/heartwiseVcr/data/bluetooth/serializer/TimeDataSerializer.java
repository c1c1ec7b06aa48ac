/*
 * Packs a TimeData into one byte array made of the second-based timestamp as a long, the timezone
 * and locale as C strings, and the time format value as an int, concatenated in that order and
 * logged before returning.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.TimeData;
import com.samsung.heartwiseVcr.utils.BitUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.Arrays;

public class TimeDataSerializer {

    public static byte[] serialize(TimeData timeData) {

        byte[] timeStampInBytes = Serializer.fromLong(timeData.getTimestampInSecond());
        byte[] timeZoneInBytes = StringSerializer.toCString(timeData.getTimeZone());
        byte[] localeInBytes = StringSerializer.toCString(timeData.getLocale());
        byte[] timeFormat = Serializer.fromInt(timeData.getTimeFormat().getValue());

        byte[] timeDataBytes = BitUtil.concatByteArrays(timeStampInBytes, timeZoneInBytes, localeInBytes, timeFormat);

        Logger.debug("TimeDataSerializer timeDataBytes = '" + Arrays.toString(timeDataBytes) + "'");

        return timeDataBytes;
    }

}
