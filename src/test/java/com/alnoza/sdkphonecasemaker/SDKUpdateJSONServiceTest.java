/*
 * Runs one catalogue update end to end. startUpdate only queues an intent, so the test builds the
 * service itself and calls onHandleIntent on the test thread, while StubServers answers the
 * download. Afterwards phone text holds the fetched catalogue with a PHONE_BRAND string, and
 * UPDATE_JSON_FILE holds today's date in dd/MM/yyyy.
 */
package com.alnoza.sdkphonecasemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alnoza.storage.PhoneCaseStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.servers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SDKUpdateJSONServiceTest {

	@Test
	public void updateFetchesTheCatalogueIntoPhoneTextAndRecordsTheDay() throws Exception {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		SDKUpdateJSONService.startUpdate(app, "TEST", "TEST");
		Intent started = shadowOf(app).getNextStartedService();
		// Calling onHandleIntent directly makes the whole update finish before the assertions run.
		Robolectric.buildService(SDKUpdateJSONService.class, started).create().get().onHandleIntent(started);

		JSONObject saved = new JSONObject(PhoneCaseStorage.readPhoneText(app));
		assertEquals("Pillows", saved.getJSONObject("HOME_SCREEN").getJSONObject("pillow").getString("productName"));
		assertTrue(saved.getString("PHONE_BRAND").length() > 10);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
				PreferenceManager.getDefaultSharedPreferences(app).getString("UPDATE_JSON_FILE", "0"));
	}
}
