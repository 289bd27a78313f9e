/*
 * Broadcasts PACKAGE_ADDED for a package that no category waits for, then checks that one manifest
 * receiver took it, that category 0 stays locked and that no toast was shown.
 */
package com.evnonex.stickerlib.syncdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evnonex.stickerlib.StickerTests;
import com.evnonex.stickerlib.database.StickerDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The unlock and relock through the promoted app are in MainStickerActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class NewAppInstalledReceiverTest {

	@Test
	public void anInstalledAppThatNoCategoryWaitsForUnlocksNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
		// The helper returns how many manifest receivers got the broadcast and idles the main
		// looper, so any toast or database write has run before the checks.
		assertEquals(1, StickerTests.deliverToManifestReceivers(context, added));

		StickerDao dao = new StickerDao(context);
		dao.open();
		assertFalse(dao.isCategoryUnlocked(0));
		dao.close();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
