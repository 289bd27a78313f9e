/*
 * Hosts the phone-case part of the app: it asks for READ_PHONE_STATE, loads a JSON config (the
 * bundled asset on first run, the stored copy afterwards), parses its home section on a background
 * task and then shows the launch screen. Choosing phone cases parses the stored brand data into
 * the static brandList and pushes a brand list, then a model list. A chosen model's mask and cover
 * images are either found as bundled drawables or downloaded, and then EditorFirstActivity is
 * opened. Every screen is a fragment added on top of R.id.parenelayout. Its back-stack name equals
 * its tag, and currentFragmentName reads that name back for titles and back handling. Results from
 * the editor, the cart and the web view come back through onActivityResult, keyed by request codes
 * 8080, 6548 and 3216. The flows share prefs, the two static lists, and the progressDialog/loading
 * pair that drives the gif dialog.
 */
package com.alnoza.sdkphonecasemaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alnoza.adapter2.CaseListAdapter;
import com.alnoza.adapter2.MobileListAdapter;
import com.alnoza.model.AdEntry;
import com.alnoza.model.AdsSection;
import com.alnoza.model.PrioritizedAd;
import com.alnoza.storage.AppUtils;
import com.alnoza.storage.PhoneCaseStorage;
import com.alnoza.stylebaby.EditorFirstActivity;
import com.alnoza.stylebaby.EditorMasterCustomTextView;
import com.alnoza.stylebaby.EditorOrderFragment;
import com.alnoza.stylebaby.EditorWebViewActivity;
import com.alnoza.stylebaby.LocalCartActivity;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;
import com.alnoza.stylebaby.model.BaseItem;
import com.alnoza.stylebaby.support.AppUtils.ProductType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters and fragments call back into this activity through the listener interfaces it
 * implements. Each callback pushes the next fragment with add rather than replace, so earlier
 * screens stay underneath in the container until they are popped.
 */
public class PhoneSDKMainActivity extends AppCompatActivity implements CaseListAdapter.OnMaskSelectedListener,MobileListAdapter.OnMobileSelectedListener,SDKLaunchFragment.OnSdkLaunchInteractionListener,SDKProductDescFragment.OnProductDescInteractionListener,EditorOrderFragment.OrderFragmentListener{


    /**
     * Used when a model is picked from the list. The task gets callback type "first", a null
     * original image, product id "0", no overlay and caller type "SDK", so its download always
     * goes through the plain mask-plus-cover path.
     */
    @Override
    public void onMobileSelected(String maskUrl, String coverUrl, String modelName, String orgPrice, String splPrice, String shippingPrice, String codCharges, String prepaidPrices) {

        new ProductDownloadTask(maskUrl,coverUrl, "", modelName, "first", null, "0", ProductType.PHONE_CASE.toString(), false, orgPrice, splPrice, shippingPrice, codCharges, prepaidPrices, "SDK", "").execute();
    }

