package com.alnoza.stylebaby;

import static com.alnoza.stylebaby.EditorFirstActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.servers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class EditorOrderFragmentTest {
	/** The fragment's host, as the shop's main screen is. */
	public static class Host extends FragmentActivity implements EditorOrderFragment.OrderFragmentListener {
	}

	private String email;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StubServers.start();
		email = "meera" + System.nanoTime() + "@mail.example";
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsTheOrdersOfTheSavedEmailAndShowsOne() throws Exception {
		placeOrder(email, "77001");
		String newest = new JSONObject(placeOrder(email, "77002,77003")).getJSONObject("product").getString("order_id");
		prefs.edit().putString("userStatus", "1").putString("userEmailID", email).putString("userName", "Meera").commit();
		Host host = open();
		assertEquals(View.VISIBLE, host.findViewById(R.id.editor_delivery_address_view).getVisibility());
		assertTrue(text(host, R.id.editor_delivery_address_view_text).startsWith(email + ",\nMeera,"));
		RecyclerView orders = host.findViewById(R.id.my_order_list);
		await(() -> orders.getAdapter().getItemCount() == 2);
		host.findViewById(R.id.editor_order_btn).performClick();
		assertEquals(View.VISIBLE, host.findViewById(R.id.my_order_parent_view).getVisibility());
		View row = row(orders, 0);
		assertEquals("Order # " + newest, ((TextView) row.findViewById(R.id.order_no_txt_mo)).getText().toString());
		assertEquals("Status: pending", ((TextView) row.findViewById(R.id.order_status_mo)).getText().toString());
		row.findViewById(R.id.order_view_btn).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Order Details: #" + newest, ((TextView) detail.findViewById(R.id.order_no_textView_od)).getText().toString());
		RecyclerView lines = detail.findViewById(R.id.product_listView_od);
		assertEquals(4, lines.getAdapter().getItemCount());
		View address = row(lines, 0);
		assertEquals("Delivery Address", ((TextView) address.findViewById(R.id.rcyc_view_text_view)).getText().toString());
		assertTrue(((TextView) address.findViewById(R.id.rcyc_view_title_label)).getText().toString().startsWith("Meera Rao\n12 MG Road, Pune"));
		assertEquals("prepaid", ((TextView) row(lines, 1).findViewById(R.id.rcyc_view_title_label)).getText().toString());
		assertEquals("Product 77002", ((TextView) row(lines, 2).findViewById(R.id.product_name_txt_md)).getText().toString());
	}

	@Test
	public void searchesAnOrderByIdAndReportsUnknownOnes() throws Exception {
		String id = new JSONObject(placeOrder(email, "77004")).getJSONObject("product").getString("order_id");
		Host host = open();
		host.findViewById(R.id.editor_order_btn).performClick();
		TextView number = host.findViewById(R.id.editor_order_no);
		number.setText(id);
		host.findViewById(R.id.search_order_no_btn).performClick();
		TextView title = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() ? (TextView) d.findViewById(R.id.order_no_textView_od) : null;
		});
		assertEquals("Order Details: #" + id, title.getText().toString());
		assertEquals("", number.getText().toString());

		ShadowDialog.getLatestDialog().dismiss();
		number.setText("99999999");
		host.findViewById(R.id.search_order_no_btn).performClick();
		await(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void checksTheAddressBeforeSavingIt() throws Exception {
		Host host = open();
		assertEquals(View.VISIBLE, host.findViewById(R.id.editor_delivery_parentLayout).getVisibility());
		fill(host, R.id.editor_delivery_email, email);
		fill(host, R.id.editor_delivery_nameET, "Meera");
		fill(host, R.id.editor_delivery_last_nameET, "Rao");
		fill(host, R.id.editor_delivery_addressET, "12 MG Road");
		fill(host, R.id.editor_delivery_cityET, "Pune");
		fill(host, R.id.editor_delivery_selectStateET, "Maharashtra");
		fill(host, R.id.editor_delivery_pincodeET, "411001");
		fill(host, R.id.editor_delivery_MobileNoET, "98765");
		host.findViewById(R.id.editor_delivery_btn).performClick();
		assertEquals("Enter 10 Digit Mobile No", ((TextView) host.findViewById(R.id.editor_delivery_MobileNoET)).getError());
		fill(host, R.id.editor_delivery_MobileNoET, "9876543210");
		fill(host, R.id.editor_delivery_pincodeET, "4110");
		host.findViewById(R.id.editor_delivery_btn).performClick();
		assertEquals("Enter valid Pincode", ((TextView) host.findViewById(R.id.editor_delivery_pincodeET)).getError());
		assertNull(prefs.getString("userStatus", null));

		fill(host, R.id.editor_delivery_pincodeET, "411001");
		host.findViewById(R.id.editor_delivery_btn).performClick();
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs.getString("userStatus", null));
		assertEquals(email, prefs.getString("userEmailID", null));
		assertEquals("9876543210", prefs.getString("telephone", null));
		assertEquals(View.GONE, host.findViewById(R.id.editor_delivery_parentLayout).getVisibility());
		// The new address has no orders yet: the re-fetch finds none.
		await(() -> host.findViewById(R.id.error_msg_mo).getVisibility() == View.VISIBLE);
	}

	private static Host open() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, EditorOrderFragment.newInstance("", "")).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	private static void fill(Host host, int id, String value) {
		((TextView) host.findViewById(id)).setText(value);
	}

	private static String text(Host host, int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	private static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Places an order on the stub shop with a plain multipart POST, as the cart's order step does; its answer. */
	static String placeOrder(String email, String productIds) throws Exception {
		String boundary = "----order" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		String[][] fields = {{"emailId", email}, {"fName", "Meera"}, {"lName", "Rao"}, {"street1", "12 MG Road"},
				{"city", "Pune"}, {"region", "Maharashtra"}, {"postcode", "411001"}, {"country", "IN"},
				{"mobileNo", "9876543210"}, {"productId", productIds}, {"paymentmethod", "prepaid"}};
		for (String[] f : fields) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
					.append("\"\r\n\r\n").append(f[1]).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/customrest/index/addProduct").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			return answer.toString("UTF-8");
		}
	}
}
