/*
 * Robolectric tests for EditorWebViewActivity, which shows the checkout page passed in its
 * "web_uri" extra. setUp places a real order through LocalCartActivityTest.orderThroughTheCart, so
 * each test starts with a checkout URL and a local cart that still holds its products.
 * FakeWebRenderer draws the page in the WebView and follows links by their text. The tests check
 * that a completed checkout wipes the product and cart data and returns RESULT_OK with the URL,
 * that cancelling keeps the cart and returns RESULT_CANCELED, that a missing extra finishes with a
 * toast, and that the loading dialog closes even when the page finishes first.
 */
package com.alnoza.stylebaby;

import static com.alnoza.stylebaby.EditorFirstActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartDatabase;
import com.alnoza.stylebaby.database.ProductDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.device.AppHttpClientRunner;
import stubs.device.FakeWebRenderer;
import stubs.servers.StubServers;

@RunWith(AppHttpClientRunner.class)
public class EditorWebViewActivityTest {
	private Context app;
	/**
	 * The checkout page's URL that the cart's order returned; it is also the value expected back
	 * in the "cart_uri" result extra.
	 */
	private String checkoutUrl;
	/**
	 * The id of the first product the cart registry still holds after ordering; the tests check
	 * whether it can still be loaded from the product database.
	 */
	private long productId;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		app = RuntimeEnvironment.getApplication();
		// The order as the cart places it, and the local cart as it leaves it (its designs, its preferences).
		checkoutUrl = LocalCartActivityTest.orderThroughTheCart("ravi@mail.example");
		productId = ItemRegistry.items.get(0).getProductId();
	}

	@Test
	public void showsTheCheckoutPageAndItsSuccessWipesTheCart() throws Exception {
		EditorWebViewActivity a = start(new Intent(app, EditorWebViewActivity.class).putExtra("web_uri", checkoutUrl));
		WebView web = a.findViewById(R.id.webView);
		// render returns true once it has drawn the page, and the next assertion passes the page
		// text as its failure message.
		assertTrue(FakeWebRenderer.render(web));
		assertTrue(FakeWebRenderer.text(web), FakeWebRenderer.text(web).contains("[Place Order]"));
		FakeWebRenderer.follow(web, "Place Order");
		assertTrue(FakeWebRenderer.render(web));
		// Following "Place Order" leads to the success page, which the activity answers with an
		// alert dialog.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Congratulations..!", shadowOf(done).getTitle().toString());
		// After success the product no longer loads, the newest cart id is 0, and both cart
		// preferences are reset to "0".
		assertFalse(new ProductDao(app).openReadable().loadProducts(String.valueOf(productId)));
		assertEquals(0, new CartDatabase(app).openReadable().getMaxCartId());
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("LOCAL_CART_ID", null));
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("LOCAL_CART_PRODUCT_COUNT", null));

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Uses the same already-true await that start uses, so the finish and the result are
		// checked only after that pass.
		await(() -> true);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(checkoutUrl, shadowOf(a).getResultIntent().getStringExtra("cart_uri"));
	}

	@Test
	public void cancelledCheckoutKeepsTheCartAndNoAddressCloses() throws Exception {
		EditorWebViewActivity a = start(new Intent(app, EditorWebViewActivity.class).putExtra("web_uri", checkoutUrl));
		WebView web = a.findViewById(R.id.webView);
		FakeWebRenderer.render(web);
		// Following "Cancel" finishes the activity with RESULT_CANCELED, and the product stays in
		// the database.
		FakeWebRenderer.follow(web, "Cancel");
		FakeWebRenderer.render(web);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(new ProductDao(app).openReadable().loadProducts(String.valueOf(productId)));

		// Without a "web_uri" extra the activity finishes at once and shows the error toast.
		EditorWebViewActivity none = start(new Intent(app, EditorWebViewActivity.class));
		assertTrue(none.isFinishing());
		assertEquals("Sorry!!! Please try again something went wrong", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLoadingDialogGoesWhenThePageFinishesBeforeTheAnimationLoads() throws Exception {
		List<Runnable> gifLoad = new ArrayList<>();
		// Collects the AsyncTasks started during setup instead of running them, so the loading
		// animation's task is held back until after the page has rendered.
		ShadowPausedAsyncTask.overrideExecutor(gifLoad::add);
		EditorWebViewActivity a = start(new Intent(app, EditorWebViewActivity.class).putExtra("web_uri", checkoutUrl));
		// Clears the override again so that AsyncTasks started later run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(FakeWebRenderer.render(a.findViewById(R.id.webView)));
		// Runs the held tasks only after the render, so the page has already finished when they
		// run; uploadDialog must still close.
		gifLoad.forEach(Runnable::run);
		await(() -> !a.uploadDialog.isShowing());
	}

	private static EditorWebViewActivity start(Intent intent) throws Exception {
		EditorWebViewActivity a = Robolectric.buildActivity(EditorWebViewActivity.class, intent).setup().get();
		await(() -> true);
		return a;
	}
}
