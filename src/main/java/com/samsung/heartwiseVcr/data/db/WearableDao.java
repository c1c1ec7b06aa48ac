package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.Wearable;

import java.util.List;

/**
 * Wearables are keyed by device id; insertOrUpdate replaces the stored row of the same device.
 */
public abstract class WearableDao extends HWDao {

    public abstract List<Wearable> getAll();

    public abstract Wearable getByDeviceId(String deviceId);

    public abstract long insertOrUpdate(Wearable wearable);

    public abstract int deleteAll();
}
