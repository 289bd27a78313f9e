package com.evnonex.stickerlib.syncdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.evnonex.stickerlib.StickerTests;
import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAppInstalledReceiverTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private boolean broadcastAndCheck(String action, String pkg, int catId) throws Exception {
		assertEquals(1, StickerTests.deliverToManifestReceivers(context, new Intent(action, Uri.parse("package:" + pkg))));
		StickerDao dao = new StickerDao(context);
		dao.open();
		boolean unlocked = dao.isCategoryUnlocked(catId);
		dao.close();
		return unlocked;
	}

	@Test
	public void installingThePromotedAppUnlocksItsCategoryAndRemovingItLocksIt() throws Exception {
		AppUtils.setPreferenceInt(context, "com.example.promo", 7);

		assertTrue(broadcastAndCheck(Intent.ACTION_PACKAGE_ADDED, "com.example.promo", 7));
		assertEquals("Category is successfully unlocked", ShadowToast.getTextOfLatestToast());
		assertFalse(broadcastAndCheck(Intent.ACTION_PACKAGE_REMOVED, "com.example.promo", 7));
	}

	@Test
	public void anAppNoCategoryWaitsForUnlocksNothing() throws Exception {
		assertFalse(broadcastAndCheck(Intent.ACTION_PACKAGE_ADDED, "com.example.other", 0));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
