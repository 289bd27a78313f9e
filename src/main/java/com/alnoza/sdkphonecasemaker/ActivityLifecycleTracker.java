package com.alnoza.sdkphonecasemaker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Starts the cart-reminder chain: when the last started activity of the app stops (the app goes
 * to the background), the first reminder is scheduled. scheduleAlarm schedules nothing while the
 * cart is empty, and a later call replaces the pending alarm.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /** Delay of the first reminder after the app leaves the screen: one hour. */
    static final long FIRST_REMINDER_DELAY = 60 * 60 * 1000L;

    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            ((SDKMasterApplication) activity.getApplication()).scheduleAlarm(FIRST_REMINDER_DELAY, 1);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