    /**
     * Runs once from onCreate. It binds the views, then either loads content now or waits for the
     * permission callback.
     */
    public void initialize(){
        parentLayout = (RelativeLayout)findViewById(R.id.parenelayout);
        toolbar = findViewById(R.id.toolbar);

        // initViews has to run before loadContent. Its call to refreshCartCount is the only place
        // prefs is assigned, and loadConfig reads prefs.
        initViews();

        // Request code 100 must match the case in onRequestPermissionsResult. If the user denies
        // the permission, loadContent is never called and no home content appears.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ android.Manifest.permission.READ_PHONE_STATE},
                    100);

        }else{
            loadContent();
        }

    }

    /**
     * Pushes the model list for the chosen category. The title switcher shows the category name
     * until back navigation changes it.
     */
    @Override
    public void onMaskSelected(int categoryPosition, String categoryDisplayName, String orgPrice, String splPrice, String shippingPrice, String codCharges, String prepaidPrices) {
        titleSwitcher.setText(categoryDisplayName);

        ModelListFragment fragment = ModelListFragment.newInstance(orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices);
        // The position and display name are handed to the fragment directly instead of through its
        // factory arguments, so they exist only on this instance.
        fragment.setSelection(categoryPosition,categoryDisplayName);
        // commitAllowingStateLoss lets the transaction go through even after state saving has
        // begun. Since onSaveInstanceState saves nothing here, there is no saved fragment state to
        // stay consistent with anyway.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit,R.anim.editor_old_fragment_slide_right_enter,R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.parenelayout, fragment,"ModelListFragment")
                .addToBackStack("ModelListFragment")
                .commitAllowingStateLoss();
    }

    RelativeLayout parentLayout;
    /**
     * Static, so the three cart views share one debounce gate, as does any other instance of this
     * activity.
     */
    static boolean canClick = true;
    /**
     * Assigned only in refreshCartCount. Any method that reads it before initViews has run would
     * see null.
     */
    SharedPreferences prefs;
    RelativeLayout cartIconLayout;
    TextSwitcher titleSwitcher,cartCountSwitcher;
    EditorMasterGifImageView uploadGifView;
    /**
     * Created again by each call to showUploadDialog. The parse tasks and ClearBackStackTask show
     * and dismiss whichever dialog was created last.
     */
    Dialog progressDialog;
    /**
     * While true, the upload gif's stop listener restarts the animation. Each task's onPostExecute
     * clears it so the loop ends.
     */
    boolean loading = false;
    /**
     * Passed to the editor as server_mini_width and server_mini_height. Both paths that open
     * EditorFirstActivity use these same two values.
     */
    int miniWidth = 700,miniHeight = 1400;
    View toolbar;
    ImageButton cartButton,accountButton;
    /**
     * Milliseconds that canClick stays false after a cart tap.
     */
    int debounceDelay = 800;
    WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, which is why it
        // comes before setContentView and before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.stylebabymainactivity);
        initialize();
    }

    /**
     * Leaving out super means neither the view state nor the fragment back stack is saved. After
     * recreation the activity starts over from onCreate and reloads its config.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not save instance state.
    }

    /**
     * GONE removes the toolbar from layout entirely rather than just hiding it, so the content
     * below moves up into its space.
     */
    void setToolbarVisible(final boolean visible){
        if (visible){
            toolbar.setVisibility(View.VISIBLE);
        }else{
            toolbar.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        final Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        final Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        titleSwitcher = (TextSwitcher)findViewById(R.id.editor_tl_title_txt);
        cartCountSwitcher = (TextSwitcher)findViewById(R.id.editor_cart_count);

        cartIconLayout = (RelativeLayout)findViewById(R.id.editor_tl_cart_icon_layout);
        cartButton = (ImageButton)findViewById(R.id.editor_tl_cartbutton);

        accountButton = (ImageButton)findViewById(R.id.editor_account_user_details);

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserDetails();
            }
        });

        // The factory builds the views that the TextSwitcher swaps between on each setText, so
        // every title change animates from one of these views to the other.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                // create new textView and set the properties like color, size etc
                EditorMasterCustomTextView textView = new EditorMasterCustomTextView(PhoneSDKMainActivity.this);
                // The one-argument setTextAppearance exists only from API 23 (M), so older devices
                // use the form that takes a Context.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    textView.setTextAppearance(PhoneSDKMainActivity.this,R.style.CustomFontAlexBrush_Medium);
                } else {
                    textView.setTextAppearance(R.style.CustomFontAlexBrush_Medium);
                }

                // These calls come after the style is applied, so they override the gravity, size
                // (16dip), color and typeface that the style would otherwise set.
                textView.setGravity(Gravity.START);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                return textView;
            }
        });

        titleSwitcher.setInAnimation(in);
        titleSwitcher.setOutAnimation(out);

        // Initial title. loadConfig later replaces it with "Home" once the home screen is shown.
        titleSwitcher.setText("Mobile Brands");

        cartCountSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                                     public View makeView() {
                                         // create new textView and set the properties like color, size etc
                                         TextView textView = new TextView(PhoneSDKMainActivity.this);
                                         textView.setGravity(Gravity.CENTER);
                                         textView.setTextSize(14);
                                         textView.setTextColor(Color.BLACK);

                                         return textView;
                                     }
                                 });

        cartCountSwitcher.setInAnimation(in);
        cartCountSwitcher.setOutAnimation(out);
        // Besides showing the stored count, this assigns prefs, which the cart click handlers
        // below read.
        refreshCartCount();

        cartIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce example: a tap at 0 ms sets canClick false and opens the cart. Taps on
                // any of the three cart views before 800 ms pass are ignored. After that the Timer
                // thread sets canClick back to true.
                if (canClick) {
                    canClick = false;
                    // A new Timer, with its own thread, is created for every accepted tap. Its
                    // task only flips the static flag.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, debounceDelay);

                    // When no cart id is stored, the default "0" makes openCart show the
                    // empty-cart toast.
                    openCart(prefs.getString("LOCAL_CART_ID", "0"));
                }
            }
        });

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick) {
                    canClick = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, debounceDelay);
                    openCart(prefs.getString("LOCAL_CART_ID", "0"));
                }
            }
        });

        cartCountSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick) {
                    canClick = false;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, debounceDelay);
                    openCart(prefs.getString("LOCAL_CART_ID", "0"));
                }
            }
        });
    }

    /**
     * Reopens the editor from the extras the editor or cart returned. Phone cases always go
     * through ProductDownloadTask, so their images are fetched again with caller type "". Other
     * product types go through onProductOrdered, which first checks for a bundled drawable.
     */
    private void openEditorFromIntent(Intent data) {
        String productType = data.getExtras().getString("product_type");
        if (productType != null && productType.equals(ProductType.PHONE_CASE.toString())) {
            new ProductDownloadTask(
                    data.getExtras().getString("EDITOR_EDIT_MASK_URL"),
                    data.getExtras().getString("EDITOR_EDIT_COVER_URL"),
                    data.getExtras().getString("OVERLAY_IMAGE"),
                    data.getExtras().getString("EDITOR_EDIT_MODEL_NAME"),
                    "editorCallBack",
                    data.getExtras().getString("EDITOR_EDIT_ORG_IMAGE_URL"),
                    data.getExtras().getString("EDITOR_EDIT_PRODUCT_ID"),
                    productType,
                    data.getExtras().getBoolean("overlay_states"),
                    data.getExtras().getString("EDITOR_EDIT_PRODUCT_ORG_PRICE"),
                    data.getExtras().getString("EDITOR_EDIT_PRODUCT_SPL_PRICE"),
                    data.getExtras().getString("PRODUCT_SHIPPING_PRICE"),
                    data.getExtras().getString("PRODUCT_COD_CHARGES"),
                    data.getExtras().getString("PRODUCT_PREPAID_OFF_PRICES"),"", "").execute();
        } else {
            // product_size is forwarded only for T_SHIRT. Every other type gets an empty size.
            onProductOrdered(
                    data.getExtras().getString("EDITOR_EDIT_MASK_URL"),
                    data.getExtras().getString("EDITOR_EDIT_COVER_URL"),
                    data.getExtras().getString("OVERLAY_IMAGE"),
                    data.getExtras().getString("EDITOR_EDIT_MODEL_NAME"),
                    "editorCallBack",
                    data.getExtras().getString("EDITOR_EDIT_ORG_IMAGE_URL"),
                    data.getExtras().getString("EDITOR_EDIT_PRODUCT_ID"),
                    productType,
                    data.getExtras().getBoolean("overlay_states"),
                    data.getExtras().getString("EDITOR_EDIT_PRODUCT_ORG_PRICE"),
                    data.getExtras().getString("EDITOR_EDIT_PRODUCT_SPL_PRICE"),
                    data.getExtras().getString("PRODUCT_SHIPPING_PRICE"),
                    data.getExtras().getString("PRODUCT_COD_CHARGES"),
                    data.getExtras().getString("PRODUCT_PREPAID_OFF_PRICES"),"",
                    productType.equalsIgnoreCase(ProductType.T_SHIRT.toString()) ? data.getExtras().getString("product_size") : ""
            );
        }
    }

    /**
     * Example: a cart id of "12" with LOCAL_CART_PRODUCT_COUNT "0" still shows the toast. Both
     * values must be something other than "0" before LocalCartActivity opens with request code
     * 6548.
     */
    void openCart(String cartId) {
        if (cartId.equals("0") || prefs.getString("LOCAL_CART_PRODUCT_COUNT", "0").equals("0")) {
            Toast.makeText(this, "Cart is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, LocalCartActivity.class);
        intent.putExtra("CART_ID", cartId);
        startActivityForResult(intent, 6548);
        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
    }

    /**
     * Pushes the product description screen for the chosen brand and sets the title to the brand
     * name.
     */
    @Override
    public void onBrandChosen(String brandName) {
        titleSwitcher.setText(brandName);

        SDKProductDescFragment fragment = SDKProductDescFragment.newInstance(brandName);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit,R.anim.editor_old_fragment_slide_right_enter,R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.parenelayout, fragment,"SDKProductDescFragment")
                .addToBackStack("SDKProductDescFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Reads the stored config text, takes its PHONE_BRAND string and parses that into brands in
     * the background. Invalid stored JSON or a missing key lands in the catch and shows the retry
     * toast.
     */
    @Override
    public void onPhoneCaseSelected(final String unusedCodCharges, final String orgPrice, final String splPrice, final String shippingPrice, final String codCharges, final String prepaidPrices){

        try {
            JSONObject jsonObject = new JSONObject(PhoneCaseStorage.readPhoneText(this));

            final String phoneText = jsonObject.getString("PHONE_BRAND");
            // Anything of 10 characters or fewer is treated as unusable brand data. The check does
            // not parse it.
            if (phoneText != null && phoneText.length() > 10){
                new BrandParseTask(phoneText,orgPrice,splPrice,shippingPrice,codCharges, prepaidPrices).execute();
            }else{
                Toast.makeText(this,"Please try again later",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(this,"Please try again later",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens the user details (order) screen from the account button, whatever screen is on top.
     */
    public void showUserDetails(){
        titleSwitcher.setText("User Details");

        setToolbarVisible(true);

        String name = currentFragmentName();

        // If this screen is already on top it is popped first, so repeated taps replace it instead
        // of stacking copies.
        if (name != null && name.equalsIgnoreCase("EditorOrderFragment")){
            getSupportFragmentManager().popBackStackImmediate();
        }

        EditorOrderFragment fragment = EditorOrderFragment.newInstance("","");
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit,R.anim.editor_old_fragment_slide_right_enter,R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.parenelayout, fragment,"EditorOrderFragment")
                .addToBackStack("EditorOrderFragment")
                .commitAllowingStateLoss();
    }



    /**
     * Called by HomeParseTask after a successful parse. It pushes the launch fragment, then acts
     * on any callerType extra from the launching intent.
     */
    public void showHome(){
        titleSwitcher.setText("Home");
        setToolbarVisible(true);

        SDKLaunchFragment fragment = SDKLaunchFragment.newInstance("","");
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit,R.anim.editor_old_fragment_slide_right_enter,R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.parenelayout, fragment,"SDKLaunchFragment")
                .addToBackStack("SDKLaunchFragment")
                .commitAllowingStateLoss();

        // getExtras returns a copy. The change made below through putExtra is seen only by later
        // reads of getIntent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("callerType")){
            String callerType = bundle.getString("callerType");

            if (callerType != null && callerType.equalsIgnoreCase("Notification")){
                // callerType is cleared so a later showHome call does not open the cart a second
                // time from the same notification intent.
                getIntent().putExtra("callerType","");
                openCart(prefs.getString("LOCAL_CART_ID", "0"));
            }else if (callerType != null && callerType.equalsIgnoreCase("productSelection")){
                // Sends the product from the intent straight to the editor path, with caller type
                // "SHARE_KIT" (so the original image URL is forwarded) and size "S".
                onProductOrdered(bundle.getString
                        ("EDITOR_EDIT_MASK_URL"),
                        bundle.getString("EDITOR_EDIT_COVER_URL"),
                        bundle.getString("OVERLAY_IMAGE"),
                        bundle.getString("EDITOR_EDIT_MODEL_NAME"),
                        bundle.getString("callbacktype"),
                        bundle.getString("EDITOR_EDIT_ORG_IMAGE_URL"),
                        bundle.getString("EDITOR_EDIT_PRODUCT_ID"),
                        bundle.getString("product_type"),
                        bundle.getBoolean("overlay_states"),
                        bundle.getString("EDITOR_EDIT_PRODUCT_ORG_PRICE"),
                        bundle.getString("EDITOR_EDIT_PRODUCT_SPL_PRICE"),
                        bundle.getString("PRODUCT_SHIPPING_PRICE"),
                        bundle.getString("PRODUCT_COD_CHARGES"),
                        bundle.getString("PRODUCT_PREPAID_OFF_PRICES"),
                        "SHARE_KIT","S");
            }
        }
    }

    /**
     * Static, so they outlive this instance. BrandParseTask and HomeParseTask clear them at the
     * start of each parse, so the data is always replaced, never appended. A parse that stops on
     * an error leaves only the entries made before the error.
     */
    public static  List<AdsSection> brandList = new ArrayList<AdsSection>();
    public static  List<PrioritizedAd> productList = new ArrayList<PrioritizedAd>();

    /**
     * Picks the config text, starts the background update service when the stored update marker
     * differs from today's formatted date, then saves the notification list and hands the
     * HOME_SCREEN section to HomeParseTask.
     */
    public void loadConfig(){
        String resultString = null;
        try {

            String savedUpdateDate = prefs.getString("UPDATE_JSON_FILE","0");
            // "0" is the default, so it means no update has ever been recorded. In that case the
            // bundled asset is stored and its saved text is used.
            if (savedUpdateDate.equals("0")){


                // resultString takes whatever savePhoneText returns. If that is null, the fallback
                // below reads the asset again.
                resultString = PhoneCaseStorage.savePhoneText(this,
                        com.alnoza.stylebaby.support.AppUtils.readAssetText(this.getAssets(), "brand_text_test.json"));


            }else{
                resultString = PhoneCaseStorage.readPhoneText(this);
            }

            // The marker is compared as a dd/MM/yyyy string. The default "0" never equals a
            // formatted date, so the first run always starts the update service, while the current
            // run still uses the asset text.
            String updateDate = com.alnoza.stylebaby.support.AppUtils.formatCurrentDate("dd/MM/yyyy");
            String lastUpdate = prefs.getString("UPDATE_JSON_FILE","0");


            // The service call only starts the update. This method keeps using the text it already
            // has, so changes fetched by the service can only show up on a later load.
            if (!updateDate.equals(lastUpdate)){
                SDKUpdateJSONService.startUpdate(this,"TEST","TEST");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers any exception above that left resultString unset, as well as a null from storage.
        if (resultString == null){
            resultString = com.alnoza.stylebaby.support.AppUtils.readAssetText(this.getAssets(), "brand_text_test.json");
        }

        try {


            JSONObject config = null;
            config = new JSONObject(resultString);
            // getJSONObject throws if "notification" is missing. That skips HomeParseTask as well,
            // so the home screen never appears.
            JSONObject notificationObject = config.getJSONObject("notification");

            com.alnoza.stylebaby.support.AppUtils.savePreference("NOTIFICATION_DETAILS", notificationObject.getString("list"), this);



            // The text is parsed a second time just to extract HOME_SCREEN as a string.
            // HomeParseTask parses that string again on its worker thread.
            new HomeParseTask(new JSONObject(resultString).getString("HOME_SCREEN")).execute();
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Both paths into loading, permission already granted and permission granted in the callback,
     * come through here.
     */
    void loadContent(){
        loadConfig();
    }

    /**
     * Unlike the other pushes, this one sets no custom animations. onBackPressed sets the title
     * back to "Mobile Brands" when this fragment is on top again.
     */
    private void showBrandList(String orgPrice,String splPrice,String shippingPrice,String codCharges,String prepaidPrices){
        titleSwitcher.setText("Mobile Brands");
        BrandListFragment fragment = BrandListFragment.newInstance(orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.parenelayout, fragment,"BrandListFragment")
                .addToBackStack("BrandListFragment")
                .commitAllowingStateLoss();
    }



    /**
     * Opens the editor at once when maskUrl names a bundled drawable. Otherwise it hands every
     * argument to ProductDownloadTask to fetch the images first. callbackType and callerType must
     * not be null, because the equals call below would throw into the catch and show the retry
     * toast.
     */
    @Override
    public void onProductOrdered(String maskUrl, String coverUrl, String overlayImage, String modelName, String callbackType, String orgImageUrl, String productId, String productType, boolean overlayStates, String orgPrice, String splPrice, String shippingPrice, String codCharges, String prepaidPrices, String callerType, String productSize) {

        try {

            // Makes sure the app's storage folders exist before the editor uses CUSTOM_IMAGE_PATH.
            new AppUtils().createAppDirectories();
            // Looks maskUrl up as a drawable name in this package. A value greater than 0 means
            // the mask is bundled. A remote URL is not a valid resource name and leads to the
            // download branch.
            int maskResourceID = new com.alnoza.stylebaby.support.AppUtils().getResourceId(maskUrl, "drawable", this);

            if (maskResourceID > 0){
                // A unique name for the editor's output image, combining the device id with a
                // timestamp down to the second.
                String customImageName = CodeGenerator.combineCodes(AppUtils.getDeviceId(this),AppUtils.formatDate("ddMMyyyyHHmmss"));

                Intent intent = new Intent(this, EditorFirstActivity.class);

                // Only T-shirts carry a size. Other product types never get the product_size
                // extra.
                if (productType.equalsIgnoreCase(ProductType.T_SHIRT.toString())) {
                    intent.putExtra("product_size", productSize);
                }


                intent.putExtra("product_type", productType);
                intent.putExtra("callbacktype", callbackType);

                intent.putExtra("MASK_IMAGE", maskUrl);
                intent.putExtra("PHONE_IMAGE", coverUrl);
                intent.putExtra("CUSTOM_MODEL", modelName);
                intent.putExtra("overlay_states",overlayStates);

                // Without the overlay flag neither overlay extra is set, so the editor receives no
                // overlay image at all.
                if (overlayStates) {
                    intent.putExtra("LOAD_OVERLAY_IMAGE", overlayImage);
                    intent.putExtra("OVERLAY_IMAGE", overlayImage);
                }

                intent.putExtra("CUSTOM_IMAGE", customImageName);
                intent.putExtra("CUSTOM_IMAGE_PATH", PhoneCaseStorage.getImagePath());

                intent.putExtra("server_mini_width", miniWidth);
                intent.putExtra("server_mini_height", miniHeight);

                intent.putExtra("EDITOR_EDIT_MASK_URL", maskUrl);
                intent.putExtra("EDITOR_EDIT_COVER_URL", coverUrl);
                intent.putExtra("EDITOR_EDIT_MODEL_NAME", modelName);
                intent.putExtra("EDITOR_EDIT_PRODUCT_ID", productId);
                intent.putExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE", orgPrice);
                intent.putExtra("EDITOR_EDIT_PRODUCT_SPL_PRICE", splPrice);
                intent.putExtra("PRODUCT_SHIPPING_PRICE", shippingPrice);
                intent.putExtra("PRODUCT_COD_CHARGES", codCharges);
                intent.putExtra("PRODUCT_PREPAID_OFF_PRICES", prepaidPrices);


                // The original image URL is forwarded only when the editor is being reopened
                // ("editorCallBack") or the request came from the share path ("SHARE_KIT").
                if (callbackType.equals("editorCallBack") || callerType.equals("SHARE_KIT")){
                    intent.putExtra("EDITOR_EDIT_ORG_IMAGE_URL", orgImageUrl);
                }


                // Request code 8080 routes the editor's result back into onActivityResult.
                startActivityForResult(intent, 8080);
                overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
            }else{
                // In this branch the raw URLs are handed to the task, which passes local file
                // paths to the editor instead of drawable names.
                new ProductDownloadTask(maskUrl, coverUrl, overlayImage, modelName, callbackType, orgImageUrl, productId, productType, overlayStates, orgPrice, splPrice, shippingPrice, codCharges, prepaidPrices,callerType,productSize).execute();
            }



        } catch (Exception e) {
            // Any failure above, including a null productType or callerType, ends here with a
            // retry message, and the editor does not open.
            Toast.makeText(this,"Please try again later",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Re-reads the default preferences on each call and shows the stored count, "0" if none is
     * stored. The null check covers calls made before initViews has bound the switcher.
     */
    public void refreshCartCount() {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (cartCountSwitcher != null) {
                cartCountSwitcher.setText(prefs.getString("LOCAL_CART_PRODUCT_COUNT", "0"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Request code 3216 makes a RESULT_OK from the web view clear the back stack in
     * onActivityResult.
     */
    void openWebView(String url){
        Intent intent = new Intent(this, EditorWebViewActivity.class);
        intent.putExtra("web_uri", url);
        startActivityForResult(intent, 3216);
        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
    }

    /**
     * Dispatches on the request code: 8080 is the editor, 6548 the cart and 3216 the web view. A
     * result code of 8080 from the editor or the cart means "edit again", and the returned extras
     * are used to reopen the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Runs before the dispatch, so the badge reflects the cart whatever the result was.
            refreshCartCount();

            try {
                // RESULT_OK from the editor returns to the bottom screen of the back stack, with
                // the progress dialog shown while that happens.
                if (requestCode == 8080) {
                    if (resultCode == RESULT_OK) {

                        new ClearBackStackTask().execute();

                    } else if (resultCode == 8080) {
                        openEditorFromIntent(data);
                    }
                } else if (requestCode == 6548) {
                    if (resultCode == Activity.RESULT_OK) {

                        // After a RESULT_OK from the cart, the returned URL extra is opened in
                        // EditorWebViewActivity.
                        openWebView(data.getStringExtra("URL"));
                    } else if (resultCode == 8080) {
                        openEditorFromIntent(data);
                    }
                } else if (requestCode == 3216) {
                    if (resultCode == Activity.RESULT_OK) {
                        new ClearBackStackTask().execute();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One back-stack entry means the bottom screen is showing, so back finishes the activity with
     * RESULT_OK. Deeper screens are popped one at a time and the title is restored for the two
     * screens that have fixed titles.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                setResult(RESULT_OK,getIntent());
                finish();
                overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
            } else {
                String fragmentName = currentFragmentName();
                // The web view fragment handles back itself when it is on top and this activity
                // holds a reference to it.
                if (fragmentName != null && "WebViewFragment".equalsIgnoreCase(fragmentName) && webViewFragment != null) {
                    webViewFragment.handleBackPress();
                } else {
                    // The immediate pop lets currentFragmentName read the new top right away.
                    // Screens other than the two checked below keep whatever title was showing.
                    getSupportFragmentManager().popBackStackImmediate();
                    fragmentName = currentFragmentName();
                    if (fragmentName != null && fragmentName.equalsIgnoreCase("SDKLaunchFragment")){
                        titleSwitcher.setText("Home");
                    }else if (fragmentName != null && fragmentName.equalsIgnoreCase("BrandListFragment")) {
                        titleSwitcher.setText("Mobile Brands");
                    }
                    // Updated here as well, because the popped screen may have changed the cart.
                    refreshCartCount();
                }
            }
        }catch (Exception e){
            // If anything in the back handling throws, the activity still closes with RESULT_OK
            // instead of doing nothing.
            setResult(RESULT_OK,getIntent());
            finish();
            overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
        }
    }

    /**
     * Shows the progress dialog while the back stack is popped down to one entry. The pop itself
     * has to run on the main thread, so the worker thread only posts it there.
     */
    private class ClearBackStackTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            showUploadDialog();
            progressDialog.show();
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // Fragment transactions must run on the main thread, so popAllBackStack is posted
                // to the main looper. The isCancelled check skips it if the task was cancelled
                // before the post ran.
                Handler mainHandler = new Handler(getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) {
                            popAllBackStack();
                        }

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // loading goes false only when the gif is animating. The dialog is dismissed
                // either way.
                if (uploadGifView != null && uploadGifView.isAnimating()) {
                    uploadGifView.stopAnimation();
                    uploadGifView.clear();
                    loading = false;
                }
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the mask, the cover and, if enabled, the overlay into local storage in the
     * background, then opens the editor with local file paths. Each instance owns its own dialog,
     * gif view and downloading flag, apart from the activity's shared progressDialog.
     */
    private class ProductDownloadTask extends AsyncTask<String, Void, String> {
        String maskUrl, coverUrl, modelName,callbackType,orgImageUrl,productId,orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices;
        String coverFileName,maskFileName,customImageName,overlayFileName;
        String overlayUrl,productType;
        EditorMasterGifImageView gifView;

        /**
         * Created when the task is constructed, so the task must be built where an activity
         * context can create a dialog, in practice on the UI thread.
         */
        Dialog dialog = new Dialog(PhoneSDKMainActivity.this);
        boolean downloading = false;
        boolean overlayStates = false;
        String callerType,productSize;

        /**
         * Stores all the product details unchanged. They are later passed through to the editor
         * intent in onPostExecute.
         */
        ProductDownloadTask(String maskUrl, String coverUrl,String overlayUrl ,String modelName,String callbackType, String orgImageUrl,String productId,String productType,boolean overlayStates, String orgPrice, String splPrice, String shippingPrice, String codCharges, String prepaidPrices,String callerType,String productSize) {
            this.maskUrl = maskUrl;
            this.coverUrl = coverUrl;
            this.modelName = modelName;
            this.callbackType = callbackType;
            this.orgImageUrl = orgImageUrl;
            this.productId = productId;
            this.orgPrice = orgPrice;
            this.splPrice = splPrice;
            this.shippingPrice = shippingPrice;
            this.codCharges = codCharges;
            this.prepaidPrices = prepaidPrices;
            this.overlayUrl = overlayUrl;
            this.productType = productType;
            this.overlayStates = overlayStates;
            this.callerType = callerType;
            this.productSize = productSize;
        }

        @Override
        protected void onPreExecute() {

            showDownloadDialog();
            dialog.show();
            // downloading is true for as long as the task runs. While it stays true, the
            // animation-stop listener keeps restarting the gif; onPostExecute clears it to let the
            // loop end.
            downloading = true;
            super.onPreExecute();
        }

        /**
         * Builds the task's own dialog with a looping download gif. It mirrors showUploadDialog
         * but uses this task's dialog and downloading flag.
         */
        void showDownloadDialog() {
            // The no-title feature must be requested before setContentView, otherwise the dialog
            // rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.upload_dialog_view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gifView = (EditorMasterGifImageView) dialog.findViewById(R.id.upload_imageview);
            TextView textView = (TextView) dialog.findViewById(R.id.upload_imageview_tv);

            textView.setText("Downloading...");
            dialog.setCancelable(false);

            // The frame callback returns each frame unchanged.
            gifView.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
                @Override
                public Bitmap onFrameAvailable(Bitmap bitmap) {
                    return bitmap;
                }
            });

            // The gif stops after one pass. Restarting it on the UI thread while downloading is
            // true is what makes it loop.
            gifView.setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {
                @Override
                public void onAnimationStop() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloading) {
                                gifView.resetAnimation();
                                gifView.startAnimation();
                            }
                        }
                    });
                }
            });
            // Loads the gif bytes asynchronously. Animation starts only once they arrive, which
            // may be after the download itself has finished.
            new GifLoadTask(PhoneSDKMainActivity.this) {
                protected void onGifLoaded(byte[] bytes) {
                    gifView.setBytes(bytes);
                    gifView.startAnimation();
                    downloading = true;
                }

                @Override
                protected void onPostExecute(Object result) {
                    onGifLoaded((byte[]) result);
                }
            }.execute(new String[]{"cloud_to_device.gif"});
        }

        @Override
        protected String doInBackground(String... uri) {

            try {
                boolean maskSaved = false;
                boolean coverSaved = false;
                Bitmap bitmap = null;
                customImageName = CodeGenerator.combineCodes(AppUtils.getDeviceId(PhoneSDKMainActivity.this),AppUtils.formatDate("ddMMyyyyHHmmss"));


                String url = maskUrl;
                // Splits on a backslash, '|' or '/', and the last piece becomes the file name.
                // Example: "cases/m1/mask.png" gives "mask.png".
                String[] parts = url.split("[\\\\|/]");
                maskFileName = parts[parts.length - 1];

                url = coverUrl;
                parts = url.split("[\\\\|/]");
                coverFileName = parts[parts.length - 1];

                // The overlay is downloaded only when the flag is set, and whether its save worked
                // does not affect the result.
                if (overlayStates){
                    url = overlayUrl;
                    parts = url.split("[\\\\|/]");
                    overlayFileName = parts[parts.length - 1];
                    bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(overlayUrl);
                    AppUtils.saveBitmap(bitmap, overlayFileName,PhoneCaseStorage.getCasesPath());
                }



                // Loads synchronously through the image loader, which is allowed because this runs
                // on the worker thread. A null bitmap leaves maskSaved false.
                bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(maskUrl);
                if (bitmap != null) {
                    maskSaved = AppUtils.saveBitmap(bitmap, maskFileName,PhoneCaseStorage.getMaskPath());
                }

                bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(coverUrl);
                if (bitmap != null) {
                    // The cover is saved only after the mask is saved, so a failed mask also skips
                    // writing the cover.
                    if (maskSaved) {
                        coverSaved = AppUtils.saveBitmap(bitmap, coverFileName,PhoneCaseStorage.getCasesPath());
                    }
                } else {
                    // Without a cover image the outcome depends on the mask alone.
                    coverSaved = maskSaved;
                }

                // Cases: mask saved and cover saved gives "success". Mask saved and no cover
                // bitmap also gives "success". Any failed mask gives null.
                if (maskSaved && coverSaved) {
                    return "success";
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // downloading is cleared only when the gif is animating at this point, the same as in
            // the other tasks.
            if (gifView != null && gifView.isAnimating()){
                gifView.stopAnimation();
                gifView.clear();
                downloading = false;
            }

            dialog.dismiss();

            try {
                if (result != null && result.equalsIgnoreCase("success")) {

                    new AppUtils().createAppDirectories();
                     customImageName = CodeGenerator.combineCodes(AppUtils.getDeviceId(PhoneSDKMainActivity.this),AppUtils.formatDate("ddMMyyyyHHmmss"));

                    Intent intent = new Intent(PhoneSDKMainActivity.this, EditorFirstActivity.class);

                    intent.putExtra("product_type",productType);
                    intent.putExtra("callbacktype", callbackType);

                    // Full local paths built from the storage folders and the file names taken in
                    // doInBackground, instead of the remote URLs.
                    intent.putExtra("MASK_IMAGE", PhoneCaseStorage.getMaskPath() + File.separator +maskFileName);
                    intent.putExtra("PHONE_IMAGE", PhoneCaseStorage.getCasesPath() + File.separator + coverFileName);
                    intent.putExtra("CUSTOM_MODEL", modelName);

                    intent.putExtra("overlay_states",overlayStates);

                    if (overlayStates){
                        // LOAD_OVERLAY_IMAGE points to the local copy, while OVERLAY_IMAGE keeps
                        // the remote URL for later reopening.
                        intent.putExtra("LOAD_OVERLAY_IMAGE", PhoneCaseStorage.getCasesPath() + File.separator +overlayFileName);
                        intent.putExtra("OVERLAY_IMAGE", overlayUrl);
                    }

                    if (productType.equalsIgnoreCase(ProductType.T_SHIRT.toString())) {
                        intent.putExtra("product_size", productSize);
                    }

                    intent.putExtra("CUSTOM_IMAGE", customImageName);
                    intent.putExtra("CUSTOM_IMAGE_PATH", PhoneCaseStorage.getImagePath() );


                    intent.putExtra("server_mini_width", miniWidth);
                    intent.putExtra("server_mini_height", miniHeight);

                    intent.putExtra("EDITOR_EDIT_MASK_URL", maskUrl);
                    intent.putExtra("EDITOR_EDIT_COVER_URL", coverUrl);
                    intent.putExtra("EDITOR_EDIT_MODEL_NAME", modelName);
                    intent.putExtra("EDITOR_EDIT_PRODUCT_ID", productId);
                    intent.putExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE", orgPrice);
                    intent.putExtra("EDITOR_EDIT_PRODUCT_SPL_PRICE", splPrice);
                    intent.putExtra("PRODUCT_SHIPPING_PRICE", shippingPrice);
                    intent.putExtra("PRODUCT_COD_CHARGES", codCharges);
                    intent.putExtra("PRODUCT_PREPAID_OFF_PRICES", prepaidPrices);

                    // Same rule as in onProductOrdered. A null callerType throws here and ends in
                    // the catch below without opening the editor.
                    if (callbackType.equals("editorCallBack") || callerType.equals("SHARE_KIT")){
                        intent.putExtra("EDITOR_EDIT_ORG_IMAGE_URL", orgImageUrl);
                    }

                    startActivityForResult(intent, 8080);
                    overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);

                } else {
                    // Application context is used because the toast may outlive this activity.
                    Toast.makeText(getApplicationContext(), "Currently not available,Please try again later.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Pops until one entry is left. Example: with 4 entries, i runs 4, 3, 2, which gives three
     * pops and leaves only the first fragment that was added. With 0 or 1 entries nothing is
     * popped. The title is not changed here.
     */
    public void popAllBackStack(){
        try {
            final FragmentManager manager = getSupportFragmentManager();
            final int entryCount = manager.getBackStackEntryCount();

            for (int i = entryCount; i > 1; i--) {
                try {
                    manager.popBackStackImmediate();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the back-stack name of the top entry, which here always equals the fragment's tag.
     * With an empty stack, getBackStackEntryAt(-1) throws, the throw is caught, and the method
     * returns null.
     */
    public String currentFragmentName(){
        String tag = null;
        try {
            final int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(entryCount - 1);
            tag = backStackEntry.getName();
        }catch (Exception e){
            e.printStackTrace();
        }

        return tag;

    }

    /**
     * Turns the PHONE_BRAND JSON into AdsSection entries in the static brandList, then shows the
     * brand list with the prices carried from the product screen.
     */
    private class BrandParseTask extends AsyncTask<Void, Void, String> {
        String json,orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices;

        BrandParseTask(String json, String orgPrice, String splPrice, String shippingPrice, String codCharges, String prepaidPrices) {
            this.json = json;
            this.shippingPrice = shippingPrice;
            this.codCharges = codCharges;
            this.prepaidPrices = prepaidPrices;
            this.orgPrice = orgPrice;
            this.splPrice = splPrice;
        }


        @Override
        protected void onPreExecute() {

            showUploadDialog();
            progressDialog.show();
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                // The list is cleared on the worker thread, before parsing starts.
                if (brandList != null && brandList.size() > 0){
                    brandList.clear();
                }
                JSONObject jsonObject = new JSONObject(json);


                if (jsonObject != null) {

                    final Iterator<String> keys = jsonObject.keys();

                    while (keys.hasNext()) {

                        String key = keys.next();
                        try {
                            // Each top-level key is a brand name. Values that do not parse as an
                            // object throw, and the throw ends the whole parse with "error".
                            JSONObject brandObject = new JSONObject(jsonObject.get(key).toString());
                            if (brandObject.has("brand_image")) {
                                String brandIcon = brandObject.get("brand_image").toString();
                                AdsSection brandSection = new AdsSection();
                                brandSection.setTitle(key);
                                brandSection.setImageUrl(brandIcon);
                                // Visible only when isImage is present and true. A missing flag
                                // counts as false.
                                brandSection.setVisible(brandObject.has("isImage") && brandObject.getBoolean("isImage"));


                                // This list holds the models of one brand. The static brandList
                                // below is reached through the class name.
                                List<AdEntry> models = new ArrayList<AdEntry>();

                                Iterator<String> brandKeys = brandObject.keys();

                                while (brandKeys.hasNext()) {
                                    AdEntry model = new AdEntry();
                                    String currentDynamicKey = brandKeys.next();
                                    // Only array-valued keys are models, so brand_image and
                                    // isImage are skipped here. Example: a brand with two array
                                    // keys yields two AdEntry items.
                                    if (brandObject.get(currentDynamicKey) instanceof JSONArray) {
                                        JSONArray modelArray = new JSONArray(brandObject.get(currentDynamicKey).toString());
                                        // Only the first element of each model array is read. A
                                        // missing model field throws and ends the parse with
                                        // "error".
                                        JSONObject modelObject = modelArray.getJSONObject(0);
                                        model.setName(modelObject.getString("model_name"));
                                        model.setIcon(modelObject.getString("model_image"));
                                        model.setEnabled(modelObject.has("isImage") && modelObject.getBoolean("isImage"));
                                        model.setImage(modelObject.getString("url_cover_image"));
                                        model.setUrl(modelObject.getString("url_mask"));
                                        models.add(model);

                                    }
                                }


                                brandSection.setItems(models);



                                // Brands without brand_image never reach this point, so they are
                                // left out of the list.
                                PhoneSDKMainActivity.brandList.add(brandSection);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stops at the first bad brand. Brands already added stay in
                            // brandList.
                            return "error";
                        }
                    }
                }else{
                    return "error";
                }

                return "OK";
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (uploadGifView != null && uploadGifView.isAnimating()){
                uploadGifView.stopAnimation();
                uploadGifView.clear();
                loading = false;
            }

            progressDialog.dismiss();

            if (result != null && result.equalsIgnoreCase("OK")){

                showBrandList(orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices);
            }else{
                Toast.makeText(PhoneSDKMainActivity.this,"Please try again after some time",Toast.LENGTH_SHORT).show();
                // Only the result is set. Unlike the home-parse failure, the activity does not
                // finish.
                setResult(RESULT_OK,getIntent());
            }
        }
    }

    /**
     * Creates a new progressDialog and gif view each time, replacing the fields. A task must call
     * this before using either field.
     */
    void showUploadDialog() {

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.upload_dialog_view);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadGifView = (EditorMasterGifImageView) progressDialog.findViewById(R.id.upload_imageview);
        TextView textView = (TextView) progressDialog.findViewById(R.id.upload_imageview_tv);
        textView.setText("Get details...");
        progressDialog.setCancelable(false);

        uploadGifView.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                return bitmap;
            }
        });

        // Same looping pattern as the download dialog, gated by the shared loading flag.
        uploadGifView.setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {
            @Override
            public void onAnimationStop() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            uploadGifView.resetAnimation();
                            uploadGifView.startAnimation();
                        }
                    }
                });
            }
        });
        // Once the bytes are loaded the animation starts and loading is set true again. If a task
        // has already finished by then, the loop keeps running.
        new GifLoadTask(this) {
            protected void onGifLoaded(byte[] bytes) {
                uploadGifView.setBytes(bytes);
                uploadGifView.startAnimation();
                loading = true;
            }

            @Override
            protected void onPostExecute(Object result) {
                onGifLoaded((byte[]) result);
            }
        }.execute(new String[]{"cloud_to_device.gif"});
    }

    /**
     * Parses the HOME_SCREEN JSON into PrioritizedAd entries in the static productList, sorts them
     * and shows the home screen. If it fails, the activity finishes.
     */
    private class HomeParseTask extends AsyncTask<Void, Void, String> {
        String json;

        public HomeParseTask(String json) {
            this.json = json;
        }


        @Override
        protected void onPreExecute() {

            showUploadDialog();
            progressDialog.show();
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                // Cleared on the worker thread before any entries are added.
                if (productList != null && productList.size() > 0){
                    productList.clear();
                }

                JSONObject jsonObject = new JSONObject(json);


                    if (jsonObject != null) {

                        final Iterator<String> keys = jsonObject.keys();

                        while (keys.hasNext()) {

                            String key = keys.next();
                            try {
                                JSONObject productObject = new JSONObject(jsonObject.get(key).toString());

                                // Top-level values without productName are skipped without error.
                                if (productObject.has("productName")){
                                    List<BaseItem> items = new ArrayList<BaseItem>();

                                    if (productObject.has("list")){
                                        JSONArray jsonArray = productObject.getJSONArray("list");

                                        for (int i = 0; i <  jsonArray.length(); i++){
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            // Phone-case items are always kept and use the shorter
                                            // BaseItem form, without mask, cover or overlay.
                                            if (ProductType.PHONE_CASE.toString().equals(object.getString("itemType"))){
                                                items.add(new BaseItem(object.getString("productID")
                                                        ,object.getString("productTitle")
                                                        ,object.getString("productDescription")
                                                        ,object.getString("itemType")
                                                        ,object.getString("imageUrl")
                                                        ,object.getLong("price")
                                                        ,object.getString("size")
                                                        ,object.getBoolean("isImageDisplay")
                                                        ,object.getBoolean("isAddToMenu")
                                                        ,object.getString("shipping_price")
                                                        ,object.getString("cod_charges")
                                                        ,object.getString("prepaid_off_prices")));
                                            }else{
                                                // Other item types are kept only when isAddToMenu is
                                                // true, and they must carry maskUrl, coverUrl,
                                                // overlayUrl and hasOverLay, or the parse fails.
                                                if (object.getBoolean("isAddToMenu")){
                                                    items.add(new BaseItem(object.getString("productID")
                                                            ,object.getString("productTitle")
                                                            ,object.getString("productDescription")
                                                            ,object.getString("itemType")
                                                            ,object.getString("imageUrl")
                                                            ,object.getLong("price")
                                                            ,object.getString("size")
                                                            ,object.getBoolean("isImageDisplay")
                                                            ,object.getBoolean("isAddToMenu")
                                                            ,object.getString("maskUrl")
                                                            ,object.getString("coverUrl")
                                                            ,object.getString("overlayUrl")
                                                            ,object.getBoolean("hasOverLay")
                                                            ,object.getString("shipping_price")
                                                            ,object.getString("cod_charges")
                                                            ,object.getString("prepaid_off_prices")));
                                                }

                                            }
                                        }

                                    }

                                    // A product with no "list" key is still added, with an empty
                                    // item list. position is read from each product and passed to
                                    // PrioritizedAd.
                                    productList.add(new PrioritizedAd(productObject.getString("productName")
                                        ,true
                                        ,productObject.getString("productType")
                                        ,productObject.getString("productImage")
                                        ,productObject.getLong("price")
                                        ,true
                                        ,items,productObject.getInt("position")));
                               }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The first malformed product ends the parse with "error", and
                                // onPostExecute then finishes the activity.
                                return "error";
                            }
                        }
                    }else{
                        return "error";
                    }

                return "OK";
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (uploadGifView != null && uploadGifView.isAnimating()){
                uploadGifView.stopAnimation();
                uploadGifView.clear();
                loading = false;
            }

            progressDialog.dismiss();

            if (result != null && result.equalsIgnoreCase("OK")){
                // Sorts by PrioritizedAd's own natural ordering before the launch fragment is
                // shown.
                Collections.sort(productList);
                showHome();
            }else{
                Toast.makeText(PhoneSDKMainActivity.this,"Please try again after some time",Toast.LENGTH_SHORT).show();
                // A home-parse failure closes the activity with RESULT_OK after the toast.
                setResult(RESULT_OK,getIntent());
                finish();
                overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
            }
        }
    }

    /**
     * Only logs the event to standard output after the normal teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("*****com.alnoza.sdkphonecasemaker.PhoneSDKMainActivity.onDestroy");
    }

    /**
     * Only request code 100, from initialize, is handled. Other codes fall through the switch
     * without doing anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty results array, as when the request is interrupted, counts as not
                // granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadContent();

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("*****com.alnoza.sdkphonecasemaker.PhoneSDKMainActivity.onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("*****com.alnoza.sdkphonecasemaker.PhoneSDKMainActivity.onResume");
    }


}
