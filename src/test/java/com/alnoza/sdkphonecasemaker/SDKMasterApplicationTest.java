/*
 * Exercises the application's cart reminders through the shadow alarm and notification managers. A
 * cart id must be saved for anything to be scheduled. fireAlarm hands the alarm's saved intent
 * straight to SDKMasterAlarmReceiver, as the system would, and the receiver posts the notification
 * numbered by NOTIFICATION_ID. Each notification's delete intent carries the next id, and opening
 * SDKNotificationHandlerActivity with it schedules the next alarm, so the chain advances one
 * dismissal at a time.
 */
package com.alnoza.sdkphonecasemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SDKMasterApplication.class)
public class SDKMasterApplicationTest {

	private SDKMasterApplication app;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = (SDKMasterApplication) RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void fillCart() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOCAL_CART_ID", "7")
				.putString("LOCAL_CART_PRODUCT_COUNT", "1").commit();
	}

	/** Fires the next scheduled alarm as the system would, and returns its intent. */
	private Intent fireAlarm() {
		// peekNextScheduledAlarm returns null when nothing is scheduled, so calling this then
		// fails with a NullPointerException.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		new SDKMasterAlarmReceiver().onReceive(app, intent);
		return intent;
	}

	@Test
	public void leavingTheAppWithAFullCartStartsTheReminderChain() throws Exception {
		fillCart();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NOTIFICATION_DETAILS",
				"[{\"msg\":\"first\",\"timeInterval\":5000},{\"msg\":\"second\",\"timeInterval\":7000}]").commit();
		long before = System.currentTimeMillis();
		// Pausing and stopping a plain Activity is enough to start the first alarm, so the
		// application reacts to any activity.
		Robolectric.buildActivity(Activity.class).setup().pause().stop();
		assertEquals(1, fireAlarm().getIntExtra("NOTIFICATION_ID", 0));
		Notification first = shadowOf(notifications).getNotification(1);
		assertEquals("first", shadowOf(first).getContentText());

		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(PhoneSDKMainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Notification", tap.getStringExtra("callerType"));

		Intent dismissed = shadowOf(first.deleteIntent).getSavedIntent();
		assertEquals(2, dismissed.getIntExtra("NOTIFICATION_ID", 0));
		Activity handler = Robolectric.buildActivity(SDKNotificationHandlerActivity.class, dismissed).setup().get();
		assertTrue(handler.isFinishing());
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// The next alarm must fall about 5 s after the dismissal: at least 5000 ms after the test
		// began and under 6000 ms from now, which leaves 1 s of slack for the test's own run time.
		assertTrue(next.triggerAtTime >= before + 5000 && next.triggerAtTime < System.currentTimeMillis() + 6000);
		fireAlarm();
		assertEquals("second", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
	}

	@Test
	public void emptyCartSchedulesNothingAndMissingDetailsFallBack() {
		// No cart id was saved, so nothing gets scheduled.
		app.scheduleAlarm(1000, 1);
		assertNull(alarms.peekNextScheduledAlarm());

		// No NOTIFICATION_DETAILS are stored, so notification 3 uses the built-in text, and its
		// delete intent carries 0 rather than a next id.
		app.showNotification(3);
		Notification last = shadowOf(notifications).getNotification(3);
		assertEquals("That stuff in your cart would look way better in your house", shadowOf(last).getContentText());
		assertEquals(0, shadowOf(last.deleteIntent).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1));
	}
}
