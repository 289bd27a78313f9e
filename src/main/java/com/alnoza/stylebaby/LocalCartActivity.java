/*
 * Runs a multi-step cart flow inside one container view: product list, address entry, product
 * upload and checkout summary. Each step is added as a fragment whose tag and back-stack name
 * match, so the back-navigation code can pick the next step by reading the name of the top entry.
 * Fragments report back through the four listener interfaces, and the activity picks the next step
 * from the "userStatus" preference and the upload status of each item in ItemRegistry. Placing an
 * order runs PlaceOrderTask, which shows a looping GIF dialog, posts the cart and, on success,
 * finishes with RESULT_OK and a "URL" extra. setupViews must run before prefs, toolbar or the
 * switchers are used; onCreate reaches it through showProductFragment.
 */
package com.alnoza.stylebaby;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;
import com.alnoza.stylebaby.support.AppUtils;
import com.alnoza.stylebaby.support.ProgressMultipartEntity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener of each step fragment, so each of those fragments can move the flow to
 * its next step through the methods below.
 */
public class LocalCartActivity extends AppCompatActivity implements AddressFragment.OnAddressFragmentInteractionListener, CheckOutFragment.OnCheckOutFragmentInteractionListener, LacalCartProductFragment.CartProductListener, ProductUploadFragment.OnProductUploadListener {

