// Stand-in for the AWS Mobile SDK's TransferService: a service that does nothing, since transfers here run in TransferUtility.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
