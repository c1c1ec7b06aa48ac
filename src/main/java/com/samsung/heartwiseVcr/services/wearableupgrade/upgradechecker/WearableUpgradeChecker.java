/*
 * Contract for asking whether a wearable has an app upgrade, with the answer delivered as an
 * Observable of CheckUpgradeResponse.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.upgradechecker;

import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.CheckUpgradeResponse;

import io.reactivex.Observable;

public interface WearableUpgradeChecker {
    Observable<CheckUpgradeResponse> checkUpdate(Wearable wearable);
}
