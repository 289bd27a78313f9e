/*
 * Tests the design editor, which loads a photo picked from the gallery or passed in for re-editing
 * and rates it against the minimum size in the intent. On save it writes the design, adds it to
 * the cart tables and opens LocalCartActivity for a result. editor builds the intent every test
 * starts from, reEdit adds the extras that preload a photo, and save taps the button and reads the
 * stored product back. await drives the main looper while polling, since loading and saving
 * complete only as it runs. The static clickEnabled and fileCounter persist across tests, so they
 * are reset where it matters.
 */
package com.alnoza.stylebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartDatabase;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.database.ProductDao;
import com.alnoza.stylebaby.support.AppUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.servers.StubServers;

// Native graphics, as the runner: real decoding of the picked photo and of the size chart.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EditorFirstActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File designs;
	private String cartId;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Creates the folder under shadow external storage before any activity starts; mkdirs does
		// nothing if it already exists.
		new File(Environment.getExternalStorageDirectory(), "PhoneCaseMaker.nomedia/DB").mkdirs();
		// A fresh folder per test for CUSTOM_IMAGE_PATH, so designs from one test never show up in
		// another.
		designs = tmp.newFolder("designs");
		// The static click lock could otherwise carry a closed state over from an earlier test.
		EditorFirstActivity.clickEnabled = true;
	}

	@Test
	public void savesThePickedPhotoIntoTheCart() throws Exception {
		EditorFirstActivity a = start(editor("PHONE_CASE", "0"));
		assertEquals(" Add To Cart ", text(a, R.id.save_next_fab_btn));
		a.findViewById(R.id.btnGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(291, pick.requestCode);
		// Delivers the pick result as the gallery would, using a 1400 by 700 PNG written by photo.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(1400, 700))));
		await(() -> a.imageLoaded);
		assertEquals("Photo quality : Best ", text(a, R.id.img_rating_txt));
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.img_ratingBar)).getRating(), 0f);
		// Once loaded, the mask frame's first child is the editing view.
		assertTrue(a.maskFrame.getChildAt(0) instanceof EditorSandboxView);

		CartItem item = save(a);
		assertEquals("PHONE_CASE", item.getProductType());
		assertEquals("Nova 5", item.getModelName());
		// Price and shipping come from the intent's EDITOR_EDIT_PRODUCT_ORG_PRICE and
		// PRODUCT_SHIPPING_PRICE, and the upload status starts as 0.
		assertEquals("699", item.getPrice());
		assertEquals("50", item.getShippingPrice());
		assertEquals("0", item.getUploadStatus());
		assertTrue(new File(item.getLocalImagePath()).length() > 0);
		assertTrue(new File(item.getOptions().getString("ORG_MASK")).length() > 0);
		// The editor info records the source photo's width as a float string.
		assertEquals("1400.0", item.getOptions().getJSONObject("IMAGE_EDITOR_INFO").getString("org_width"));
	}

	@Test
	public void reEditingPreloadsThePhotoAndUpdatesTheProduct() throws Exception {
		CartItem saved = save(reEdit(editor("PHONE_CASE", "0"), photo(700, 700)));
		String firstCart = cartId;
		// Storing the cart id as LOCAL_CART_ID makes the later save reuse that cart, which the
		// last assertion checks.
		AppUtils.savePreference("LOCAL_CART_ID", cartId, RuntimeEnvironment.getApplication());

		Intent edit = editor("PHONE_CASE", String.valueOf(saved.getProductId()));
		edit.putExtra("EDITOR_EDIT_MODEL_NAME", "Orbit X");
		// The saved ORG_MASK file, 700 by 700, serves as the photo to preload; the non-zero
		// product id puts the editor in edit mode, with Done as the button text.
		EditorFirstActivity a = reEdit(edit, new File(saved.getOptions().getString("ORG_MASK")));
		assertEquals(" Done ", text(a, R.id.save_next_fab_btn));
		// 700 x 700 against the 700 x 1400 minimum: 50 %, two stars.
		assertEquals("Photo quality : Poor ", text(a, R.id.img_rating_txt));
		assertEquals(2f, ((RatingBar) a.findViewById(R.id.img_ratingBar)).getRating(), 0f);
		CartItem updated = save(a);
		// The same product id shows the save updated the existing row, now holding the new model
		// name.
		assertEquals(saved.getProductId(), updated.getProductId());
		assertEquals("Orbit X", updated.getModelName());
		assertEquals(firstCart, cartId);
	}

	@Test
	public void aSaveAfterTheAppRestartedKeepsTheEarlierDesign() throws Exception {
		EditorFirstActivity.fileCounter = 0;
		CartItem first = save(reEdit(editor("PHONE_CASE", "0"), photo(700, 700)));
		// A new process starts the counter at 0 again.
		EditorFirstActivity.fileCounter = 0;
		CartItem second = save(reEdit(editor("PHONE_CASE", "0"), photo(800, 800)));
		// Both saves start from counter 0, yet the paths differ and the first file still decodes
		// at its own width of 700, so the second save did not overwrite it.
		assertNotEquals(first.getLocalImagePath(), second.getLocalImagePath());
		assertEquals(700, BitmapFactory.decodeFile(first.getOptions().getString("ORG_MASK")).getWidth());
	}

	@Test
	public void aDesignThatCannotBeWrittenIsNotAddedToTheCart() throws Exception {
		// CUSTOM_IMAGE_PATH names a folder that was never created, so writing the design fails.
		Intent intent = editor("PHONE_CASE", "0").putExtra("CUSTOM_IMAGE_PATH", new File(designs, "none").getPath());
		EditorFirstActivity a = reEdit(intent, photo(700, 700));
		a.findViewById(R.id.save_next_fab_btn).performClick();
		await(() -> "Sorry!! Some thing went wrong ,Try after some time".equals(ShadowToast.getTextOfLatestToast()));
		// A failed write shows the toast and leaves the cart unopened.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void tShirtSavesTheChosenSize() throws Exception {
		Intent intent = editor("T_SHIRT", "0");
		intent.putExtra("product_size", "M");
		EditorFirstActivity a = reEdit(intent, photo(800, 800));
		RecyclerView sizes = a.findViewById(R.id.editor_size_selection_list);
		// measure(0, 0) passes UNSPECIFIED specs; the 200 by 1000 layout then binds all four size
		// rows.
		sizes.measure(0, 0);
		sizes.layout(0, 0, 200, 1000);
		assertEquals(4, sizes.getAdapter().getItemCount());
		// product_size M preselects row 1; tapping row 3 picks XL, which the save stores under
		// SIZE.
		assertTrue(sizes.findViewHolderForAdapterPosition(1).itemView.isSelected());
		sizes.findViewHolderForAdapterPosition(3).itemView.performClick();
		assertEquals("XL", save(a).getOptions().getString("SIZE"));
	}

	@Test
	public void refusesOtherFilesAndASaveWithoutPhoto() throws Exception {
		// An empty file with a .gif name is refused with a toast, and no image is loaded.
		EditorFirstActivity a = reEdit(editor("PHONE_CASE", "0"), tmp.newFile("animation.gif"));
		assertEquals("This file is not supported..", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.save_next_fab_btn).performClick();
		assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void showsTheSizeChartFromTheServer() throws Exception {
		StubServers.start();
		EditorFirstActivity a = start(editor("T_SHIRT", "0"));
		a.findViewById(R.id.editor_info_btn).performClick();
		Dialog chart = ShadowDialog.getLatestDialog();
		ImageView image = chart.findViewById(R.id.sdk_coupon_img_);
		// Anything but a bitmap more than 8 pixels wide counts as not loaded yet.
		BitmapDrawable loaded = await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 8 ? (BitmapDrawable) image.getDrawable() : null);
		assertTrue(loaded.getBitmap().getHeight() > 8);
	}

	@Test
	public void relaysTheCartAndCheckoutResults() throws Exception {
		EditorFirstActivity a = start(editor("PHONE_CASE", "0"));
		// A cart result carrying a URL opens the checkout in EditorWebViewActivity, with the URL
		// as web_uri.
		a.onActivityResult(6548, Activity.RESULT_OK, new Intent().putExtra("URL", "http://shop.example/checkout/onepage/?order=7"));
		ShadowActivity.IntentForResult web = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditorWebViewActivity.class.getName(), web.intent.getComponent().getClassName());
		assertEquals("http://shop.example/checkout/onepage/?order=7", web.intent.getStringExtra("web_uri"));
		// The web view's result is passed up: the editor finishes with RESULT_OK and the same
		// cart_uri.
		a.onActivityResult(3216, Activity.RESULT_OK, new Intent().putExtra("cart_uri", "http://shop.example/checkout/onepage/?order=7"));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("http://shop.example/checkout/onepage/?order=7", shadowOf(a).getResultIntent().getStringExtra("cart_uri"));

		EditorFirstActivity b = start(editor("PHONE_CASE", "0"));
		// A different result code from the cart is handed back unchanged, with its product id
		// extra.
		b.onActivityResult(6548, 8080, new Intent().putExtra("EDITOR_EDIT_PRODUCT_ID", "4"));
		assertEquals(8080, shadowOf(b).getResultCode());
		assertEquals("4", shadowOf(b).getResultIntent().getStringExtra("EDITOR_EDIT_PRODUCT_ID"));
	}

	/** Taps save, waits for the cart to open, and reads the saved product back from the cart's tables. */
	private CartItem save(EditorFirstActivity a) throws Exception {
		// An earlier tap may have closed the static lock.
		EditorFirstActivity.clickEnabled = true;
		a.findViewById(R.id.save_next_fab_btn).performClick();
		ShadowActivity.IntentForResult cart = await(() -> shadowOf(a).getNextStartedActivityForResult());
		assertEquals(LocalCartActivity.class.getName(), cart.intent.getComponent().getClassName());
		assertEquals(6548, cart.requestCode);
		// The editor stays open behind the cart.
		assertFalse(a.isFinishing());
		JSONArray ids = new CartDatabase(a).openReadable().getAddedProductIds(cart.intent.getStringExtra("CART_ID"))
				.getJSONArray("productIds");
		// The test takes the last id in the cart's list as the product just saved, and
		// loadProducts must succeed for it.
		String last = ids.getString(ids.length() - 1);
		assertTrue(new ProductDao(a).openReadable().loadProducts(last));
		cartId = cart.intent.getStringExtra("CART_ID");
		// After loadProducts, item 0 of ItemRegistry.items is taken as the loaded product.
		return ItemRegistry.items.get(0);
	}

	private EditorFirstActivity reEdit(Intent intent, File photo) throws Exception {
		// These two extras make the activity load the given file at start instead of waiting for a
		// gallery pick.
		intent.putExtra("callbacktype", "editorCallBack");
		intent.putExtra("EDITOR_EDIT_ORG_IMAGE_URL", photo.getPath());
		EditorFirstActivity a = start(intent);
		// A toast also ends the wait, so a refused file returns at once instead of timing out.
		await(() -> a.imageLoaded || ShadowToast.shownToastCount() > 0);
		return a;
	}

	private Intent editor(String type, String productId) {
		// Product id 0 gives a new item with the Add To Cart button, while a saved id edits that
		// product; the minimum size is 700 by 1400 and prices are strings.
		return new Intent(RuntimeEnvironment.getApplication(), EditorFirstActivity.class)
				.putExtra("MASK_IMAGE", "editor_case_mask").putExtra("PHONE_IMAGE", "editor_case_cover")
				.putExtra("CUSTOM_IMAGE", "case").putExtra("CUSTOM_IMAGE_PATH", designs.getPath())
				.putExtra("server_mini_width", 700).putExtra("server_mini_height", 1400)
				.putExtra("CUSTOM_MODEL", "Nova 5").putExtra("product_type", type)
				.putExtra("EDITOR_EDIT_PRODUCT_ID", productId).putExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE", "699")
				.putExtra("EDITOR_EDIT_PRODUCT_SPL_PRICE", "599").putExtra("EDITOR_EDIT_MASK_URL", "editor_case_mask")
				.putExtra("EDITOR_EDIT_COVER_URL", "editor_case_cover").putExtra("EDITOR_EDIT_MODEL_NAME", "Nova 5")
				.putExtra("PRODUCT_SHIPPING_PRICE", "50").putExtra("PRODUCT_COD_CHARGES", "30")
				.putExtra("PRODUCT_PREPAID_OFF_PRICES", "20");
	}

	private static EditorFirstActivity start(Intent intent) {
		return Robolectric.buildActivity(EditorFirstActivity.class, intent).setup().get();
	}

	private File photo(int width, int height) throws Exception {
		// The size in the name keeps two photos in one test apart, since TemporaryFolder.newFile
		// fails on an existing name.
		File file = tmp.newFile("photo" + width + "x" + height + ".png");
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Only the centre pixel is set; the rest stays black.
		image.setRGB(width / 2, height / 2, 0xFF3366);
		ImageIO.write(image, "png", file);
		return file;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (true or non-null), for up to 10 s. */
	static <T> T await(Callable<T> condition) throws Exception {
		// 400 rounds with a 25 ms sleep give the 10 s limit, and idling first runs posted work
		// before each check.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Null and Boolean.FALSE mean keep waiting; any other value, Boolean.TRUE or an
			// object, is returned as the result.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
