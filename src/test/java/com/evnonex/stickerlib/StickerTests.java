package com.evnonex.stickerlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.device.Device;

/** Test helpers of the sticker picker's tests. */
public final class StickerTests {

	private StickerTests() {
	}

	/** Idles the main looper until the condition holds (background work runs meanwhile), at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Delivers a broadcast to the receivers that the manifest declares for it, as the device does. */
	public static int deliverToManifestReceivers(Context context, Intent intent) throws Exception {
		int receivers = Device.deliverToManifestReceivers(context, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return receivers;
	}
}
