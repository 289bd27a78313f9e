/*
 * Checks the share screen's buttons under Robolectric. While the target package is absent, a tap
 * opens that app's store page. Once install registers the package with the shadow package manager,
 * the same tap sends the image straight to that app. One activity serves the whole test, so each
 * install stays in effect for the later taps, and each tap's intent is read back with
 * getNextStartedActivity.
 */
package com.alnoza.cutecam.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alnoza.cutecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * Registers a minimal PackageInfo; the application info carries the same package name so a
	 * lookup by either field finds it.
	 */
	static void install(ShareActivity a, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(info);
	}

	@Test
	public void shareButtonsSendTheImageToTheAppOrOpenItsStorePage() {
		File image = new File("/sdcard/CuteCam/a.jpg");
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("shareimagepath", image.getPath())).setup().get();

		a.findViewById(R.id.pv_whatapp).performClick();
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.whatsapp"), market.getData());

		// From here the button takes the send path, and the stream extra is the file Uri built
		// from the path given in shareimagepath.
		install(a, ShareActivity.WHATSAPP);
		a.findViewById(R.id.pv_whatapp).performClick();
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Besides the explicit package, the mail intent carries a store link in EXTRA_TEXT.
		install(a, ShareActivity.EMAIL);
		a.findViewById(R.id.pv_mail).performClick();
		send = shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.android.gm", send.getPackage());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.photoshare",
				send.getStringExtra(Intent.EXTRA_TEXT));

		install(a, ShareActivity.INSTAGRAM);
		a.findViewById(R.id.pv_instagram).performClick();
		send = shadowOf(a).getNextStartedActivity();
		assertEquals("com.instagram.android", send.getPackage());
		// Unlike the first app, this one gets the wildcard image type.
		assertEquals("image/*", send.getType());
	}
}
