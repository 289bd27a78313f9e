/*
 * Hands each alarm broadcast to SDKMasterApplication.showNotification with its NOTIFICATION_ID
 * extra, or 0 when that extra is absent.
 */
package com.alnoza.sdkphonecasemaker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class SDKMasterAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((SDKMasterApplication)context.getApplicationContext()).showNotification(intent.getIntExtra("NOTIFICATION_ID", 0));
    }
}
