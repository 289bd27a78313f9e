/*
 * Drives the catalogue's main activity under AppHttpClientRunner, with StubServers answering. Home
 * lists products, and a tap opens the product list; phone cases then go through brand and model
 * lists before the chosen item starts EditorFirstActivity for a result. The helpers wait for a
 * RecyclerView to fill, lay it out at 1080 by 1920 so its rows get view holders, and tap a view
 * inside a row. Some tests first store a catalogue text and today's date, which the activity reads
 * instead of the bundled catalogue. setUp grants phone state, sets a device id and reopens the
 * static tap locks.
 */
package com.alnoza.sdkphonecasemaker;

import static com.evnonex.stickerlib.StickerTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alnoza.adapter2.CaseListAdapter;
import com.alnoza.adapter2.MenuAdapter;
import com.alnoza.adapter2.MobileListAdapter;
import com.alnoza.adapter2.ProDescAdapter;
import com.alnoza.storage.PhoneCaseStorage;
import com.alnoza.stylebaby.EditorFirstActivity;
import com.alnoza.stylebaby.LocalCartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.device.AppHttpClientRunner;
import stubs.servers.StubServers;

@RunWith(AppHttpClientRunner.class)
public class PhoneSDKMainActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started first so the stub servers are up before any activity is built.
		StubServers.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// The lists' tap locks are static and freed by timers: a tap of an earlier test must not lock this one.
		for (Class<?> type : new Class<?>[] {MenuAdapter.class, ProDescAdapter.class, CaseListAdapter.class, MobileListAdapter.class, PhoneSDKMainActivity.class}) {
			// getDeclaredField throws if a listed class lacks the field, so a renamed lock fails
			// setUp. setBoolean with a null target works only because each field is static.
			Field field = type.getDeclaredField("canClick");
			field.setAccessible(true);
			field.setBoolean(null, true);
		}
	}

	private PhoneSDKMainActivity start(Bundle extras) {
		Intent intent = new Intent(app, PhoneSDKMainActivity.class);
		// Null extras leave the intent bare, which is the plain launch most tests use.
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(PhoneSDKMainActivity.class, intent).setup().get();
	}

	/** The list with this id once it shows rows. */
	private static RecyclerView list(final PhoneSDKMainActivity activity, final int id) throws Exception {
		// Polls until the view exists, has an adapter and holds at least one row, since the list
		// may fill only after setup returns.
		waitFor(() -> {
			RecyclerView list = (RecyclerView) activity.findViewById(id);
			return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
		});
		RecyclerView list = (RecyclerView) activity.findViewById(id);
		// Without an exact measure and layout pass the RecyclerView binds no rows, and
		// findViewHolderForAdapterPosition would return null for every position.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	private static View row(RecyclerView list, int position, int part) {
		// Works only for positions laid out inside the 1080 by 1920 area; an unbound row gives a
		// null holder and a NullPointerException here.
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(part);
	}

	private static void tap(RecyclerView list, int position, int part) {
		row(list, position, part).performClick();
	}

	private static Intent editorStarted(PhoneSDKMainActivity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Stops waiting on either outcome, a started activity or a toast, so a refusal does not
		// run out the whole timeout; the one-slot array lets the lambda hand the intent back.
		waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		// A toast here means the activity refused the item, and this assertion reports its text.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(EditorFirstActivity.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(8080, started[0].requestCode);
		return started[0].intent;
	}

	private void storeCatalogue(String text) {
		PhoneCaseStorage.savePhoneText(app, text);
		// Today's date in dd/MM/yyyy under UPDATE_JSON_FILE is what the stored-catalogue test
		// pairs with seeing no update service start.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("UPDATE_JSON_FILE", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date())).commit();
	}

	@Test
	public void homeShowsTheBundledCatalogueInPositionOrderAndStartsTheRefresh() throws Exception {
		PhoneSDKMainActivity activity = start(null);
		RecyclerView home = list(activity, R.id.sdk_launch_recycler_view);

		// The bundled catalogue gives three home rows in position order: Phone Cases at row 0 and
		// T-Shirts at row 2.
		assertEquals(3, home.getAdapter().getItemCount());
		assertEquals("Phone Cases", ((TextView) row(home, 0, R.id.menu_brand_photo_txt)).getText().toString());
		assertEquals("T-Shirts", ((TextView) row(home, 2, R.id.menu_brand_photo_txt)).getText().toString());
		// With no date stamp stored, the activity starts SDKUpdateJSONService, and phone text
		// already holds a catalogue with a PHONE_BRAND key.
		assertEquals(SDKUpdateJSONService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(new JSONObject(PhoneCaseStorage.readPhoneText(app)).has("PHONE_BRAND"));
	}

	@Test
	public void phoneCaseGoesThroughBrandAndModelToTheEditorWithTheDownloadedImages() throws Exception {
		PhoneSDKMainActivity activity = start(null);
		tap(list(activity, R.id.sdk_launch_recycler_view), 0, R.id.menu_rcyclelayout);
		RecyclerView products = list(activity, R.id.sdk_prodesc_recycler_view);
		assertEquals("₹ 499", ((TextView) row(products, 0, R.id.pro_price)).getText().toString());
		tap(products, 0, R.id.menu_rcyclelayout);
		RecyclerView brands = list(activity, R.id.recycler_view);
		// Two brands come from the catalogue; row 0 of each list is tapped to reach the model list
		// and then the editor.
		assertEquals(2, brands.getAdapter().getItemCount());
		tap(brands, 0, R.id.rcyclelayout);
		tap(list(activity, R.id.model_list_recycler_view), 0, R.id.model_rcyclelayout);

		Intent editor = editorStarted(activity);
		assertEquals("PHONE_CASE", editor.getStringExtra("product_type"));
		assertEquals("Nova 5", editor.getStringExtra("CUSTOM_MODEL"));
		// Mask and cover arrive as non-empty local files here, unlike the bundled-mask test below,
		// which passes resource names.
		assertTrue(new File(editor.getStringExtra("MASK_IMAGE")).length() > 0);
		assertTrue(new File(editor.getStringExtra("PHONE_IMAGE")).length() > 0);
		assertEquals(10, editor.getStringExtra("CUSTOM_IMAGE").length());
		// Prices travel as strings taken from the product entry, while the minimum width is an int
		// extra.
		assertEquals("499", editor.getStringExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE"));
		assertEquals("49", editor.getStringExtra("PRODUCT_SHIPPING_PRICE"));
		assertEquals("30", editor.getStringExtra("PRODUCT_COD_CHARGES"));
		assertEquals("20", editor.getStringExtra("PRODUCT_PREPAID_OFF_PRICES"));
		assertEquals(700, editor.getIntExtra("server_mini_width", 0));
	}

	@Test
	public void productWithABundledMaskOpensTheEditorAtOnceAndHiddenItemsStayOut() throws Exception {
		PhoneSDKMainActivity activity = start(null);
		tap(list(activity, R.id.sdk_launch_recycler_view), 1, R.id.menu_rcyclelayout);
		RecyclerView products = list(activity, R.id.sdk_prodesc_recycler_view);
		// Row 1 of home yields a single visible product; catalogue items that are hidden do not
		// count toward the adapter's rows.
		assertEquals(1, products.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, row(products, 0, R.id.menu_brand_photo).getVisibility());
		tap(products, 0, R.id.menu_rcyclelayout);

		Intent editor = editorStarted(activity);
		// A bundled mask is passed by name, so the editor opens straight from the product tap with
		// no brand or model step.
		assertEquals("sdk_mug_mask", editor.getStringExtra("MASK_IMAGE"));
		assertEquals("sdk_mug_cover", editor.getStringExtra("PHONE_IMAGE"));
		assertEquals("Classic Mug", editor.getStringExtra("CUSTOM_MODEL"));
		assertEquals("MUGS", editor.getStringExtra("product_type"));
		assertEquals("299", editor.getStringExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE"));
		// The read defaults to true, so this passes only if false was put explicitly.
		assertFalse(editor.getBooleanExtra("overlay_states", true));
	}

	@Test
	public void cartButtonToastsWhenEmptyElseOpensTheCartAndAccountShowsOrders() throws Exception {
		PhoneSDKMainActivity activity = start(null);
		list(activity, R.id.sdk_launch_recycler_view);
		activity.findViewById(R.id.editor_tl_cartbutton).performClick();
		// An empty cart only toasts, and nothing is started.
		assertEquals("Cart is empty", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.editor_account_user_details).performClick();
		// currentFragmentName gives the shown fragment's name; the account button swaps in the
		// order fragment.
		waitFor(() -> "EditorOrderFragment".equals(activity.currentFragmentName()));

		// Cart id 7 with a product count, plus the Notification caller type, make a fresh activity
		// open the cart on its own, without a tap.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOCAL_CART_ID", "7")
				.putString("LOCAL_CART_PRODUCT_COUNT", "2").commit();
		Bundle fromNotification = new Bundle();
		fromNotification.putString("callerType", "Notification");
		PhoneSDKMainActivity second = start(fromNotification);
		final ShadowActivity shadow = shadowOf(second);
		final ShadowActivity.IntentForResult[] cart = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (cart[0] = shadow.getNextStartedActivityForResult()) != null);
		assertEquals(LocalCartActivity.class.getName(), cart[0].intent.getComponent().getClassName());
		assertEquals("7", cart[0].intent.getStringExtra("CART_ID"));
		assertEquals(6548, cart[0].requestCode);
	}

	@Test
	public void storedCatalogueIsReadAndAShortBrandListOnlyToasts() throws Exception {
		JSONObject catalogue = new JSONObject(com.alnoza.stylebaby.support.AppUtils.readAssetText(app.getAssets(), "brand_text_test.json"));
		// Removing mugs from HOME_SCREEN leaves two home rows, and a PHONE_BRAND of an empty
		// object leaves no brands.
		catalogue.getJSONObject("HOME_SCREEN").remove("mugs");
		catalogue.put("PHONE_BRAND", "{}");
		storeCatalogue(catalogue.toString());

		PhoneSDKMainActivity activity = start(null);
		RecyclerView home = list(activity, R.id.sdk_launch_recycler_view);
		assertEquals(2, home.getAdapter().getItemCount());
		// With today's stamp stored, no refresh service starts.
		assertNull(shadowOf(app).getNextStartedService());
		tap(home, 0, R.id.menu_rcyclelayout);
		tap(list(activity, R.id.sdk_prodesc_recycler_view), 0, R.id.menu_rcyclelayout);
		// With no brands the product tap only toasts, and the product list stays the current
		// fragment.
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals("SDKProductDescFragment", activity.currentFragmentName());
	}

	@Test
	public void catalogueThatFailsToParseToastsAndFinishes() throws Exception {
		JSONObject catalogue = new JSONObject(com.alnoza.stylebaby.support.AppUtils.readAssetText(app.getAssets(), "brand_text_test.json"));
		// Dropping size from the first T-shirt entry makes the stored catalogue fail to parse at
		// start, so the activity toasts and finishes.
		catalogue.getJSONObject("HOME_SCREEN").getJSONObject("t_shirt").getJSONArray("list").getJSONObject(0).remove("size");
		storeCatalogue(catalogue.toString());

		final PhoneSDKMainActivity activity = start(null);
		waitFor(activity::isFinishing);
		assertEquals("Please try again after some time", ShadowToast.getTextOfLatestToast());
	}
}
