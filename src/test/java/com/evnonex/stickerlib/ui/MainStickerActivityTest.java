/*
 * Runs the sticker picker against stub store servers started before each test. A DAO opened on the
 * same database checks what the activity stored. Helpers start the activity and wait for its grid
 * adapter or for it to finish, run the services it started, tap a category icon and tap the first
 * sticker. The tests cover picking a free sticker, offline use of the stored catalogue, cancelling
 * when there is neither store nor cache, version-based refresh, three unlock routes and quiet
 * teardown. The store client is swapped through RetrofitClient's static field, and tearDown sets
 * it back to null.
 */
package com.evnonex.stickerlib.ui;

import static com.evnonex.stickerlib.StickerTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.StickerTests;
import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.inapp_util.IabHelper;
import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.network.RetrofitClient;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.servers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MainStickerActivityTest {

	private StickerDao dao;

	@Before
	public void setUp() {
		StubServers.start();
		dao = new StickerDao(RuntimeEnvironment.getApplication());
		dao.open();
	}

	@After
	public void tearDown() throws Exception {
		dao.close();
		setStoreClient(null);
	}

	/** The store unreachable: the client points at a closed port. */
	private static void setStoreClient(Retrofit client) throws Exception {
		// The field is private and static, so it is made accessible and set with a null target.
		Field field = RetrofitClient.class.getDeclaredField("client");
		field.setAccessible(true);
		field.set(null, client);
	}

	private static MainStickerActivity start() throws Exception {
		final MainStickerActivity activity = Robolectric.buildActivity(MainStickerActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The finishing check covers the case where the activity cancels instead of showing a
		// grid.
		waitFor(() -> grid.getAdapter() != null || activity.isFinishing());
		return activity;
	}

	/** Runs the services the activity started, as the system would, each until its work is done. */
	private static void runStartedServices() throws Exception {
		Intent intent;
		// Drains the started-service queue in order; a service started while another runs is
		// picked up by a later loop pass.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			// An IntentService handles intents on its own looper, so idling mServiceLooper runs
			// its queued work before destroy.
			Field looper = IntentService.class.getDeclaredField("mServiceLooper");
			looper.setAccessible(true);
			shadowOf((Looper) looper.get(service.get())).idle();
			service.destroy();
		}
	}

	private static StickerItem[] gridItems(MainStickerActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		StickerItem[] items = new StickerItem[grid.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (StickerItem) grid.getAdapter().getItem(i);
		return items;
	}

	private static void tapCategory(MainStickerActivity activity, final int position) throws Exception {
		RecyclerView icons = (RecyclerView) activity.findViewById(R.id.recyclerViewIcons);
		// Unspecified specs, then a 2000-wide layout, so every icon gets a view holder.
		icons.measure(0, 0);
		icons.layout(0, 0, 2000, 200);
		icons.findViewHolderForAdapterPosition(position).itemView.performClick();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The category at position p has id p + 5, which shows in its sticker URLs: position 0
		// gives "/5/", 1 gives "/6/", 3 gives "/8/".
		waitFor(() -> grid.getAdapter().getCount() > 0
				&& gridItems(activity)[0].getActualitem_url().contains("/" + (position + 5) + "/"));
	}

	private static void tapSticker(MainStickerActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void picksAFreeSticker() throws Exception {
		MainStickerActivity activity = start();
		// The store supplies four icons and a banner, and the first category, id 5, is shown at
		// start.
		assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewIcons)).getAdapter().getItemCount());
		assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.bannerImageView)).getDrawable());
		assertTrue(gridItems(activity)[0].getActualitem_url().contains("/sticker/5/"));

		tapCategory(activity, 1);
		assertEquals(4, gridItems(activity).length);
		// Runs the services started so far before going back to category 0 and picking a sticker,
		// which returns a Bitmap under "stickerImage".
		runStartedServices();
		tapCategory(activity, 0);
		tapSticker(activity);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getParcelableExtra("stickerImage") instanceof Bitmap);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savesTheCatalogueAndImagesAndShowsThemWhenTheStoreIsUnreachable() throws Exception {
		start();
		// The store sends eight categories, although four icons are shown, plus two ads and
		// version v_3_7.
		waitFor(() -> dao.getCategories() != null && dao.getCategories().length == 8 && dao.getAds() != null);
		assertEquals("v_3_7", dao.getInfoStickerVersion());
		assertEquals(2, dao.getAds().size());
		runStartedServices();
		assertEquals(1, dao.getStickerItems(8, 1).length);
		assertEquals(1, dao.getStickerItems(8, 2).length);
		assertEquals(4, dao.getStickerItems(5, 3).length);

		// Port 1 on localhost refuses connections, so the second start must build its icons and
		// grid from the stored rows, images included.
		setStoreClient(new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
				.addConverterFactory(GsonConverterFactory.create()).build());
		MainStickerActivity offline = start();
		assertFalse(offline.isFinishing());
		assertEquals(4, ((RecyclerView) offline.findViewById(R.id.recyclerViewIcons)).getAdapter().getItemCount());
		assertEquals(4, gridItems(offline).length);
		assertNotNull(gridItems(offline)[0].getImageBytes());
	}

	@Test
	public void withNeitherStoreNorCacheItCancels() throws Exception {
		// Same unreachable store on an empty database: the activity finishes with RESULT_CANCELED
		// and the toast.
		setStoreClient(new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
				.addConverterFactory(GsonConverterFactory.create()).build());
		MainStickerActivity activity = start();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals("No internet Connection", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stores a local version plus a stale category 99, one image and one ad, so each test can see
	 * what a refresh keeps or replaces.
	 */
	private void seed(String localVersion) {
		dao.insertInfoSticker(8, "sticker", localVersion);
		MasterCategory stale = new MasterCategory();
		stale.setCat_Id(99);
		dao.insertCategory(stale);
		dao.insertImage(new ImageModel(99, "http://stickerstore.example/old.png", 1, new byte[]{1}));
		Ads_Model ad = new Ads_Model();
		ad.setPackage_id("com.example.stale");
		dao.insertAd(ad);
	}

	private static boolean startedBannerService() {
		Intent intent;
		boolean started = false;
		// Reads the whole queue, so later checks start from an empty one, and reports whether any
		// intent targeted StoreIconBannerService.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			started |= intent.getComponent().getClassName().endsWith("StoreIconBannerService");
		return started;
	}

	@Test
	public void aNewerRemoteVersionReplacesTheCatalogue() throws Exception {
		// From v_2_7 the whole catalogue is replaced: the banner service starts, category 99
		// disappears (its lock falls back to 11) and the version becomes v_3_7.
		seed("v_2_7");
		start();
		assertTrue(startedBannerService());
		waitFor(() -> dao.getCategories() != null && dao.getCategories().length == 8);
		assertEquals(11, dao.getCategoryLockType(99));
		assertEquals("v_3_7", dao.getInfoStickerVersion());
	}

	@Test
	public void aNewerRemoteBuildReplacesOnlyTheAdsAndTheSameVersionNothing() throws Exception {
		// From v_3_1 only the ads are replaced: category 99 stays with lock 0 and no banner
		// service starts; the second start, now at v_3_7, changes nothing.
		seed("v_3_1");
		start();
		assertFalse(startedBannerService());
		assertEquals(2, dao.getAds().size());
		assertFalse(dao.getAds().get(0).getPackage_id().equals("com.example.stale"));
		assertEquals(0, dao.getCategoryLockType(99));
		assertEquals("v_3_7", dao.getInfoStickerVersion());

		start();
		assertFalse(startedBannerService());
		assertEquals(0, dao.getCategoryLockType(99));
	}

	@Test
	public void rewardedVideoUnlocksWhenThereIsOne() throws Exception {
		MainStickerActivity activity = start();
		tapCategory(activity, 1);
		// with the catalogue not (yet) in the database the lock comes from the shown category
		waitFor(() -> dao.getCategories() != null);
		// Emptying the database forces the lock to come from the category on screen.
		dao.clearAll();

		tapSticker(activity);
		// Without a loaded video the positive button only shows a toast; after addVideoForTest the
		// same steps unlock category 6.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No video to watch, try after sometime.", ShadowToast.getTextOfLatestToast());
		assertFalse(dao.isCategoryUnlocked(6));

		MoPubRewardedVideos.addVideoForTest("YOUR_MOPUB_AD_UNIT_ID");
		tapSticker(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dao.isCategoryUnlocked(6));
	}

	@Test
	public void purchaseUnlocksOnlyWhenPaid() throws Exception {
		MainStickerActivity activity = start();
		tapCategory(activity, 2);

		tapSticker(activity);
		// Proceeding before a purchase leaves category 7 locked; once the shadow helper holds a
		// purchase, the second proceed unlocks it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dao.isCategoryUnlocked(7));

		IabHelper.putPurchaseForTest("com.alnoza.lovestickers", "mypurchasetoken");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dao.isCategoryUnlocked(7));
	}

	@Test
	public void installingThePromotedAppUnlocksAndRemovingItLocks() throws Exception {
		MainStickerActivity activity = start();
		// The install offer needs the stored ads, so the test waits for both.
		waitFor(() -> dao.getAds() != null && dao.getAds().size() == 2);
		tapCategory(activity, 3);

		tapSticker(activity);
		// The button opens the store page of the promoted package, but only the PACKAGE_ADDED
		// broadcast unlocks category 8, and PACKAGE_REMOVED locks it again.
		ShadowDialog.getLatestDialog().findViewById(R.id.adsInstall).performClick();
		assertEquals(Uri.parse("market://details?id=com.example.photocollage"),
				shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(dao.isCategoryUnlocked(8));

		Uri pkg = Uri.parse("package:com.example.photocollage");
		StickerTests.deliverToManifestReceivers(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, pkg));
		assertEquals("Category is successfully unlocked", ShadowToast.getTextOfLatestToast());
		assertTrue(dao.isCategoryUnlocked(8));
		StickerTests.deliverToManifestReceivers(activity, new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg));
		assertFalse(dao.isCategoryUnlocked(8));
	}

	@Test
	public void anErrorStatusFromTheStoreFallsBackToTheCacheAndTheHint() throws Exception {
		start();
		waitFor(() -> dao.getCategories() != null && dao.getCategories().length == 8);
		// This base URL on the stub host answers with an error status, so the activity shows the
		// hint and the four stored icons and does not finish.
		setStoreClient(new Retrofit.Builder().baseUrl("http://stickerstore.example/missing/")
				.addConverterFactory(GsonConverterFactory.create()).build());
		MainStickerActivity activity = Robolectric.buildActivity(MainStickerActivity.class).setup().get();
		View hint = activity.findViewById(R.id.tvStickerHint);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertFalse(activity.isFinishing());
		assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewIcons)).getAdapter().getItemCount());
	}

	@Test
	public void leavingBeforeTheCatalogueArrivesIsQuiet() throws Exception {
		// the user leaves at once, before the store answers
		ActivityController<MainStickerActivity> controller = Robolectric.buildActivity(MainStickerActivity.class).create();
		// Destroyed right after create, while the catalogue request is still open.
		controller.destroy();
		OkHttpClient http = (OkHttpClient) RetrofitClient.getClient().callFactory();
		// Waits until OkHttp has no running call and then idles, so any callback posted after the
		// destroy has run before the check that nothing was stored.
		waitFor(() -> http.dispatcher().runningCallsCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dao.getCategories());
	}
}
