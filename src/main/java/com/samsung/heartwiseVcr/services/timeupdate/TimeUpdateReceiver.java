/*
 * Forwards every broadcast it receives to TimeDataResource, which publishes time data again. The
 * Intent's action and extras are not read.
 */
package com.samsung.heartwiseVcr.services.timeupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.heartwiseVcr.data.resource.TimeDataResource;

public class TimeUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeDataResource.getInstance().publishTimeData();
    }
}