    TextSwitcher titleSwitcher;
    TextSwitcher cartCountSwitcher;
    View toolbar;
    /**
     * Static, so the flag is shared by every instance of this activity. It is volatile because the
     * Timer thread scheduled in onBackPressed writes it while the UI thread reads it. true means
     * the next back press on the upload step only arms the exit.
     */
    static volatile Boolean exitArmed = true;
    /**
     * Window in milliseconds after the first back press on the upload step; a second press within
     * it unwinds the stack.
     */
    long backPressDelayMs = 2000;
    /**
     * While true, the GIF in the upload dialog restarts each time it stops.
     * PlaceOrderTask.onPostExecute sets it to false.
     */
    boolean uploadRunning = false;
    /**
     * Replaced with a new Dialog on every showUploadDialog call. The stop listener and
     * PlaceOrderTask dismiss whichever dialog is current.
     */
    Dialog uploadDialog;
    EditorMasterGifImageView gifView;
    /**
     * Assigned in setupViews and null before it. Every step method below reads preferences through
     * it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_cart_activity);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "CART_ID" string. It is passed to the
        // product fragment, and showProductFragment also sets up the views.
        String cartId = extras.getString("CART_ID");
        showProductFragment(cartId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the user-details panel, loads the default preferences and builds both text switchers.
     * It runs once, from showProductFragment, after the first fragment transaction is queued.
     */
    private void setupViews() {

        findViewById(R.id.editor_account_user_details).setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The same two animation objects are shared by both switchers.
        Animation inAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation outAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        titleSwitcher = (TextSwitcher) findViewById(R.id.editor_tl_title_txt);
        cartCountSwitcher = (TextSwitcher) findViewById(R.id.editor_cart_count);

        // A TextSwitcher asks its factory for two child views and alternates between them, so this
        // factory runs twice.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                EditorMasterCustomTextView textView = new EditorMasterCustomTextView(LocalCartActivity.this);
                // setTextAppearance(Context, int) is the form for releases before API 23 (M), and
                // setTextAppearance(int) is the form from M on. Both apply the same style.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    textView.setTextAppearance(LocalCartActivity.this, R.style.CustomFontAlexBrush_Medium);
                } else {
                    textView.setTextAppearance(R.style.CustomFontAlexBrush_Medium);
                }
                textView.setGravity(Gravity.START);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.BLACK);
                // Called after the style is applied, so the default typeface replaces the one the
                // style set.
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                return textView;
            }
        });
        titleSwitcher.setInAnimation(inAnim);
        titleSwitcher.setOutAnimation(outAnim);
        // Title for the first step; later steps change it to "Summary" or back to "Cart Info".
        titleSwitcher.setText("Cart Info");

        cartCountSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(LocalCartActivity.this);
                textView.setGravity(Gravity.CENTER);
                // The one-argument setTextSize uses scaled pixels (sp), unlike the dip size of the
                // title.
                textView.setTextSize(14);
                textView.setTextColor(Color.BLACK);
                return textView;
            }
        });
        cartCountSwitcher.setInAnimation(inAnim);
        cartCountSwitcher.setOutAnimation(outAnim);
        // Last, because updateCartCount needs prefs and cartCountSwitcher, which are both assigned
        // above.
        updateCartCount();
    }

    @Override
    public void onAddressSaved() {
        showCartStep();
    }

    @Override
    public void onCartCountChanged(int count) {
        updateCartCount();
    }

    @Override
    public void showAddressFragment() {
        toolbar.setVisibility(View.GONE);
        getSupportFragmentManager().popBackStackImmediate();
        String _backStackName = currentBackStackName();
        if (_backStackName != null && _backStackName.equals("AddressFragment")) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        Fragment addressFragment = AddressFragment.newInstance("0","0");
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
                R.anim.editor_old_fragment_slide_left_exit,
                R.anim.editor_old_fragment_slide_right_enter,
                R.anim.editor_old_fragment_slide_right_exit).add(R.id.editor_cart_parenelayout, addressFragment, "AddressFragment").addToBackStack("AddressFragment").commitAllowingStateLoss();
    }

    @Override
    public void onAddressRequested() {
        String userStatus= prefs.getString("userStatus",null);
        if(!"1".equals(userStatus)){
            toolbar.setVisibility(View.GONE);
            Fragment addressFragment = AddressFragment.newInstance("0","0");
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
                    R.anim.editor_old_fragment_slide_left_exit,
                    R.anim.editor_old_fragment_slide_right_enter,
                    R.anim.editor_old_fragment_slide_right_exit).add(R.id.editor_cart_parenelayout, addressFragment, "AddressFragment").addToBackStack("AddressFragment").commitAllowingStateLoss();

        }else {
            showCartStep();
        }
    }

    @Override
    public void startOrder(String paymentMethod) {
        new PlaceOrderTask(paymentMethod).execute();
    }

    @Override
    public void onUploadFinished(boolean uploaded) {
        getSupportFragmentManager().popBackStackImmediate();
        if (uploaded) {
            titleSwitcher.setText("Summary");
            toolbar.setVisibility(View.VISIBLE);
            // Checkout receives the "LOCAL_CART_ID" preference (default "0") and
            // ItemRegistry.cartTotal.
            Fragment checkOutFragment = CheckOutFragment.newInstance(prefs.getString("LOCAL_CART_ID","0"), ItemRegistry.cartTotal);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
                    R.anim.editor_old_fragment_slide_left_exit,
                    R.anim.editor_old_fragment_slide_right_enter,
                    R.anim.editor_old_fragment_slide_right_exit).add(R.id.editor_cart_parenelayout, checkOutFragment, "checkOutFragment").addToBackStack("checkOutFragment").commitAllowingStateLoss();
        } else {
            // On failure the stack is unwound to the product list, passing through an address
            // entry if one is next. The title and toolbar are restored and the list is refreshed.
            Toast.makeText(this, "Sorry,Please try again after some time", Toast.LENGTH_LONG).show();
            String _backStackName = currentBackStackName();
            if (_backStackName != null && "AddressFragment".equalsIgnoreCase(_backStackName)) {
                getSupportFragmentManager().popBackStackImmediate();
                _backStackName = currentBackStackName();
                // equalsIgnoreCase returns false for a null name, so an empty stack skips the
                // refresh.
                if ("LacalCartProductFragment".equalsIgnoreCase(_backStackName)) {
                    LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                    titleSwitcher.setText("Cart Info");
                    toolbar.setVisibility(View.VISIBLE);
                    productFragment.refreshAdapter();
                }
            } else if (_backStackName != null && "LacalCartProductFragment".equalsIgnoreCase(_backStackName)) {
                LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                titleSwitcher.setText("Cart Info");
                toolbar.setVisibility(View.VISIBLE);
                productFragment.refreshAdapter();
            }
        }
    }

    private void showCartStep() {
        // Starts true and stays true only if no item has upload status "0". An empty registry
        // leaves it true and goes to checkout.
        boolean allUploaded = true;
        // The loop does not stop at the first pending item; it scans the whole list, and the
        // result is the same either way.
        for (CartItem productItem : ItemRegistry.items) {
            if (productItem.getUploadStatus().equals("0")) {
                allUploaded = false;
            }
        }

        // For example, statuses "1","1" go to the summary, while "1","0" go to the upload step.
        if (allUploaded) {
            titleSwitcher.setText("Summary");
            toolbar.setVisibility(View.VISIBLE);
            Fragment checkOutFragment = CheckOutFragment.newInstance(prefs.getString("LOCAL_CART_ID","0"), ItemRegistry.cartTotal);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
                    R.anim.editor_old_fragment_slide_left_exit,
                    R.anim.editor_old_fragment_slide_right_enter,
                    R.anim.editor_old_fragment_slide_right_exit).add(R.id.editor_cart_parenelayout, checkOutFragment, "checkOutFragment").addToBackStack("checkOutFragment").commitAllowingStateLoss();
        } else {
            toolbar.setVisibility(View.GONE);
            // The upload fragment gets the constant 1 and the "LOCAL_CART_ID" preference, with "0"
            // as the default when the preference is absent.
            Fragment uploadFragment = ProductUploadFragment.newInstance(1, prefs.getString("LOCAL_CART_ID","0"));
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
                    R.anim.editor_old_fragment_slide_left_exit,
                    R.anim.editor_old_fragment_slide_right_enter,
                    R.anim.editor_old_fragment_slide_right_exit).add(R.id.editor_cart_parenelayout, uploadFragment, "ProductUploadFragment").addToBackStack("ProductUploadFragment").commitAllowingStateLoss();
        }
    }

    void showUploadDialog(String message) {
        // Builds a non-cancelable, untitled dialog with a transparent background and stores the
        // dialog and its GIF view in fields that the listeners read later. The caller must call
        // show() itself.
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.upload_dialog_view);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gifView = (EditorMasterGifImageView) uploadDialog.findViewById(R.id.upload_imageview);
        TextView tvMessage = (TextView) uploadDialog.findViewById(R.id.upload_imageview_tv);
        tvMessage.setText(message);
        uploadDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_left_right;
        uploadDialog.setCancelable(false);
        // The stop listener below keeps restarting the GIF for as long as this flag is true.
        uploadRunning = true;
        // The frame callback returns each bitmap unchanged.
        gifView.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                return bitmap;
            }
        });
        gifView.setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {
            @Override
            public void onAnimationStop() {
                // Posts to the UI thread because the work touches the GIF view and the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loop the animation while the order is running, otherwise close the dialog
                        if (uploadRunning) {
                            if (gifView != null) {
                                try {
                                    gifView.stopAnimation();
                                    gifView.startAnimation();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // Reached on the first stop after PlaceOrderTask has cleared
                            // uploadRunning.
                            uploadDialog.dismiss();
                        }
                    }
                });
            }
        });
        // Loads the named GIF asset in the background. onPostExecute casts the result to byte[]
        // and hands it to onBytesLoaded on the UI thread.
        new GifLoadTask(this) {
            protected void onBytesLoaded(byte[] bytes) {
                // The bytes go into the view before the animation starts.
                gifView.setBytes(bytes);
                gifView.startAnimation();
                // Sets the loop flag to true again when the bytes arrive.
                uploadRunning = true;
            }

            @Override
            protected void onPostExecute(Object result) {
                onBytesLoaded((byte[]) result);
            }
        }.execute("gear_moment_giff.gif");
    }

    /**
     * Update Cart Count
     */

    public void updateCartCount() {
        // Does nothing before setupViews has assigned the switcher. Any exception is printed, not
        // thrown, and the badge shows "0" when the preference is absent.
        try {
            if(cartCountSwitcher !=null)
            cartCountSwitcher.setText(prefs.getString("LOCAL_CART_PRODUCT_COUNT","0"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String currentBackStackName() {
        String fragmentTag = null;
        try {
            // The top entry is at index count - 1; with three entries that is index 2. On an empty
            // stack the index is -1, the lookup throws, and the method returns null.
            fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fragmentTag;
    }

    /**
     * Back Key event handil
     */

    @Override
    public void onBackPressed() {
        try {
            // One entry means only the product list is left, so back closes the activity with
            // RESULT_CANCELED.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount == 1) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
                overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
            } else {
                String currentBackStackName = currentBackStackName();
                if (currentBackStackName != null && "ProductUploadFragment".equalsIgnoreCase(currentBackStackName)) {

                    // The toast appears on both presses, including the one that unwinds.
                    Toast.makeText(this, "Press twice to cancel Proccess", Toast.LENGTH_LONG).show();

                    // Pressing back on the upload step is a two-press gesture. The first press
                    // finds exitArmed true, so it only shows the toast and sets the flag to false.
                    // A second press within backPressDelayMs, while the flag is false, unwinds the stack.
                    if (!exitArmed) {
                        exitArmed = true;
                        // Removes the upload step, then handles whichever entry is exposed: the
                        // product list is refreshed, an address entry is also popped, and anything
                        // else closes the activity.
                        getSupportFragmentManager().popBackStackImmediate();
                        currentBackStackName = currentBackStackName();
                        if (currentBackStackName != null && "LacalCartProductFragment".equalsIgnoreCase(currentBackStackName)) {
                            LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                            titleSwitcher.setText("Cart Info");
                            toolbar.setVisibility(View.VISIBLE);
                            productFragment.refreshAdapter();
                        } else if (currentBackStackName != null && "AddressFragment".equalsIgnoreCase(currentBackStackName)) {
                            getSupportFragmentManager().popBackStackImmediate();
                            currentBackStackName = currentBackStackName();
                            if ("LacalCartProductFragment".equalsIgnoreCase(currentBackStackName)) {
                                LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                                titleSwitcher.setText("Cart Info");
                                toolbar.setVisibility(View.VISIBLE);
                                productFragment.refreshAdapter();
                            }
                        } else {
                            setResult(RESULT_CANCELED, getIntent());
                            finish();
                            overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
                        }

                    } else {
                        exitArmed = false;
                        // A new Timer is made on each arming press. Its thread resets the flag
                        // after backPressDelayMs. For example, presses at 0 s and 1.5 s unwind,
                        // while presses at 0 s and 3 s each only arm.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                exitArmed = true;
                            }
                        }, backPressDelayMs);
                    }
                } else {
                    // For every other step, one entry is popped and then the stack is walked down
                    // through upload and address entries. For example, [LacalCartProductFragment,
                    // AddressFragment, ProductUploadFragment, checkOutFragment] goes back to the
                    // product list in one press.
                    getSupportFragmentManager().popBackStackImmediate();
                    currentBackStackName = currentBackStackName();
                    if (currentBackStackName != null && "LacalCartProductFragment".equalsIgnoreCase(currentBackStackName)) {
                        LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                        titleSwitcher.setText("Cart Info");
                        toolbar.setVisibility(View.VISIBLE);
                        productFragment.refreshAdapter();
                    } else if (currentBackStackName != null && "ProductUploadFragment".equalsIgnoreCase(currentBackStackName)) {
                        // Only an AddressFragment directly under the upload step is popped
                        // further; otherwise the stack stays at the exposed entry.
                        getSupportFragmentManager().popBackStackImmediate();
                        currentBackStackName = currentBackStackName();
                        if ("AddressFragment".equalsIgnoreCase(currentBackStackName)) {
                            getSupportFragmentManager().popBackStackImmediate();
                            currentBackStackName = currentBackStackName();
                            if ("LacalCartProductFragment".equalsIgnoreCase(currentBackStackName)) {
                                LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                                titleSwitcher.setText("Cart Info");
                                toolbar.setVisibility(View.VISIBLE);
                                productFragment.refreshAdapter();
                            }
                        }
                    } else if (currentBackStackName != null && "AddressFragment".equalsIgnoreCase(currentBackStackName)) {
                        getSupportFragmentManager().popBackStackImmediate();
                        currentBackStackName = currentBackStackName();
                        if ("LacalCartProductFragment".equalsIgnoreCase(currentBackStackName)) {
                            LacalCartProductFragment productFragment = (LacalCartProductFragment) getSupportFragmentManager().findFragmentByTag("LacalCartProductFragment");
                            titleSwitcher.setText("Cart Info");
                            toolbar.setVisibility(View.VISIBLE);
                            productFragment.refreshAdapter();
                        }
                    } else {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during back handling closes the activity with RESULT_CANCELED.
            setResult(RESULT_CANCELED, getIntent());
            finish();
            overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
        }

    }

    public void showProductFragment(String cartId) {
        // The product list becomes the first back-stack entry, which is why a back-stack count of
        // 1 in onBackPressed means the user is on the list.
        Fragment productFragment = LacalCartProductFragment.newInstance(1, cartId);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter,
                R.anim.editor_old_fragment_slide_left_exit,
                R.anim.editor_old_fragment_slide_right_enter,
                R.anim.editor_old_fragment_slide_right_exit).add(R.id.editor_cart_parenelayout, productFragment, "LacalCartProductFragment").addToBackStack("LacalCartProductFragment").commitAllowingStateLoss();
        // Runs right after the commit is queued, so the views exist before any fragment callback
        // arrives.
        setupViews();
    }

    /**
     * Sends the cart's product ids, the saved address fields and the payment method as one
     * multipart POST. It returns "OK" only for HTTP 200 with a JSON status of "success" (any
     * case), and "EMPTY" when the cart holds no product. Every other outcome returns null.
     */
    private class PlaceOrderTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Set in doInBackground only when the order succeeds, and returned to the caller as the
         * "URL" extra.
         */
        String redirectUrl;
        /**
         * A float, so the division in onProgress is done in floating point. For example, 512 of
         * 2048 bytes gives 25.
         */
        float totalBytes;
        String paymentMethod;

        PlaceOrderTask(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        @Override
        protected void onPreExecute() {
            // Creates the dialog and its GIF loop; the dialog must exist before show() is called
            // on it.
            showUploadDialog("Placing Your Order...");
            uploadDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before dismiss, so if the GIF stops later the listener dismisses instead of
            // restarting.
            uploadRunning = false;
            uploadDialog.dismiss();
            if (result != null && "OK".equalsIgnoreCase(result)) {
                // The redirect URL is added to the activity's own intent, which is returned as the
                // result data.
                getIntent().putExtra("URL", redirectUrl);
                setResult(RESULT_OK, getIntent());
                finish();
                overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
            } else if (result != null && "EMPTY".equalsIgnoreCase(result)) {
                Toast.makeText(LocalCartActivity.this, "Cart is Empty", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED, getIntent());
                finish();
                overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
            } else {
                // On failure the activity stays open on the current step, so the order can be
                // started again.
                Toast.makeText(LocalCartActivity.this, "Sorry!! Some thing went wrong ,Try after some time", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(Integer... params) {
            // Stays null unless a branch below sets "OK" or "EMPTY". Any exception or non-success
            // response leaves it null.
            String responseFromServer = null;
            try {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(LocalCartActivity.this);
                StringBuilder productIds = new StringBuilder();
                // Joins the product ids with commas and no trailing comma, for example ids 12, 7
                // and 30 give "12,7,30". An empty registry gives an empty string, so no request is
                // sent and the task returns "EMPTY".
                for (int i = 0; i < ItemRegistry.items.size(); i++) {
                    if (i < ItemRegistry.items.size() - 1) {
                        productIds.append(ItemRegistry.items.get(i).getProductId()).append(",");
                    } else {
                        productIds.append(ItemRegistry.items.get(i).getProductId());
                    }
                }
                // The POST is sent only when at least one product id was collected.
                if (productIds.toString().length() > 0) {
                    try {
                        // A new client is made for each order. Its connection manager is shut down
                        // in the finally block whether the request succeeds or throws.
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(new AppUtils().addProductUrl);
                        ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long bytes) {
                                // totalBytes is already set when this runs, because the content
                                // length is read before execute().
                                float percentUploaded = (bytes / totalBytes) * 100;
                                publishProgress((int) percentUploaded);
                            }
                        });

                        try {
                            // Any profile or address preference that is absent is sent as the
                            // literal "INVALID".
                            multipartEntity.addPart("emailId", new StringBody(sharedpreferences.getString("userEmailID", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("consumerKey", new StringBody("YOUR_CONSUMER_KEY", ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("consumerSecret", new StringBody("YOUR_CONSUMER_SECRET", ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("fName", new StringBody(sharedpreferences.getString("userName", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("lName", new StringBody(sharedpreferences.getString("lastName", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("street0", new StringBody("", ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("street1", new StringBody(sharedpreferences.getString("street", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("city", new StringBody(sharedpreferences.getString("city", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("region", new StringBody(sharedpreferences.getString("state", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("country", new StringBody(sharedpreferences.getString("countryCode", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("postcode", new StringBody(sharedpreferences.getString("pincode", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("mobileNo", new StringBody(sharedpreferences.getString("telephone", "INVALID"), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("productId", new StringBody(productIds.toString(), ContentType.TEXT_PLAIN));
                            multipartEntity.addPart("paymentmethod", new StringBody(paymentMethod, ContentType.TEXT_PLAIN));


                            // Read before the entity is sent, so the progress callback has a
                            // denominator.
                            totalBytes = multipartEntity.getContentLength();
                            httppost.setEntity(multipartEntity);
                            HttpResponse response = httpclient.execute(httppost);
                            int responseCode = response.getStatusLine().getStatusCode();
                            // Any status other than 200 leaves the result null without reading the
                            // body.
                            if (responseCode == HttpStatus.SC_OK) {
                                String responseBody = EntityUtils.toString(response.getEntity());
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // A missing "status" key makes getString throw JSONException,
                                // which is caught below and leaves the result null.
                                String statusMessage = jsonObject.getString("status");

                                if (statusMessage.equalsIgnoreCase("success")) {
                                    // The body is parsed a second time to read the "product"
                                    // object.
                                    JSONObject product = new JSONObject(responseBody).getJSONObject("product");
                                    System.out.println("productUrl:" + product.toString());
                                    // The URL is read before "OK" is set, so a success response
                                    // without "redirect_url" throws and the task returns null, not
                                    // "OK".
                                    redirectUrl = product.getString("redirect_url");
                                    responseFromServer = "OK";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            httpclient.getConnectionManager().shutdown();
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else {
                    responseFromServer = "EMPTY";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseFromServer;
        }

    }
}
