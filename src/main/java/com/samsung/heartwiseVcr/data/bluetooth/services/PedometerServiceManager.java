/*
 * Listens to two notification characteristics of one GATT service and stores the step records they
 * carry. Live notifications are decoded one packet at a time. Sync notifications first pass
 * through a packet assembler that emits whole byte payloads. Each path decodes into a list of
 * Steps, keeps that list in a field and inserts it into the steps resource. The subscriptions open
 * in the constructor, and the getters return whatever list the latest notification produced, or
 * null before one arrives.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import com.samsung.heartwiseVcr.data.bluetooth.DataPacketAssembler;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.StepsByteSerializer;
import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.resource.StepsResource;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import java.util.List;

/**
 * Subscribes to and reads raw data from the Pedometer service
 */
public class PedometerServiceManager extends ServiceManager {

    private GattProxyCharacteristic mLiveStepCharacteristic = new GattProxyCharacteristic(
                    "LIVE_STEP",
                    "33321212-1212-1212-1212-121212121324",
                    GattProxyCharacteristic.SubscriptionType.NOTIFICATION);

    private GattProxyCharacteristic mSyncStepCharacteristic = new GattProxyCharacteristic(
            "STEP_SYNC",
            "33321212-1212-2424-1212-121212121212",
            GattProxyCharacteristic.SubscriptionType.NOTIFICATION);

    private GattProxyService mPedometerService;
    /**
     * Declared after mSyncStepCharacteristic because field initializers run in textual order;
     * moved above it, this line would call getCharacteristicValueStream on a null field.
     */
    private DataPacketAssembler mStepSyncAssembler = new DataPacketAssembler("stepSync", mSyncStepCharacteristic.getCharacteristicValueStream());

    private List<Steps> mSyncStepsList;
    private List<Steps> mLiveStepsList;

    public PedometerServiceManager() {
        mPedometerService = new GattProxyService("22222222-2222-2222-2222-222222222222",
                mLiveStepCharacteristic, mSyncStepCharacteristic);

        // Runs after the service is built, so every later notification from either characteristic
        // is decoded and stored.
        initObservers();
    }

    private void initObservers() {
        observeLiveStepCount();
        observeStepSync();
    }

    @Override
    public GattProxyService getService() {
        return mPedometerService;
    }

    /**
     * Data is assembled in DataPacketAssembler and turned into list of Steps
     */
    private void observeStepSync() {
        mStepSyncAssembler.getAssembledData().subscribe(package_steps_byte -> {
            // Empty assembled payloads are skipped, so mSyncStepsList keeps the list from the
            // previous sync.
            if (package_steps_byte.length > 0) {
                mSyncStepsList = StepsByteSerializer.deserializeList(package_steps_byte);
                Logger.debug("deserialized step data with " + mSyncStepsList.size() + " step records");
                StepsResource.getInstance().insertList(mSyncStepsList);
            }
        }, error -> {
            Logger.error("observeStepSync", error);
        });
    }


    private void observeLiveStepCount() {
        mLiveStepCharacteristic.getCharacteristicValueStream().subscribe(batchOfStepsPacket_bytes -> {
            // Unlike the sync path, there is no length check here, so every notification goes
            // straight to the single-packet deserializer.
            mLiveStepsList = StepsByteSerializer.deserialize(batchOfStepsPacket_bytes);
            Logger.info("Got batch of " + mLiveStepsList.size() + " step intervals from live steps");

            StepsResource.getInstance().insertList(mLiveStepsList);
        }, error -> {
            Logger.error("observeLiveStepCount", error);
        });
    }

    public List<Steps> getSyncStepsList() {
        // Null until the first non-empty sync payload has been decoded.
        return mSyncStepsList;
    }

    public List<Steps> getLiveStepsList() {
        return mLiveStepsList;
    }

}
