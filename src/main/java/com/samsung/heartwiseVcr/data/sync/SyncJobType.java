/*
 * Lists the five sync job types, numbered from IDLE at zero.
 */
package com.samsung.heartwiseVcr.data.sync;

public enum SyncJobType {
    IDLE,          //0
    FIRST_TO_WATCH, //1
    FROM_WATCH,     //2
    TO_SERVER,      //3
    ONLY_TO_WATCH   //4
}
