/*
 * Robolectric tests, run against stub servers, for the orders screen that the main activity's
 * account button opens. Each test uses a new email so that the order lists it sees hold only what
 * that test did. The first test places a real order with LocalCartActivityTest.orderThroughTheCart
 * and then checks the saved address, the order list, the detail dialog and the search by order
 * number. The other two tests cover a search that ends after the screen is destroyed and the
 * address form's checks before saving. The helper open() attaches the fragment before any view
 * lookup, and row() forces a layout pass so that RecyclerView rows exist.
 */
package com.alnoza.stylebaby;

import static com.alnoza.stylebaby.EditorFirstActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnoza.sdkphonecasemaker.PhoneSDKMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.AppHttpClientRunner;
import stubs.servers.StubServers;

/** The orders screen as the shop's main screen opens it (its account button). */
@RunWith(AppHttpClientRunner.class)
public class EditorOrderFragmentTest {
	private String email;
	/**
	 * Default preferences, where a valid address save writes userStatus, userEmailID and
	 * telephone; the tests read them back to see whether a save happened.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Starts the stub servers before any network use, since both the order placement and the
		// orders fetch depend on them.
		StubServers.start();
		// Built from System.nanoTime so that each run gets an email with no earlier orders; the
		// count of one order, and the empty list after a new address, rely on this.
		email = "meera" + System.nanoTime() + "@mail.example";
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsTheCartsOrderByTheSavedEmailAndFindsItById() throws Exception {
		String url = LocalCartActivityTest.orderThroughTheCart(email);
		// Takes the order id from the checkout URL: 7 is the length of "?order=", so a URL ending
		// in "?order=123" gives "123".
		String id = url.substring(url.indexOf("?order=") + 7);
		PhoneSDKMainActivity main = open();
		// The cart's checkout has already saved an address, so the screen shows it as text that
		// starts with the email, a comma, a newline and the first name.
		assertEquals(View.VISIBLE, main.findViewById(R.id.editor_delivery_address_view).getVisibility());
		assertTrue(text(main, R.id.editor_delivery_address_view_text).startsWith(email + ",\nAsha,"));
		RecyclerView orders = main.findViewById(R.id.my_order_list);
		// The orders arrive asynchronously, so the test waits for the adapter to hold the single
		// order placed above.
		await(() -> orders.getAdapter().getItemCount() == 1);
		main.findViewById(R.id.editor_order_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_order_parent_view).getVisibility());
		// The list has no layout pass of its own under Robolectric, so row() measures and lays it
		// out before reading the holder.
		View row = row(orders, 0);
		assertEquals("Order # " + id, ((TextView) row.findViewById(R.id.order_no_txt_mo)).getText().toString());
		assertEquals("Status: pending", ((TextView) row.findViewById(R.id.order_status_mo)).getText().toString());
		row.findViewById(R.id.order_view_btn).performClick();
		// The view button opens the order's detail as a dialog, read here as the latest one shown.
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Order Details: #" + id, ((TextView) detail.findViewById(R.id.order_no_textView_od)).getText().toString());
		RecyclerView lines = detail.findViewById(R.id.product_listView_od);
		// The detail lists four rows; the three checked below are the delivery address, the
		// payment method and a product name, in that order.
		assertEquals(4, lines.getAdapter().getItemCount());
		View address = row(lines, 0);
		assertEquals("Delivery Address", ((TextView) address.findViewById(R.id.rcyc_view_text_view)).getText().toString());
		// The address row joins name, street and city, state and pincode, and country with
		// newlines, adds a "Phone:" line, and ends with a newline.
		assertEquals("Asha Rao\n12 MG Road, Bengaluru\nKarnataka - 560001\nIndia\nPhone: +91 9876543210\n",
				((TextView) address.findViewById(R.id.rcyc_view_title_label)).getText().toString());
		assertEquals("prepaid", ((TextView) row(lines, 1).findViewById(R.id.rcyc_view_title_label)).getText().toString());
		assertEquals("Custom phone case", ((TextView) row(lines, 2).findViewById(R.id.product_name_txt_md)).getText().toString());
		detail.dismiss();

		TextView number = main.findViewById(R.id.editor_order_no);
		number.setText(id);
		main.findViewById(R.id.search_order_no_btn).performClick();
		// The detail dialog dismissed above stays the latest dialog until the search opens its
		// own, so the wait also requires isShowing before it takes the title.
		TextView title = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() ? (TextView) d.findViewById(R.id.order_no_textView_od) : null;
		});
		assertEquals("Order Details: #" + id, title.getText().toString());
		// A successful search clears the order number field.
		assertEquals("", number.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// A number with no matching order makes the search end in the "No record found" toast.
		number.setText("99999999");
		main.findViewById(R.id.search_order_no_btn).performClick();
		await(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSearchThatEndsAfterTheScreenIsLeftShowsNoToast() throws Exception {
		// The controller is kept so that the test can drive pause, stop and destroy itself while
		// the search is still running.
		ActivityController<PhoneSDKMainActivity> controller = Robolectric.buildActivity(PhoneSDKMainActivity.class).setup();
		PhoneSDKMainActivity main = controller.get();
		main.findViewById(R.id.editor_account_user_details).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		Dialog ordersLoading = ShadowDialog.getLatestDialog();
		// Waits for the orders-loading dialog to close so that the dialog captured after the
		// search tap is the search's own.
		await(() -> !ordersLoading.isShowing());
		((TextView) main.findViewById(R.id.editor_order_no)).setText("99999999");
		main.findViewById(R.id.search_order_no_btn).performClick();
		Dialog searching = ShadowDialog.getLatestDialog();
		// Leaves the screen and destroys the activity before the stub server's answer arrives.
		main.onBackPressed();
		controller.pause().stop().destroy();
		// The search dialog closing marks the search's end, so the toast check below runs only
		// after the answer has been handled.
		await(() -> !searching.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksTheAddressBeforeSavingIt() throws Exception {
		PhoneSDKMainActivity main = open();
		// No address is saved yet, so the form is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.editor_delivery_parentLayout).getVisibility());
		fill(main, R.id.editor_delivery_email, email);
		fill(main, R.id.editor_delivery_nameET, "Meera");
		fill(main, R.id.editor_delivery_last_nameET, "Rao");
		fill(main, R.id.editor_delivery_addressET, "12 MG Road");
		fill(main, R.id.editor_delivery_cityET, "Pune");
		fill(main, R.id.editor_delivery_selectStateET, "Maharashtra");
		fill(main, R.id.editor_delivery_pincodeET, "411001");
		// A five-digit number must be rejected; the save needs ten digits.
		fill(main, R.id.editor_delivery_MobileNoET, "98765");
		main.findViewById(R.id.editor_delivery_btn).performClick();
		assertEquals("Enter 10 Digit Mobile No", ((TextView) main.findViewById(R.id.editor_delivery_MobileNoET)).getError());
		fill(main, R.id.editor_delivery_MobileNoET, "9876543210");
		// A four-digit pincode is rejected in the same way once the phone number is valid.
		fill(main, R.id.editor_delivery_pincodeET, "4110");
		main.findViewById(R.id.editor_delivery_btn).performClick();
		assertEquals("Enter valid Pincode", ((TextView) main.findViewById(R.id.editor_delivery_pincodeET)).getError());
		// Neither failed submit wrote userStatus, so nothing was saved.
		assertNull(prefs.getString("userStatus", null));

		fill(main, R.id.editor_delivery_pincodeET, "411001");
		main.findViewById(R.id.editor_delivery_btn).performClick();
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs.getString("userStatus", null));
		assertEquals(email, prefs.getString("userEmailID", null));
		assertEquals("9876543210", prefs.getString("telephone", null));
		// A valid save hides the form and triggers a new fetch of orders for the new email.
		assertEquals(View.GONE, main.findViewById(R.id.editor_delivery_parentLayout).getVisibility());
		// The new address has no orders yet: the re-fetch finds none.
		await(() -> main.findViewById(R.id.error_msg_mo).getVisibility() == View.VISIBLE);
	}

	/** The shop's main screen and its account button's orders screen (no phone-state permission: the catalogue stays unloaded). */
	private static PhoneSDKMainActivity open() {
		// setup() runs create, start and resume; the account tap then adds the orders fragment,
		// and executePendingTransactions attaches its views at once so that findViewById finds
		// them.
		PhoneSDKMainActivity main = Robolectric.buildActivity(PhoneSDKMainActivity.class).setup().get();
		main.findViewById(R.id.editor_account_user_details).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	private static void fill(PhoneSDKMainActivity main, int id, String value) {
		((TextView) main.findViewById(id)).setText(value);
	}

	private static String text(PhoneSDKMainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Measures at exactly 480 by 4000 and lays out over the same box so that RecyclerView binds
	 * holders; findViewHolderForAdapterPosition returns null for a position that was not laid out,
	 * so the height must leave room for every row read.
	 */
	private static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
