/*
 * Holds one scan result: the device, its RSSI, the raw advertisement bytes, an ID derived from
 * those bytes and the wall-clock time of creation. The scan time is fixed in the constructor and
 * no setter touches it, so expiry always counts from when the object was built.
 */
package com.samsung.shealthkit.feature.bluetooth.device;

import android.bluetooth.BluetoothDevice;

import com.samsung.shealthkit.util.BitUtil;

import timber.log.Timber;

public class ScannedDeviceInfo {

    /**
     * Age limit in milliseconds (10 seconds), used with getScanTime to drop old results from scan
     * lists.
     */
    public static final long SCAN_EXPIRY_TIME = 10000L;

    private BluetoothDevice mDevice;
    private int mRssi;
    private byte[] mAdvertisementInfo;
    private String mDeviceId;
    private long mScanTime;

    public ScannedDeviceInfo(BluetoothDevice device, int rssi, byte[] advertisementInfo) {
        mDevice = device;
        mRssi = rssi;
        mAdvertisementInfo = advertisementInfo;
        // The ID is computed once here, so a later setAdvertisementInfo does not update
        // getDeviceId.
        mDeviceId = BitUtil.getAdvertisementExtra(advertisementInfo);
        mScanTime = System.currentTimeMillis();

        Timber.d("ScannedDeviceInfo mDeviceId=" + mDeviceId + " device.getAddress=" + device.getAddress() + " device.getName=" + device.getName());
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public byte[] getAdvertisementInfo() {
        return mAdvertisementInfo;
    }

    public void setAdvertisementInfo(byte[] advertisementInfo) {
        mAdvertisementInfo = advertisementInfo;
    }

    public long getScanTime() {
        return mScanTime;
    }
}
