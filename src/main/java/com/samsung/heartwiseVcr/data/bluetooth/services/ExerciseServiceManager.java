/*
 * Moves exercise data between the phone and a wearable over one GATT service with three
 * characteristics. Exercise-list and exercise-detail notifications pass through
 * DataPacketAssembler. The decoded UUID list goes to DataSyncManager, and each decoded exercise is
 * stored in ExerciseResource. Fetching a detail is a chain: ExerciseSyncManager emits a UUID, that
 * UUID is written to the detail descriptor, a successful descriptor write triggers a read of the
 * detail characteristic, and the assembled result is stored. Exercises pushed by ExerciseResource
 * are serialized and written to a write-only characteristic, then marked NEEDS_STATUS_UPDATE while
 * ExerciseSyncManager's work entries are swapped.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import com.samsung.heartwiseVcr.data.bluetooth.DataPacketAssembler;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.ExerciseSerializer;
import com.samsung.heartwiseVcr.data.bluetooth.transport.BLEWriteHandler;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.resource.ExerciseResource;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.ExerciseSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyDescriptor;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import java.util.List;

public class ExerciseServiceManager extends ServiceManager {
    /**
     * Built once in the constructor from all three characteristics and handed out through
     * getService.
     */
    private GattProxyService mExerciseService;

    // Exercise list
    private DataPacketAssembler mExerciseListAssembler;
    /**
     * Replaced whenever a non-empty list arrives; stays null until then.
     */
    private List<String> mExerciseUuidList;

    // Exercise details
    private GattProxyCharacteristic mExerciseDetailCharacteristic;
    private DataPacketAssembler mExerciseDetailAssembler;
    /**
     * Holds the most recently decoded exercise; empty payloads leave the previous value in place.
     */
    private Exercise mExercise;
    /**
     * Each exercise UUID is written here before the detail characteristic is read, so this
     * descriptor's write stream drives readExerciseDetails.
     */
    private GattProxyDescriptor mExerciseDetailUuidDescriptor;

    // Send exercise data to wearable
    private BLEWriteHandler mExerciseCharacteristicWriter;

    /**
     * Every field must be assigned before initObservers runs, because each observer dereferences
     * an assembler, the descriptor or the writer.
     */
    public ExerciseServiceManager() {
        GattProxyCharacteristic exerciseListCharacteristic = new GattProxyCharacteristic(
                "EXERCISE_LIST", "33321212-1212-1212-1212-121212121212",
                GattProxyCharacteristic.SubscriptionType.NOTIFICATION);
        // The assembler reads this characteristic's value stream, and its getAssembledData is what
        // observeExerciseList subscribes to.
        mExerciseListAssembler = new DataPacketAssembler("exerciseList",
                exerciseListCharacteristic.getCharacteristicValueStream());

        mExerciseDetailUuidDescriptor = new GattProxyDescriptor("00009001-0000-1000-8000-00805F9B34FB");
        mExerciseDetailCharacteristic = new GattProxyCharacteristic(
                "EXERCISE_DETAIL", "12121212-1212-1212-1212-121212121212",
                GattProxyCharacteristic.SubscriptionType.NOTIFICATION,
                mExerciseDetailUuidDescriptor);
        mExerciseDetailAssembler = new DataPacketAssembler("exerciseDetail",
                mExerciseDetailCharacteristic.getCharacteristicValueStream());

        // SubscriptionType.NONE: this characteristic is only written, through
        // mExerciseCharacteristicWriter, and never listened to.
        GattProxyCharacteristic exerciseCharacteristic = new GattProxyCharacteristic(
                "EXERCISE", "77777777-8888-8888-8888-777777777777",
                GattProxyCharacteristic.SubscriptionType.NONE);
        mExerciseCharacteristicWriter = new BLEWriteHandler(exerciseCharacteristic);

        mExerciseService = new GattProxyService("99999999-9999-9999-9999-999999999999",
                exerciseListCharacteristic, mExerciseDetailCharacteristic, exerciseCharacteristic);

        initObservers();
    }

    private void initObservers() {
        observeExerciseList();
        observeExerciseDescriptorWrite();
        observeExerciseDetails();
        observeExercisesToSyncToWearable();
        observeWriteExerciseDetail();
    }

    private void observeExerciseDetails() {
        mExerciseDetailAssembler.getAssembledData()
                .subscribe(exerciseData -> {
                    // A zero-length assembled payload is skipped, so nothing is stored and the
                    // sync manager is not called for it.
                    if (exerciseData.length > 0) {
                        mExercise = ExerciseSerializer.deserialize(exerciseData);
                        Logger.debug("Got from watch exercise " + mExercise.getUuid() + ". It will be added to SyncWork");
                        mExercise.log();

                        // The exercise is stored before ExerciseSyncManager.getExerciseDetail is
                        // called, which closes one round of the descriptor-write, read, assemble
                        // chain.
                        ExerciseResource.getInstance().insert(mExercise);
                        ExerciseSyncManager.getInstance().getExerciseDetail();
                    }
                }, error -> Logger.error("observeExerciseDetails", error));
    }

    private void observeExerciseList() {
        mExerciseListAssembler.getAssembledData()
                .subscribe(exerciseUuidListData -> {
                    if (exerciseUuidListData.length > 0) {
                        // The whole list is replaced rather than merged, and the new list is
                        // passed on to DataSyncManager.
                        mExerciseUuidList = ExerciseSerializer.deserializeUuidList(exerciseUuidListData);
                        Logger.info("Got exercise list with " + mExerciseUuidList.size()  + " uuids");
                        DataSyncManager.getInstance().wearableExerciseListReceived(mExerciseUuidList);
                    }
                }, error -> Logger.error("observeExerciseList", error));
    }

    private void observeExerciseDescriptorWrite() {
        mExerciseDetailUuidDescriptor.getDescriptorWriteStream().subscribe(writeResult -> {
            // Write success
            Logger.info("Exercise descriptor write success");
            // The read is issued only for a success emission; a write failure is reported through
            // observeWriteExerciseDetail's error handler instead.
            readExerciseDetails();

        }, error -> Logger.error("observeExerciseDescriptorWrite", error));
    }

    private void observeExercisesToSyncToWearable() {
        ExerciseResource.getInstance().getSyncToWatchStream().subscribe(exercise -> {
            // New exercise. Time to send to Wearable
            Logger.info("New unsynced exercise. Time to send to wearable.");
            exercise.log();
            // Only UNSYNCED_TO_WATCH exercises are written; any other status is logged and dropped
            // without touching sync work.
            if (exercise.getSyncStatus() != SyncStatus.UNSYNCED_TO_WATCH) {
                Logger.error("observeExercisesToSyncToWearable error exercise has wrong SyncStatus " + exercise.getSyncStatus());
                return;
            }

            byte[] serialized = ExerciseSerializer.serialize(exercise);
            // The UUID is captured so the async callbacks can build work keys, e.g. uuid "abc"
            // gives "exerciseToWatch_abc" and "syncStatusUpdate_abc".
            final String uuid = exercise.getUuid();
            // After a successful write the status is set to NEEDS_STATUS_UPDATE, a status-update
            // work item is added and the server code is queued for the watch; if the write or the
            // status update fails, the exerciseToWatch work is removed with the error message.
            mExerciseCharacteristicWriter.write(serialized).subscribe(transmissionId -> {
                // Write was successful
                Logger.debug("write to exercise characteristic success");

                // Mark the exercise as needing a status update, then send the server code to the wearable
                ExerciseResource.getInstance().updateSyncStatus(uuid, SyncStatus.NEEDS_STATUS_UPDATE)
                        .subscribe(response -> {
                    Logger.debug("exercise updateSyncStatus set to NEEDS_STATUS_UPDATE success");

                    // New sync work
                    ExerciseSyncManager.getInstance().addSyncWork("syncStatusUpdate_" + uuid);
                    ExerciseResource.getInstance().startServerCodeUpdateToWatch(exercise.getServerCode(), uuid);

                    // The empty second argument marks the success path; both failure paths pass
                    // error.getMessage() instead.
                    ExerciseSyncManager.getInstance().removeSyncWork("exerciseToWatch_" + uuid, "");
                }, error -> {
                    Logger.warning("exercise updateSyncStatus to NEEDS_STATUS_UPDATE", error);

                        ExerciseSyncManager.getInstance().removeSyncWork("exerciseToWatch_" + uuid, error.getMessage());
                });

            }, error -> {
                Logger.warning("Write error for mExerciseCharacteristic", error);
                ExerciseSyncManager.getInstance().removeSyncWork("exerciseToWatch_" + uuid, error.getMessage());
            });

        }, error -> Logger.error("observeExercisesToSyncToWearable", error));
    }

    /**
     * The completion callback carries no bytes, so the detail payload is handled only by
     * observeExerciseDetails through the assembler.
     */
    private void readExerciseDetails() {
        Logger.info("readExerciseDetails");
        read(mExerciseDetailCharacteristic)
                .subscribe(() -> {
                    Logger.info("Read exercise details success!");
                }, error -> Logger.error("Read exercise details", error));
    }

    private void observeWriteExerciseDetail() {
        ExerciseSyncManager.getInstance().getWriteExerciseDetailStream()
                .subscribe(exerciseUuid -> {
                    // getBytes() with no argument uses the platform default charset to encode the
                    // UUID string.
                    writeAndGetResult(exerciseUuid.getBytes(), mExerciseDetailUuidDescriptor)
                            .subscribe(() -> {
                                Logger.debug("write to mExerciseUuidDescriptor success");
                            }, error -> {
                                Logger.warning("Write error for mExerciseUuidDescriptor", error);
                                // Only a failed descriptor write ends the exerciseFromWatch work
                                // here; on success the chain continues through
                                // observeExerciseDescriptorWrite.
                                ExerciseSyncManager.getInstance().removeSyncWork("exerciseFromWatch_" + exerciseUuid, error.getMessage());
                            });
                }, error -> Logger.error("observeWriteExerciseDetail", error));
    }

    @Override
    public GattProxyService getService() {
        return mExerciseService;
    }

    @Override
    public void onPeripheralBound(GattProxyPeripheral gattProxyPeripheral) {
        mExerciseCharacteristicWriter.setPeripheral(gattProxyPeripheral);
    }

    /**
     * May be null before the first list arrives.
     */
    public List<String> getExerciseUuidList() {
        return mExerciseUuidList;
    }

    /**
     * May be null before the first exercise detail arrives.
     */
    public Exercise getExercise() {
        return mExercise;
    }
}
