/*
 * Forwards reminder changes from the reminder resource to the wearable over two write-only
 * characteristics. Added and updated reminders are merged into one stream, serialized in full and
 * written to the set characteristic. Deleted reminders are reduced to their id bytes and written
 * to the remove characteristic. Each write is queued by that characteristic's own BLEWriteHandler.
 * On success the reminder is marked SYNCED_TO_WATCH, and each branch shown ends by removing the
 * "reminder_" + id work item from DataSyncManager, passing the error message or an empty string.
 * The writers only get a peripheral when onPeripheralBound runs.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.ReminderSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.transport.BLEWriteHandler;
import com.samsung.heartwiseVcr.data.resource.ReminderResource;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import io.reactivex.Observable;

public class ReminderServiceManager extends ServiceManager {

    /**
     * SubscriptionType.NONE: this characteristic is only written to, never observed.
     */
    private GattProxyCharacteristic mSetReminderCharacteristic = new GattProxyCharacteristic(
            "SET_REMINDER",
            "44444444-5555-5555-5555-444444444444",
            GattProxyCharacteristic.SubscriptionType.NONE);

    private GattProxyCharacteristic mRemoveReminderCharacteristic = new GattProxyCharacteristic(
            "REMOVE_REMINDER",
            "44444444-5555-2424-5555-444444444444",
            GattProxyCharacteristic.SubscriptionType.NONE);

    private GattProxyService mReminderService;

    /**
     * One handler per characteristic, so set and remove writes queue independently and one kind
     * never waits behind the other.
     */
    private BLEWriteHandler mSetReminderCharacteristicWriter = new BLEWriteHandler(mSetReminderCharacteristic);
    private BLEWriteHandler mRemoveReminderCharacteristicWriter = new BLEWriteHandler(mRemoveReminderCharacteristic);

    public ReminderServiceManager() {
        mReminderService = new GattProxyService("12345678-1212-1212-1212-121212121212",
                mSetReminderCharacteristic, mRemoveReminderCharacteristic);

        initObservers();
    }

    @Override
    public GattProxyService getService() {
        return mReminderService;
    }

    private void initObservers() {
        observeSetReminders();
        observeRemoveReminders();
    }

    private void observeSetReminders() {
        // Additions and updates take the same path, so an updated reminder is resent in full
        // through the set characteristic.
        Observable.merge(
                ReminderResource.getInstance().getReminderAddedStream(),
                ReminderResource.getInstance().getReminderUpdatedStream()
                )
                .subscribe(reminder -> {
                    String reminderId = reminder.getId();
                    Logger.info("Reminder set needs to be sent to wearable reminderId " + reminderId);

                    byte[] reminder_bytes = ReminderSerializer.serialize(reminder);

                    // write returns a cold Observable; this inner subscribe is what queues the
                    // transmission, and each reminder event queues its own.
                    mSetReminderCharacteristicWriter.write(reminder_bytes)
                            .subscribe(
                                    (transmissionId) -> {
                                        Logger.debug("Successful write in observeSetReminders");
                                        updateSyncStatus(reminderId);
                                    },
                                    (error) -> {
                                        Logger.warning("Write error in observeSetReminders", error);
                                        // On a failed write the sync status is left unchanged, but
                                        // the work item is still removed, with the error message
                                        // as its reason.
                                        DataSyncManager.getInstance().removeSyncWork("reminder_" + reminderId, error.getMessage());
                                    });
                }, (error) -> {
                    Logger.error("observeSetReminders", error);
                });
    }

    private void observeRemoveReminders() {
        ReminderResource.getInstance().getReminderDeletedStream()
                .subscribe(reminder -> {
                    String reminderId = reminder.getId();
                    Logger.info("Reminder change needs to be sent to wearable reminderId " + reminderId);

                    // Only the reminder's id bytes are sent for a removal, not the full record.
                    byte[] uuid_bytes = ReminderSerializer.serializeUuid(reminder);

                    // Removals go through the second writer, so they are queued apart from pending
                    // set writes.
                    mRemoveReminderCharacteristicWriter.write(uuid_bytes)
                            .subscribe((transmissionId) -> {
                                Logger.debug("Successful write in observeRemoveReminders");
                                updateSyncStatus(reminderId);
                            }, (error) -> {
                                Logger.warning("Write error in observeRemoveReminders", error);
                                DataSyncManager.getInstance().removeSyncWork("reminder_" + reminderId, error.getMessage());
                            });
                }, (error) -> {
                    Logger.error("observeRemoveReminders", error);
                });
    }

    private void updateSyncStatus(String reminderId) {
        // The status update is itself asynchronous; the work item is removed only once it succeeds
        // or fails.
        ReminderResource.getInstance().updateSyncStatus(reminderId, SyncStatus.SYNCED_TO_WATCH)
                .subscribe((reminderList) -> {
                    Logger.debug("updateSyncStatus success in updateSyncStatus");
                    // An empty message marks this removal as successful, in contrast to the error
                    // branches that pass error.getMessage().
                    DataSyncManager.getInstance().removeSyncWork("reminder_" + reminderId, "");
                }, (error) -> {
                    Logger.warning("resource error in updateSyncStatus", error);
                    DataSyncManager.getInstance().removeSyncWork("reminder_" + reminderId, error.getMessage());
                });
    }

    @Override
    public void onPeripheralBound(GattProxyPeripheral proxyPeripheral) {
        mSetReminderCharacteristicWriter.setPeripheral(proxyPeripheral);
        mRemoveReminderCharacteristicWriter.setPeripheral(proxyPeripheral);
    }

}
