package com.evnonex.stickerlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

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

	/**
	 * Delivers a broadcast to the receivers that the manifest declares for it, as the system does (Robolectric's
	 * own registration of manifest receivers keeps their actions but drops their data schemes).
	 */
	public static int deliverToManifestReceivers(Context context, Intent intent) throws Exception {
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo info : receivers)
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return receivers.size();
	}
}
