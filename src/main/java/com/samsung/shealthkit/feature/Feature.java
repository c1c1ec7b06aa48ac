/*
 * Base for an enabled SDK capability: a subclass reports which SHealthKitFeature it is and holds a
 * string-keyed config map, which FeatureController reads through getConfig.
 */
package com.samsung.shealthkit.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines a feature this API will offer
 */

public abstract class Feature {

    public enum SHealthKitFeature{
        BLUETOOTH,
        SYNC,
        LOGGER
    }

    private Map<String, Object> mConfigs;

    public Feature() {
        mConfigs = new HashMap<>();
    }

    public Feature(Map<String, Object> configs) {
        // The caller's map is kept as is, so addConfig also writes into that map.
        mConfigs = configs;
    }

    public abstract SHealthKitFeature getFeature();

    public final void addConfig(String key, Object config){
        mConfigs.put(key, config);
    }

    public final Object getConfig(String key){
        return mConfigs.get(key);
    }
}
