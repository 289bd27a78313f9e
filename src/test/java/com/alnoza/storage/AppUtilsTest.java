/*
 * Checks that AppUtils.getDeviceId still returns a value when the telephony lookup is refused. The
 * value is then taken from the Android id stored in secure settings, and the expected string is
 * the fixed result for the id 1a2b.
 */
package com.alnoza.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void refusedTelephonyIdFallsBackToTheAndroidId() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b");
		// As on API 29+ (or with READ_PHONE_STATE refused): the telephony call throws SecurityException.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertEquals("6699", AppUtils.getDeviceId(app));
	}
}
