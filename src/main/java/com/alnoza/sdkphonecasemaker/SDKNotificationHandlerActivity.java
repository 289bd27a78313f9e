/*
 * Shows no view: it runs when a reminder notification is dismissed, reschedules the next reminder
 * for ids 1 to 3 that carry ALARM_TIMING, and finishes at once.
 */
package com.alnoza.sdkphonecasemaker;

import android.app.Activity;
import android.os.Bundle;

public class SDKNotificationHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int notificationNumber = getIntent().getIntExtra("NOTIFICATION_ID",0);

        if((notificationNumber==3 || notificationNumber==1 || notificationNumber==2)
                && getIntent().hasExtra("ALARM_TIMING")){

            // The default applies only if ALARM_TIMING holds a non-long value.
            long currentInterval = getIntent().getLongExtra("ALARM_TIMING",6000L);
            ((SDKMasterApplication)getApplicationContext()).scheduleAlarm(currentInterval, notificationNumber);
        }
        finish();
    }
}
