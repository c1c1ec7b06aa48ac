package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.Provider;

import java.util.List;

/**
 * insert replaces a stored provider with the same key and returns one row id per provider, in
 * list order.
 */
public abstract class ProviderDao extends HWDao {

    public abstract long[] insert(List<Provider> providers);
}
