package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.KeyValue;

/**
 * String values by key. insert overwrites the value of an existing key, and getByKey gives null
 * for a missing key.
 */
public abstract class KeyValueDao extends HWDao {

    public abstract long insert(KeyValue keyValue);

    public abstract String getByKey(String key);

    public abstract int deleteByKey(String key);
}
