/*
 * Contract for fetching where the latest wearable app build can be downloaded, returned as an
 * Observable of UpgradeProviderResponse.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.upgradeprovider;

import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeProviderResponse;

import io.reactivex.Observable;

public interface WearableUpgradeProvider {
    Observable<UpgradeProviderResponse> requestLatestWearableAppUri(Wearable wearable);
}
