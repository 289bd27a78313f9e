/*
 * Robolectric tests, run against stub servers, for LocalCartActivity, using a cart built directly
 * in the app's database. setUp wipes the database file, whose path is read by reflection from
 * DbHelper, and inserts a phone case and a mug through the same DAOs the editor's save uses.
 * openCart opens the newest cart and waits until its list shows every ItemRegistry item. click
 * resets static one-tap flags before each tap, and checkout and placeOrder then drive the address
 * form, the design upload and the order. orderThroughTheCart chains these steps and is also called
 * by the other test classes to obtain a placed order's checkout URL.
 */
package com.alnoza.stylebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoza.stylebaby.adapters.CartAdapter;
import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartDatabase;
import com.alnoza.stylebaby.database.CartEntry;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.database.ProductDao;
import com.alnoza.stylebaby.database.ProductImageInfo;
import com.alnoza.stylebaby.support.AppUtils;
import com.alnoza.stylebaby.support.ServiceException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.device.AppHttpClientRunner;
import stubs.servers.StubServers;

/** The local cart as the editor opens it: list and total, remove, edit, and the order through address, upload and checkout. */
@RunWith(AppHttpClientRunner.class)
public class LocalCartActivityTest {

    private long caseId;
    /**
     * Ids from insertProduct, in insertion order: the case first and the mug second.
     */
    private long mugId;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        long[] ids = newCart();
        caseId = ids[0];
        mugId = ids[1];
    }

    /** An empty DB, then a phone case and a mug in a new cart, as the editor's saves leave them: their ids. */
    private static long[] newCart() throws Exception {
        // Deleting the file gives each test an empty database; the parent directory is created
        // here because no app code has run yet to create it.
        File db = dbFile();
        db.getParentFile().mkdirs();
        db.delete();
        // The case costs 500 with a special price of 399, and the mug costs 300 with a special
        // price of 0; the expected total of 699.0 is 399 plus 300.
        return new long[]{addProduct("Custom phone case", "PHONE_CASE", "500", "399", design("case.png")),
                addProduct("Custom mug", "MUGS", "300", "0", design("mug.png"))};
    }

    /** The DB lives at a fixed path on external storage, whose parent the app's storage code creates. */
    private static File dbFile() throws Exception {
        // databasePath is a private static field, so it is made accessible and read with a null
        // target.
        Field path = Class.forName("com.alnoza.stylebaby.database.DbHelper").getDeclaredField("databasePath");
        path.setAccessible(true);
        return new File((String) path.get(null));
    }

    /** Inserts a design and adds it to the newest cart, as the editor's save does. */
    private static long addProduct(String name, String type, String price, String splPrice, String image) throws Exception {
        // ProductImageInfo.build throws a ServiceException for a null or empty image path, as
        // designInfoRefusesAMissingOrEmptyImagePath checks, so design() must supply a real file
        // path first.
        JSONObject info = new ProductImageInfo().build(type, image, image, "1");
        CartItem item = new CartItem(name, type, "1", 1, info, 1, "0", "0", AppUtils.currentTimestamp(), image,
                price, splPrice, name, "0", "0", "mask", "cover", "Model X", "", false, "0", "50", "30", "20",
                "0", "0", "0", "0");
        ProductDao dao = new ProductDao(RuntimeEnvironment.getApplication()).openWritable();
        // The database id returned here is used both as the cart's product reference and as the
        // value setUp keeps.
        long id = dao.insertProduct(item);
        dao.close();
        CartDatabase carts = new CartDatabase(RuntimeEnvironment.getApplication()).openWritable();
        // Adds the product to the cart, and openCart later picks that cart as the one with the
        // highest id.
        carts.addProductToCart(new CartEntry(-1, new JSONObject(), 1, "1", "0", AppUtils.currentTimestamp()), Long.toString(id));
        carts.close();
        return id;
    }

    private static String design(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Writes a small fixed content so that the upload has a non-empty file;
        // refusedUploadReturnsToTheCartList truncates mug.png to zero bytes to get a refused
        // upload.
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        out.close();
        return file.getAbsolutePath();
    }

    /** The newest cart, opened as the editor opens it, once its list shows. */
    private static ActivityController<LocalCartActivity> openCart() throws Exception {
        CartDatabase carts = new CartDatabase(RuntimeEnvironment.getApplication()).openReadable();
        // The newest cart's id is passed to the activity as the string extra "CART_ID".
        String cartId = String.valueOf(carts.getMaxCartId());
        carts.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalCartActivity.class)
                .putExtra("CART_ID", cartId).putExtra("EDITOR_EDIT_PRODUCT_ID", "0").putExtra("product_size", "S");
        final ActivityController<LocalCartActivity> controller = Robolectric.buildActivity(LocalCartActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The isEmpty check keeps the wait from passing on 0 == 0 before the registry has
                // been loaded.
                return list(controller.get()).getChildCount() == ItemRegistry.items.size() && !ItemRegistry.items.isEmpty();
            }
        });
        return controller;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.offline_cart_list);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 seconds before failing with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles the main looper each round so that posted callbacks run, then sleeps 20 ms so
            // that background work can move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The cart's buttons and the address form's submit take one tap a second (static flags, shared by all screens). */
    private static void click(View view) throws Exception {
        // Both flags are static and stay false after a tap, so they are set back to true before
        // every tap; clickEnabled is private and is set by reflection with a null target.
        AddressFragment.clickAllowed = true;
        Field cartButtons = CartAdapter.class.getDeclaredField("clickEnabled");
        cartButtons.setAccessible(true);
        cartButtons.setBoolean(null, true);
        view.performClick();
        // Idles the looper so that the work the tap posted has run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCartsProductsAndTotal() throws Exception {
        LocalCartActivity activity = openCart().get();
        // The case counts its special price, the mug (special price 0) its price.
        assertEquals("699.0", text(activity, R.id.footer_total_txt));
        assertEquals("Custom phone case", ((TextView) list(activity).getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        assertTrue(((TextView) list(activity).getChildAt(0).findViewById(R.id.pro_price)).getText().toString().contains("399"));
        // The product count preference holds the two items added in setUp.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("LOCAL_CART_PRODUCT_COUNT", null));
    }

    @Test
    public void removesAProductFromTheCartAndTheDb() throws Exception {
        final LocalCartActivity activity = openCart().get();
        // Removes row 0, the phone case, which leaves the mug's 300.0 as the total.
        click(list(activity).getChildAt(0).findViewById(R.id.pro_delete_ic));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "300.0".equals(text(activity, R.id.footer_total_txt)) && list(activity).getChildCount() == 1;
            }
        });
        assertEquals(mugId, ItemRegistry.items.get(0).getProductId());
        ProductDao dao = new ProductDao(activity).openReadable();
        // loadProducts returns false for the deleted case id, so the product row is gone.
        assertFalse(dao.loadProducts(Long.toString(caseId)));
        dao.close();
        // Opens the database file directly to read the cart's stored product count, which drops
        // from 2 to 1.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cart = db.rawQuery("SELECT CART_PRODUCT_COUNT FROM LOCAL_CART_TABLE", null);
        assertTrue(cart.moveToFirst());
        assertEquals("1", cart.getString(0));
        cart.close();
        db.close();
    }

    @Test
    public void designInfoRefusesAMissingOrEmptyImagePath() throws Exception {
        for (String image : new String[]{null, ""}) {
            try {
                new ProductImageInfo().build("PHONE_CASE", image, image, "1");
                // fail throws an AssertionError, which the catch below does not take, so a build
                // that succeeds ends the test as failed.
                fail("built with image path " + image);
            } catch (ServiceException expected) {
                assertEquals("Product Preview Image Path can't be null", expected.getMessage());
            }
        }
    }

    @Test
    public void editReturnsTheDesignToTheEditorWith8080() throws Exception {
        LocalCartActivity activity = openCart().get();
        // Row 1 is the mug; its edit finishes the activity with result code 8080 and extras
        // carrying the mug's id, its type and its price of "300".
        click(list(activity).getChildAt(1).findViewById(R.id.pro_edit_ic));
        assertTrue(activity.isFinishing());
        assertEquals(8080, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(String.valueOf(mugId), data.getStringExtra("EDITOR_EDIT_PRODUCT_ID"));
        assertEquals("MUGS", data.getStringExtra("product_type"));
        assertEquals("300", data.getStringExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE"));
    }

    private static void fillAddress(Activity activity, String email, String phone) {
        int[] ids = {R.id.editor_delivery_email, R.id.editor_delivery_nameET, R.id.editor_delivery_last_nameET,
                R.id.editor_delivery_addressET, R.id.editor_delivery_pincodeET, R.id.editor_delivery_cityET,
                R.id.editor_delivery_selectStateET, R.id.editor_delivery_MobileNoET};
        // Values are in the same order as ids; the pincode is the fifth entry, matching the fifth
        // id.
        String[] values = {email, "Asha", "Rao", "12 MG Road", "560001", "Bengaluru", "Karnataka", phone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Checkout with a new address of this email: both designs go up to the shop, then the summary shows. */
    private static void checkout(final LocalCartActivity activity, String email) throws Exception {
        // The checkout tap shows the address form; the submit saves the address and uploads the
        // designs, and the wait ends when the summary's place-order button exists.
        click(activity.findViewById(R.id.footer_checkout_btn));
        fillAddress(activity, email, "9876543210");
        click(activity.findViewById(R.id.editor_delivery_btn));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.checkout_place_order_btn) != null;
            }
        });
    }

    /** Prepaid, then the order: the cart's result is RESULT_OK with the shop's checkout page (its URL). */
    private static String placeOrder(final LocalCartActivity activity) throws Exception {
        // Chooses prepaid before placing the order, then waits for the activity to finish and
        // returns its "URL" result extra.
        click(activity.findViewById(R.id.checkout_prepaid));
        click(activity.findViewById(R.id.checkout_place_order_btn));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("URL");
    }

    /** A phone case and a mug in a new cart, ordered through the cart with a new address of this email: the checkout page. */
    static String orderThroughTheCart(String email) throws Exception {
        // Rebuilds the cart because callers in the other test classes have no setUp that does it.
        newCart();
        LocalCartActivity activity = openCart().get();
        checkout(activity, email);
        return placeOrder(activity);
    }

    @Test
    public void placesTheOrderThroughAddressUploadAndCheckout() throws Exception {
        LocalCartActivity activity = openCart().get();
        checkout(activity, "asha@mail.example");
        // Checkout saves the country code "IN" in the default preferences.
        assertEquals("IN", PreferenceManager.getDefaultSharedPreferences(activity).getString("countryCode", null));
        for (CartItem item : ItemRegistry.items) {
            // After the upload each item has status "1" and a remote image URL under the stub
            // shop's custom media path.
            assertEquals("1", item.getUploadStatus());
            assertTrue(item.getRemoteImageUrl().startsWith("https://shop.example/media/custom/"));
        }
        assertTrue(text(activity, R.id.checkout_total_txt).contains("699.0"));
        String url = placeOrder(activity);
        assertTrue(url, url.startsWith("https://shop.example/checkout/onepage/?order="));
        // The shop priced the order from the uploaded designs.
        InputStream page = new URL(url).openStream();
        // The \A delimiter makes next() return the whole page as one string.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        page.close();
        // The page states the stub shop's own price for the uploaded designs: 2 items, a total of
        // 699.00, paid by prepaid.
        assertTrue(html, html.contains("2 item(s), total Rs. 699.00, payment: prepaid"));
    }

    @Test
    public void addressFormKeepsAWrongPhoneNumber() throws Exception {
        Activity activity = openCart().get();
        click(activity.findViewById(R.id.footer_checkout_btn));
        fillAddress(activity, "asha@mail.example", "98765");
        click(activity.findViewById(R.id.editor_delivery_btn));
        assertNotNull(((EditText) activity.findViewById(R.id.editor_delivery_MobileNoET)).getError());
        // The phone error blocks the save, so no userStatus is written.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("userStatus", null));
        ((EditText) activity.findViewById(R.id.editor_delivery_cityET)).setText("");
        click(activity.findViewById(R.id.editor_delivery_btn));
        assertNotNull(((EditText) activity.findViewById(R.id.editor_delivery_cityET)).getError());
        assertNull(activity.findViewById(R.id.upload_product_list));
    }

    /** A saved address without its phone number (the shop refuses such an order). */
    private static void saveAddressWithoutPhone() {
        // Every address field is saved except telephone, so checkout skips the form and goes
        // straight to the upload.
        for (String[] pref : new String[][]{{"userStatus", "1"}, {"userEmailID", "asha@mail.example"},
                {"userName", "Asha"}, {"street", "12 MG Road"}, {"city", "Bengaluru"}, {"pincode", "560001"}}) {
            AppUtils.savePreference(pref[0], pref[1], RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void refusedUploadReturnsToTheCartList() throws Exception {
        saveAddressWithoutPhone();
        // An empty design: the shop answers a failure status.
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "mug.png")).close();
        final LocalCartActivity activity = openCart().get();
        click(activity.findViewById(R.id.footer_checkout_btn));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Sorry,Please try again after some time".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the upload list is gone and the toolbar of the cart list is visible
        // again.
        assertNull(activity.findViewById(R.id.upload_product_list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        ProductDao dao = new ProductDao(activity).openReadable();
        dao.loadProducts(Long.toString(mugId));
        dao.close();
        // loadProducts fills ItemRegistry with the mug again, and its upload status is still "0".
        assertEquals("0", ItemRegistry.items.get(0).getUploadStatus());
    }

    @Test
    public void failedOrderKeepsTheCartOpen() throws Exception {
        // With the mug's file intact the upload succeeds and the summary shows, but placing the
        // order ends in a "Sorry!!" toast and the activity stays open.
        saveAddressWithoutPhone();
        final LocalCartActivity activity = openCart().get();
        click(activity.findViewById(R.id.footer_checkout_btn));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.checkout_place_order_btn) != null;
            }
        });
        click(activity.findViewById(R.id.checkout_place_order_btn));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Sorry!!");
            }
        });
        assertFalse(activity.isFinishing());
    }
}
