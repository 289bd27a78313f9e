/*
 * Runs a chain of cart-reminder notifications. scheduleAlarm sets a wake-up alarm that reaches
 * SDKMasterAlarmReceiver, which calls showNotification. Dismissing that notification starts
 * SDKNotificationHandlerActivity with the next id and delay, and the activity calls scheduleAlarm
 * again; ids step 1, 2, 3 and then end at 0. Message text and delays come from a JSON array in
 * default preferences, with built-in fallbacks.
 */
package com.alnoza.sdkphonecasemaker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKMasterApplication extends MultiDexApplication {

    private NotificationManager notificationManager;
    /**
     * Shared by both methods: showNotification fills it lazily, and scheduleAlarm reloads it on
     * each call.
     */
    SharedPreferences preferences;

    public void showNotification(int notificationId){
        NotificationCompat.BigTextStyle bigTextHtmlStyle = null;
        notificationManager = (NotificationManager)
                getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String contentText = null;
        if(preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

        JSONObject jsonObject = null;
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString("NOTIFICATION_DETAILS", "[]"));
            // Notification n reads array element n-1, and an id of 0 or below reads element 0; for
            // example, id 3 reads index 2. A malformed or too-short array, including the "[]"
            // default, throws JSONException and leaves jsonObject null, which selects the fallback
            // text below.
            jsonObject = jsonArray.getJSONObject((notificationId>0)?notificationId-1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent deleteIntent = new Intent(getBaseContext(), SDKNotificationHandlerActivity.class);
        // Each branch picks the text and the next delay, then tags the delete intent with the
        // following id: 1 leads to 2, 2 to 3, and anything else to 0, which
        // SDKNotificationHandlerActivity ignores.
        if(notificationId==1){
            if(jsonObject != null){
                try {
                    contentText = jsonObject.getString("msg");
                    // If msg is present but timeInterval is not, the text is kept but the delete
                    // intent has no ALARM_TIMING, so the handler activity schedules nothing.
                    deleteIntent.putExtra("ALARM_TIMING",jsonObject.getLong("timeInterval"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                contentText = "Checkout in next 20mints, Get Rs.100 off";
                deleteIntent.putExtra("ALARM_TIMING", DateUtils.DAY_IN_MILLIS);
            }
            deleteIntent.putExtra("NOTIFICATION_ID",2);
        }
        else if(notificationId==2){
            if(jsonObject != null){
                try {
                    contentText = jsonObject.getString("msg");
                    deleteIntent.putExtra("ALARM_TIMING",jsonObject.getLong("timeInterval"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                contentText = "Your Cart running out of stock, check out in next 10mints.";
                // A delay in milliseconds, which scheduleAlarm adds to the current time.
                deleteIntent.putExtra("ALARM_TIMING", 259200000L);
            }
            deleteIntent.putExtra("NOTIFICATION_ID",3);
        }
        else{
            if(jsonObject != null){
                try {
                    contentText = jsonObject.getString("msg");
                    deleteIntent.putExtra("ALARM_TIMING",jsonObject.getLong("timeInterval"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                contentText = "That stuff in your cart would look way better in your house";
                deleteIntent.putExtra("ALARM_TIMING",259200000L);
            }
            deleteIntent.putExtra("NOTIFICATION_ID",0);
        }

        Intent intent = new Intent(getBaseContext(), PhoneSDKMainActivity.class);
        intent.putExtra("callerType", "Notification");
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification updates this
        // PendingIntent's extras instead of creating a new one. The content and delete intents
        // target different activities, so they stay separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        bigTextHtmlStyle = new NotificationCompat.BigTextStyle();
        bigTextHtmlStyle.bigText(contentText);
        bigTextHtmlStyle.setBigContentTitle("Items pending in your card");
        bigTextHtmlStyle.setSummaryText("Get Rs.100 off");

        Notification notification =  new NotificationCompat.Builder(getBaseContext())
                .setSmallIcon(R.drawable.dailyorders)
                .setContentTitle("Items pending in your card")
                .setColor(getResources().getColor(R.color.cb_otpReceivedColor))
                .setDeleteIntent(PendingIntent.getActivity(getBaseContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentText(contentText)
                .setStyle(bigTextHtmlStyle)
                .setContentIntent(pendingIntent).build();
        // FLAG_AUTO_CANCEL clears the notification when the user taps it, which opens
        // PhoneSDKMainActivity with callerType Notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        // A second notification with the same id replaces the shown one instead of stacking beside
        // it.
        notificationManager.notify(notificationId, notification);
    }

    public void scheduleAlarm(long alarmTime, int notificationId){

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both cart preferences default to the string "0". The alarm is set only when a cart id
        // exists and its product count is not "0".
        if(!preferences.getString("LOCAL_CART_ID","0").equals("0")){
            if(!preferences.getString("LOCAL_CART_PRODUCT_COUNT","0").equals("0")) {
                // Set the alarm here.
                Intent intentAlarm = new Intent(getBaseContext(), SDKMasterAlarmReceiver.class);
                intentAlarm.putExtra("ALARM_TIMING", alarmTime);
                intentAlarm.putExtra("NOTIFICATION_ID", notificationId);
                // The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent
                // each time, so a new alarm replaces any pending one and only the newest id fires.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(getBaseContext(), 3791, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmMgr = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                // alarmTime is a delay, not a timestamp: with alarmTime 60000 the broadcast is due
                // about one minute from now, and RTC_WAKEUP wakes the device for it.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + alarmTime, pendingIntent);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any class in them is needed.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
