/*
 * Lifecycle states of an upgrade task: starting, ongoing, then failed, succeeded or aborted.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.data;

public enum TaskStatus {
    STARTING,
    ONGOING,
    FAILED,
    SUCCEEDED,
    ABORTED
}
