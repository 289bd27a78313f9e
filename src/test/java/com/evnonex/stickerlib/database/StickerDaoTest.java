/*
 * Exercises StickerDao against the app's sticker database under Robolectric, with a DAO opened
 * before each test and closed after it. The tests check the default lock type for an unknown
 * category, unlock records, replacing the info row and the ads, and an upgrade through
 * StickerDbHelper that leaves the tables empty.
 */
package com.evnonex.stickerlib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.MasterCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerDaoTest {

	private StickerDao dao;

	@Before
	public void open() {
		dao = new StickerDao(RuntimeEnvironment.getApplication());
		dao.open();
	}

	@After
	public void close() {
		dao.close();
	}

	@Test
	public void lockTypeIsTheStoredOneAndElevenForAnUnknownCategory() {
		MasterCategory category = new MasterCategory();
		category.setCat_Id(8);
		category.setLock(2);
		dao.insertCategory(category);

		// The stored lock 2 comes back for category 8; category 9 was never inserted, and it gets
		// 11.
		assertEquals(2, dao.getCategoryLockType(8));
		assertEquals(11, dao.getCategoryLockType(9));
	}

	@Test
	public void unlockRecordsUnlockAndDeletingThemLocksAgain() {
		assertFalse(dao.isCategoryUnlocked(8));
		// Unlocking 8 leaves 9 locked, and deleteAddLock(8) removes the record again.
		dao.unlockCategory(8, "");
		assertTrue(dao.isCategoryUnlocked(8));
		assertFalse(dao.isCategoryUnlocked(9));
		dao.deleteAddLock(8);
		assertFalse(dao.isCategoryUnlocked(8));
	}

	@Test
	public void replacingTheInfoRowKeepsTheAdsAndGivesTheNewVersion() {
		dao.insertInfoSticker(6, "sticker", "v_1_1");
		Ads_Model ad = new Ads_Model();
		ad.setPackage_id("com.example.promo");
		dao.insertAd(ad);

		// Replacing the info row changes the version, and the ad inserted before stays, still one
		// row.
		dao.replaceInfoSticker(6, "sticker", "v_2_1");

		assertEquals("v_2_1", dao.getInfoStickerVersion());
		assertEquals(1, dao.getAds().size());
	}

	@Test
	public void replacingIntoEmptyTablesInsertsTheNewRows() {
		// With no existing rows, both replace calls insert.
		dao.replaceInfoSticker(6, "sticker", "v_2_1");
		dao.replaceAds(new Ads_Model[]{new Ads_Model()});

		assertEquals("v_2_1", dao.getInfoStickerVersion());
		assertEquals(1, dao.getAds().size());
	}

	@Test
	public void anUpgradeRecreatesTheTables() {
		dao.insertInfoSticker(6, "sticker", "v_1_1");
		StickerDbHelper helper = new StickerDbHelper(RuntimeEnvironment.getApplication());
		// onUpgrade is called directly on a second helper's writable database; the DAO opened in
		// setUp then reads no version, so the data is gone.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();

		assertNull(dao.getInfoStickerVersion());
	}
}
