/*
 * Carries file-transfer traffic in both directions over a single notifying characteristic in its
 * own GATT service. Packets emitted by FileTransferResource are written to the characteristic one
 * by one. Each incoming notification is decoded into a WearableBleResponse and inserted back into
 * FileTransferResource. Both subscriptions start in the constructor after the characteristic and
 * service exist, and the connection callbacks only log.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.FileTransferPacketSerializer;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.WearableBleResponse;
import com.samsung.heartwiseVcr.data.resource.FileTransferResource;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

public class FileTransferServiceManager extends ServiceManager {
    private GattProxyService mFileTransferService;

    // Transfer files with the wearable via this characteristic
    private GattProxyCharacteristic mFileTransferCharacteristic;

    /**
     * The characteristic must exist before the observers subscribe, because both use
     * mFileTransferCharacteristic.
     */
    public FileTransferServiceManager() {
        mFileTransferCharacteristic =
                new GattProxyCharacteristic("FILE_TRANSFER", "22222222-1222-3222-5222-111111111111", GattProxyCharacteristic.SubscriptionType.NOTIFICATION);
        mFileTransferService = new GattProxyService(
                "55555555-5666-4555-5555-555555555555",
                mFileTransferCharacteristic);

        observePhoneToWearableTransferResponses();
        observePhoneToWearableFilePayloads();
    }

    @Override
    public GattProxyService getService() {
        return mFileTransferService;
    }

    @Override
    public void onConnected() {
        Logger.info("onConnected");
    }

    private void observePhoneToWearableFilePayloads() {
        // Each packet gets its own write; a failure is logged and not retried, and the packet
        // stream itself has no error handler here.
        FileTransferResource.getInstance().getPhoneToWearablePacketStream().subscribe(packet -> {
           writeAndGetResult(packet, mFileTransferCharacteristic).subscribe(() -> {
               Logger.debug("Successful write to characteristic " + mFileTransferCharacteristic.getNickname());
           }, error -> {
               Logger.error("Write error for characteristic " + mFileTransferCharacteristic.getNickname(), error);
           });
        });
    }

    private void observePhoneToWearableTransferResponses() {
        mFileTransferCharacteristic
                .getCharacteristicValueStream()
                .subscribe(data -> {
                    // Raw notification bytes are decoded directly, with no DataPacketAssembler in
                    // between.
                    WearableBleResponse response = FileTransferPacketSerializer.deserialize(data);

                    // A null decode result is skipped, so only decoded responses reach the
                    // resource.
                    if (response != null) {
                        FileTransferResource.getInstance().insert(response);
                    }

                }, error -> Logger.error("Error in observePhoneToWearableTransferResponses", error));
    }

    @Override
    public void onDisconnected() {
        Logger.info("onDisconnected");
    }

}
