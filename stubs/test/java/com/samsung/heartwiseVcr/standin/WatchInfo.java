package com.samsung.heartwiseVcr.standin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Part of the stand-in watch (a device): who the watch is, as given by the caller (a JSON file or
 * string), and the two things the watch shows the phone from it: its advertisement and its
 * DEVICE_INFO value. appVersion is the watch app's version, the one a firmware upgrade replaces.
 * Example: {"deviceId":"W100","name":"Watch W100","address":"00:11:22:33:44:55","model":"SM-R800",
 * "appVersion":"1.0.0","osVersion":"4.0","mcc":"310","mnc":"260","csc":"XAA","appId":"app.id",
 * "pd":false,"transportId":"T-1","serverVersion":1}
 */
public class WatchInfo {

    /*****  STATIC MEMBERS *****/

    // Advertising data before the device id text: flags, then the 16-bit service UUID 0x1111
    // (00001111-0000-1000-8000-00805F9B34FB, the one the phone scans for). The text starts at 7.
    private static final byte[] ADVERTISEMENT_PREFIX = {0x02, 0x01, 0x06, 0x03, 0x03, 0x11, 0x11};
    private static final byte ADVERTISEMENT_TEXT_END = 0x03;
    private static final int SCAN_RECORD_SIZE = 62;

    public static WatchInfo fromJson(String json) {
        return new Gson().fromJson(json, WatchInfo.class);
    }

    public static WatchInfo fromFile(String path) throws IOException {
        return fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /*****  DATA *****/

    @SerializedName("deviceId")
    private String mDeviceId = "";
    @SerializedName("name")
    private String mName = "";
    @SerializedName("address")
    private String mAddress = "";
    @SerializedName("model")
    private String mModel = "";
    @SerializedName("appVersion")
    private String mAppVersion = "";
    @SerializedName("osVersion")
    private String mOsVersion = "";
    @SerializedName("mcc")
    private String mMcc = "";
    @SerializedName("mnc")
    private String mMnc = "";
    @SerializedName("csc")
    private String mCsc = "";
    @SerializedName("appId")
    private String mAppId = "";
    @SerializedName("pd")
    private boolean mPd;
    @SerializedName("transportId")
    private String mTransportId = "";
    @SerializedName("serverVersion")
    private int mServerVersion = 1;

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /*****  ENCODINGS *****/

    /**
     * Scan record: the text "deviceId,serverVersion" from byte 7 up to a 0x03 byte.
     */
    public byte[] scanRecord() {
        byte[] text = (mDeviceId + "," + mServerVersion).getBytes(StandardCharsets.UTF_8);
        byte[] record = Arrays.copyOf(ADVERTISEMENT_PREFIX,
                Math.max(SCAN_RECORD_SIZE, ADVERTISEMENT_PREFIX.length + text.length + 1));
        System.arraycopy(text, 0, record, ADVERTISEMENT_PREFIX.length, text.length);
        record[ADVERTISEMENT_PREFIX.length + text.length] = ADVERTISEMENT_TEXT_END;
        return record;
    }

    /**
     * DEVICE_INFO value: deviceId\0 model\0 appVersion\0 osVersion\0 mcc\0 mnc\0 csc\0 appId\0
     * int16 pd, transportId\0.
     */
    public byte[] deviceInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String value : Arrays.asList(mDeviceId, mModel, mAppVersion, mOsVersion, mMcc, mMnc, mCsc, mAppId)) {
            writeCString(out, value);
        }
        out.write(ByteBuffer.allocate(Short.BYTES).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) (mPd ? 1 : 0)).array(), 0, Short.BYTES);
        writeCString(out, mTransportId);
        return out.toByteArray();
    }

    private static void writeCString(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }
}
