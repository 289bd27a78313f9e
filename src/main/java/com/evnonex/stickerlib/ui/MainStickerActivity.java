/*
 * Presents a sticker picker that returns the chosen sticker as a Bitmap to the calling activity.
 * On create it fetches the master category list, compares its version with the locally stored one
 * to decide whether to refresh the cache, and fills the category strip and sticker grid from cache
 * or network. Each category carries a lock type; tapping a sticker either returns it or first asks
 * the user to buy, watch a rewarded video or install a promoted app. Unlocks are written to
 * StickerDao against currentCategoryId, so that field must be updated by category selection before
 * any unlock callback fires.
 */
package com.evnonex.stickerlib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.adapter.CategoryAdapter;
import com.evnonex.stickerlib.adapter.StickerGridAdapter;
import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.inapp_util.IabHelper;
import com.evnonex.stickerlib.inapp_util.IabResult;
import com.evnonex.stickerlib.inapp_util.Inventory;
import com.evnonex.stickerlib.inapp_util.Purchase;
import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.network.RetrofitClient;
import com.evnonex.stickerlib.network.StickerApi;
import com.evnonex.stickerlib.syncdb.MasterJsonSaveTask;
import com.evnonex.stickerlib.syncdb.StoreIconBannerService;
import com.evnonex.stickerlib.syncdb.StoreStickersService;
import com.evnonex.stickerlib.util.AppUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Set;

public class MainStickerActivity extends Activity implements MoPubRewardedVideoListener, CategoryAdapter.CategoryListener {

    /**
     * Retrofit service built in onCreate; both calls below come from it, and onDestroy cancels
     * them.
     */
    private StickerApi apiService;
    private Call<StickerMain> stickerCall;
    private Call<MasterJson> masterCall;
    /**
     * Opened in onCreate after the master call is enqueued. Retrofit on Android posts callbacks to
     * the main thread, so it is set before any callback can read it.
     */
    private StickerDao repository;
    private ProgressDialog progressDialog;

    private ImageView bannerImage;
    private GridView stickerGrid;
    private RecyclerView iconList;
    private TextView hintText;

    /**
     * Server (or cached) categories with the first four entries dropped; position p in the icon
     * strip maps to categories[p].
     */
    private MasterCategory[] categories;
    private IabHelper billingHelper;
    /**
     * Category that purchase, reward and promotion unlocks are written against; it holds 5 until
     * onCategorySelected replaces it.
     */
    private int currentCategoryId = 5;
    /**
     * Index into categories matching currentCategoryId, used by the item click handler to read the
     * category's own lock value.
     */
    private int currentCategoryIndex;

    private RewardedVideoAd rewardedVideoAd;
    private String moPubAdUnitId;

    /**
     * Called after a purchase is consumed; a success result takes no further action here.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {

            }
        }
    };

    /**
     * Receives the result of launchPurchaseFlow; only a successful purchase of this SKU triggers
     * an inventory query, which is where the unlock happens.
     */
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {

            } else if (info.getSku().equals("com.alnoza.lovestickers")) {

                refreshInventory();
            }
        }
    };

    /**
     * Handles the inventory query started by refreshInventory. When the SKU is owned and its
     * payload matches, it unlocks the current category and then consumes the purchase. Consuming
     * lets the same SKU be bought again for another category.
     */
    IabHelper.OnQueryInventoryListener inventoryListener = new IabHelper.OnQueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {

            } else {
                Purchase purchase = inventory.getPurchase("com.alnoza.lovestickers");
                boolean hasPurchased = inventory.hasPurchase("com.alnoza.lovestickers");

                Log.d("querySub hasPurchase", "" + hasPurchased);
                Log.d("querySubscription pur", "" + purchase);

                if (purchase != null) {
                    // The payload must equal the one passed to launchPurchaseFlow in
                    // showPurchaseDialog, or the category stays locked.
                    if (verifyDeveloperPayload(purchase)) {

                        repository.unlockCategory(currentCategoryId, "");
                        try {
                            billingHelper.consumeAsync(purchase, consumeListener);
                        } catch (IabHelper.IabException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows a category picked in the strip, preferring cached stickers and going to the network
     * otherwise. Example: category count 12 with 8 cached stickers fetches from the server when
     * online and shows the 8 cached ones when offline. A null cache result always goes to the
     * server.
     */
    private void loadCategory(final int catId, final int index) {

        loadBanner(categories[index].getBanner_Image());
        StickerItem[] stickerItems = repository.getStickerItems(catId, 3);

        int itemsCount = categories[index].getCount();

        // Reload from the server when the cached stickers are incomplete
        if (AppUtils.isNetworkAvailable(MainStickerActivity.this)
                && stickerItems != null && stickerItems.length != itemsCount) {
            stickerCall = apiService.getStickerMain(catId);
            stickerCall.enqueue(stickerCallback);

        } else if (stickerItems != null && stickerItems.length > 0) {
            // The progress dialog shown in onCategorySelected is dismissed here on the cached path
            // and by stickerCallback on the network paths.
            StickerGridAdapter adapter = new StickerGridAdapter(stickerItems, this);
            hintText.setVisibility(View.GONE);
            stickerGrid.setVisibility(View.VISIBLE);
            stickerGrid.setAdapter(adapter);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        } else {
            stickerCall = apiService.getStickerMain(catId);
            stickerCall.enqueue(stickerCallback);
        }
    }

    /**
     * Looks up the sticker's stored bytes by its item URL, decodes them, and returns the Bitmap in
     * the result extra "stickerImage" before closing. If no bytes are stored, nothing happens and
     * the activity stays open.
     */
    private void returnSticker(StickerItem sticker) {

        byte[] photo = repository.getImageBytes(sticker.getActualitem_url());

        if (photo != null) {
            Bitmap imageBmp = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            Intent data = new Intent();
            data.putExtra("stickerImage", imageBmp);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Uses the banner bytes from the database when present; otherwise it downloads the URL with
     * Picasso, bypassing its memory cache. An OutOfMemoryError while decoding is swallowed and
     * leaves the current banner in place.
     */
    private void loadBanner(String banner_Image) {

        try {

            byte[] image = repository.getImageBytes(banner_Image);

            if (image != null) {
                Bitmap image_Bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                bannerImage.setImageBitmap(image_Bmp);
            } else {
                Picasso.with(MainStickerActivity.this)
                        .load(banner_Image)
                        .placeholder(R.drawable.place_holder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .error(R.drawable.error)
                        .into(bannerImage);
            }

        } catch (OutOfMemoryError ex) {
        }
    }

    /**
     * Shared by loadCategory and loadFirstCategory for single-category fetches. A good response
     * fills the grid and hands the whole StickerMain to StoreStickersService so later visits can
     * hit the cache.
     */
    private Callback<StickerMain> stickerCallback = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
            if (response != null && response.body() != null) {
                StickerMain main = response.body();
                StickerGridAdapter adapter = new StickerGridAdapter(main.getItems(), MainStickerActivity.this);
                stickerGrid.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                stickerGrid.setAdapter(adapter);

                Intent intent = new Intent(MainStickerActivity.this, StoreStickersService.class);
                intent.putExtra("sticker_main", main);
                startService(intent);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } else {
                // A null response or body is routed to the failure path with a null Throwable, so
                // the grid is hidden and the hint is shown.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t) {
            // onDestroy cancels the call, which also arrives here; returning early keeps the views
            // of a finishing activity untouched.
            if (call.isCanceled())
                return;

            stickerGrid.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    /**
     * Handles the master list: trims categories, shows the first one, and then syncs the local
     * database against the server version.
     */
    private Callback<MasterJson> masterCallback = new Callback<MasterJson>() {
        @Override
        public void onResponse(Call<MasterJson> call, Response<MasterJson> response) {
            // an error status has no body: as when the store is unreachable
            if (response.body() == null) {
                onFailure(call, null);
                return;
            }

            Log.i("InAppBilling", "onResponse: " + response.body().toString());

            MasterJson json = response.body();

            // The first four categories are skipped
            int categories_Len = json.getCategories().length;
            // Example: 10 server categories give an array of 6, filled from source indices 4 to 9.
            categories = new MasterCategory[categories_Len - 4];

            for (int i = 4, j = 0; i < categories_Len; i++, j++) {
                categories[j] = json.getCategories()[i];
            }

            // Unless the trimmed list is empty, the UI loads before the version sync below. The
            // sync then runs against the same response.
            if (categories != null && categories.length > 0) {
                loadFirstCategory();

                String local_Version = repository.getInfoStickerVersion();
                String remote_Version = json.getVersion();

                // A null local version means nothing is stored yet, so the full response is saved
                // and icons and banners are downloaded without any comparison.
                if (local_Version != null) {

                    // Versions are compared only when the strings differ. The build part decides
                    // whether ads are replaced, and the version part decides whether the whole
                    // cache is wiped and rebuilt.
                    if (!local_Version.contentEquals(remote_Version)) {

                        if (isOlderBuild(local_Version, remote_Version)) {
                            repository.replaceAds(json.getAds());
                        }

                        if (isOlderVersion(local_Version, remote_Version)) {

                            // The cache is rebuilt only if clearAll reports success; the stored
                            // version info below is updated either way.
                            if (repository.clearAll()) {
                                new MasterJsonSaveTask(MainStickerActivity.this).execute(response.body());
                                Intent intent = new Intent(MainStickerActivity.this, StoreIconBannerService.class);
                                intent.putExtra("listCategory", json);
                                startService(intent);
                            }
                        }
                        // Records the remote version so the next launch with the same server data
                        // skips both checks.
                        repository.replaceInfoSticker(json.getCategory_count(), json.getType(), remote_Version);
                    }
                } else {
                    new MasterJsonSaveTask(MainStickerActivity.this).execute(response.body());
                    Intent intent = new Intent(MainStickerActivity.this, StoreIconBannerService.class);
                    intent.putExtra("listCategory", json);
                    startService(intent);
                }

            } else {
                // An empty trimmed list leaves nothing to pick, so the caller gets
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // Offline or on error, falls back to the categories stored in the database, trimmed by the
        // same four entries as the server path.
        @Override
        public void onFailure(Call<MasterJson> call, Throwable t) {
            if (call.isCanceled())
                return;

            MasterCategory[] tempCategories = repository.getCategories();

            if (tempCategories != null && tempCategories.length > 0) {
                int i = 0;
                categories = new MasterCategory[tempCategories.length - 4];

                for (int j = 4; j < tempCategories.length; j++) {
                    categories[i] = tempCategories[j];
                    i++;
                }

                loadFirstCategory();
                Log.i("", "");

            } else {
                // With neither network data nor a cache, the picker closes with RESULT_CANCELED.
                Toast.makeText(MainStickerActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    /**
     * Parses the number between index 2 and the next underscore after it; for "x_12_7" that is 12.
     * Returns true when local is below remote, and also when either string fails to parse, so an
     * unparsable version counts as older and triggers a rebuild.
     */
    private boolean isOlderVersion(String _local, String _Remote) {

        boolean isOlder = true;

        try {

            int local = Integer.parseInt(_local.substring(2, _local.indexOf("_", 2)));
            int remote = Integer.parseInt(_Remote.substring(2, _Remote.indexOf("_", 2)));

            if (local >= remote) {
                isOlder = false;
            }
        } catch (Exception ex) {

        }

        return isOlder;
    }

    /**
     * Parses the number after the last underscore, 7 in "x_12_7". Returns true only when remote is
     * greater than local, or when parsing fails.
     */
    private boolean isOlderBuild(String _local, String _Remote) {
        boolean isOlder = true;

        try {

            int local = Integer.parseInt(_local.substring(_local.lastIndexOf("_") + 1));
            int remote = Integer.parseInt(_Remote.substring(_Remote.lastIndexOf("_") + 1));

            if (remote <= local) {
                isOlder = false;
            }
        } catch (Exception ex) {

        }

        return isOlder;
    }


    /**
     * Binds the category icons and routes taps back to onCategorySelected through the
     * CategoryAdapter listener.
     */
    private void showCategories(MasterCategory[] mCategories) {

        CategoryAdapter adapter = new CategoryAdapter(mCategories, MainStickerActivity.this);
        adapter.setListener(MainStickerActivity.this);
        iconList.setAdapter(adapter);
    }

    /**
     * Entry point from a category tap. Besides loading the grid, it sets currentCategoryId and
     * currentCategoryIndex, which later unlocks and lock checks depend on.
     */
    @Override
    public void onCategorySelected(int position) {

        Log.i("position :", "" + position);

        // Guards against a tap on a holder the adapter no longer places, which would otherwise
        // index categories with -1.
        if (position != RecyclerView.NO_POSITION) {

            if (progressDialog != null)
                progressDialog.show();

            currentCategoryId = categories[position].getCat_Id();
            currentCategoryIndex = position;
            loadCategory(currentCategoryId, position);
        }
    }

    /**
     * Finds views and sets the icon strip to scroll horizontally; it must run before any callback
     * touches these fields.
     */
    private void initViews() {

        bannerImage = (ImageView) findViewById(R.id.bannerImageView);

        stickerGrid = (GridView) findViewById(R.id.gridView);
        stickerGrid.setOnItemClickListener(itemClickListener);

        hintText = (TextView) findViewById(R.id.tvStickerHint);

        iconList = (RecyclerView) findViewById(R.id.recyclerViewIcons);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        iconList.setLayoutManager(manager);
        iconList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Decides, per the category's lock type, whether a tapped sticker is returned at once or an
     * unlock flow is started first.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            StickerItem sticker = (StickerItem) parent.getItemAtPosition(position);
            // The value 11 from the database means no stored lock type, so the lock shipped with
            // the category itself is used.
            int lock = repository.getCategoryLockType(currentCategoryId);

            if (lock == 11)
                lock = categories[currentCategoryIndex].getLock();

            // 0: free, 1: rewarded video, 2: in-app purchase, 3: promotion ad
            if (lock == 0) {
                returnSticker(sticker);
            } else if (lock == 2) {

                // For each locked type, an unlock already recorded in the database lets the
                // sticker through without repeating the flow.
                boolean hasPurchased = repository.isCategoryUnlocked(currentCategoryId);

                if (!hasPurchased) {
                    showPurchaseDialog();
                } else {
                    returnSticker(sticker);
                }
            } else if (lock == 3) {

                boolean hasDownloaded = repository.isCategoryUnlocked(currentCategoryId);

                if (!hasDownloaded) {

                    // When no promotion can be shown (no ads, or every promoted app is already
                    // installed), the sticker is returned without an unlock.
                    if (!showPromotionAds()) {

                        returnSticker(sticker);
                    }
                } else {
                    returnSticker(sticker);
                }
            } else if (lock == 1) {

                boolean hasRewarded = repository.isCategoryUnlocked(currentCategoryId);

                if (!hasRewarded) {
                    showRewardDialog();
                } else {
                    returnSticker(sticker);
                }
            }
        }
    };

    /**
     * Asks before playing a rewarded video. The newer dialog theme is only used from Lollipop on,
     * with a device default light theme below that.
     */
    private void showRewardDialog() {

        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainStickerActivity.this, R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(MainStickerActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        builder.setMessage("Watch this video ad to unlock this sticker category.")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        try {

                            if (AppUtils.isNetworkAvailable(MainStickerActivity.this)) {

                                // MoPub is tried first and AdMob second; the category itself is
                                // unlocked later in the reward callbacks, not here.
                                if (MoPubRewardedVideoManager.hasVideo(moPubAdUnitId)) {
                                    // Display rewarded video ad if available
                                    MoPubRewardedVideos.showRewardedVideo(moPubAdUnitId);
                                } else if (rewardedVideoAd.isLoaded()) {
                                    // show ads
                                    rewardedVideoAd.show();
                                } else {
                                    Toast.makeText(MainStickerActivity.this, "No video to watch, try after sometime.", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();

                            } else {
                                Toast.makeText(MainStickerActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Order matters: views and the progress dialog must exist before the master call can answer,
     * and billing setup starts early so the purchase dialog can use the helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_sticker);

        initViews();
        initProgressDialog();
        setupBilling();

        apiService = RetrofitClient.getClient().create(StickerApi.class);

        progressDialog.show();
        masterCall = apiService.getMasterJson();
        masterCall.enqueue(masterCallback);

        repository = new StickerDao(MainStickerActivity.this);
        repository.open();

        // MoPub RewardedVideo
        MoPubRewardedVideos.setRewardedVideoListener(MainStickerActivity.this);
        // Both ad networks start loading now so a video is ready by the time a locked sticker is
        // tapped.
        moPubAdUnitId = "YOUR_MOPUB_AD_UNIT_ID";
        MoPubRewardedVideos.loadRewardedVideo(moPubAdUnitId);

        // AdMob Rewarded Video
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());

        // A completed AdMob reward unlocks the current category; after the ad closes or fails to
        // load, another ad is requested so the next reward dialog has one.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                // Reward the user.

                repository.unlockCategory(currentCategoryId, "");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });
    }

    /**
     * Custom purchase prompt. Proceed starts the billing flow for the fixed SKU with request code
     * 10001 and the payload later checked by verifyDeveloperPayload.
     */
    private void showPurchaseDialog() {

        final Dialog dialog = new Dialog(MainStickerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.purchase_dialog);

        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnProceed = (TextView) dialog.findViewById(R.id.btnProceed);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    billingHelper.launchPurchaseFlow(
                            MainStickerActivity.this,
                            "com.alnoza.lovestickers",
                            10001,
                            purchaseListener,
                            "mypurchasetoken");

                } catch (IabHelper.IabException e) {
                    e.printStackTrace();
                }
            }
        });
        // Each dismissal runs setupBilling again, which replaces billingHelper with a freshly set
        // up instance.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setupBilling();
            }
        });
        dialog.show();
    }

    /**
     * Shows a dialog for the first stored promoted app that is not installed and returns whether
     * one was shown.
     */
    private boolean showPromotionAds() {

        boolean added = false;

        ArrayList<Ads_Model> ads_Models = repository.getAds();

        if (ads_Models != null && ads_Models.size() > 0) {

            for (int i = 0; i < ads_Models.size(); i++) {

                // Promote the first app that is not installed yet
                if (!AppUtils.isPackageInstalled(ads_Models.get(i).getPackage_id(), getPackageManager())) {
                    final Ads_Model ad = ads_Models.get(i);

                    final Dialog dialog = new Dialog(MainStickerActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.promotion_ad);

                    TextView title = (TextView) dialog.findViewById(R.id.adsTitle);
                    TextView desc = (TextView) dialog.findViewById(R.id.adsDesc);
                    ImageView icon = (ImageView) dialog.findViewById(R.id.adsIcon);
                    ImageView banner = (ImageView) dialog.findViewById(R.id.adsBanner);

                    title.setText(ad.getName());
                    desc.setText(ad.getDescription());

                    Picasso.with(MainStickerActivity.this)
                            .load(ad.getIcon_url())
                            .placeholder(R.drawable.place_holder)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(icon);

                    Picasso.with(MainStickerActivity.this)
                            .load(ad.getBanner_url())
                            .placeholder(R.drawable.place_holder)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(banner);

                    Button btnInstall = (Button) dialog.findViewById(R.id.adsInstall);

                    btnInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String packageId = ad.getPackage_id();

                            // Saves the current category id under the promoted package id before
                            // leaving for the store.
                            AppUtils.setPreferenceInt(MainStickerActivity.this, packageId, currentCategoryId);

                            try {

                                // Tries the store app's market URI first; if starting it throws,
                                // the web store page is opened instead, and the dialog is
                                // dismissed in both cases.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + packageId));
                                startActivity(intent);

                            } catch (Exception anfe) {
                                Intent i = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + packageId));
                                startActivity(i);
                            } finally {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();

                    added = true;

                    // Only one promotion is shown per tap, so the loop stops at the first match.
                    break;
                }
            }
        }

        return added;
    }

    /**
     * Non-cancelable so the user cannot reach the grid while a load is still running.
     */
    private void initProgressDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }

    /**
     * Shows categories[0] and fills the strip on the first load, from cached stickers when
     * available and otherwise from the server. It does not change currentCategoryId.
     */
    private void loadFirstCategory() {

        if (categories != null && categories.length > 0) {

            MasterCategory category = categories[0];
            loadBanner(category.getBanner_Image());

            if (categories != null && categories.length > 0) {
                showCategories(categories);
            }

            StickerItem[] stickerItems = repository.getStickerItems(category.getCat_Id(), 3);

            if (stickerItems != null && stickerItems.length > 0) {

                StickerGridAdapter adapter = new StickerGridAdapter(stickerItems, MainStickerActivity.this);
                stickerGrid.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                stickerGrid.setAdapter(adapter);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            } else {
                stickerCall = apiService.getStickerMain(category.getCat_Id());
                stickerCall.enqueue(stickerCallback);
            }
        }
    }

    /**
     * Cancelling the calls makes their onFailure return early on isCanceled. The database and
     * billing helper are released after that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        masterCall.cancel();
        if (stickerCall != null)
            stickerCall.cancel();

        if (repository != null)
            repository.close();

        try {
            if (billingHelper != null)
                billingHelper.dispose();

            billingHelper = null;
        } catch (IabHelper.IabException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Creates a new IabHelper each time it runs and starts its setup asynchronously. The result is
     * only logged, so later billing calls depend on setup having finished.
     */
    private void setupBilling() {

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new IabHelper(this, base64EncodedPublicKey);

        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("InAppBilling", "In-app Billing setup failed: " + result);
                } else {
                    Log.d("InAppBilling", "In-app Billing is set up OK");
                }
            }
        });
    }

    /**
     * Starts the inventory query whose listener checks ownership, unlocks the category and
     * consumes the purchase.
     */
    public void refreshInventory() {
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the purchase's payload equals the same literal passed to launchPurchaseFlow.
     */
    boolean verifyDeveloperPayload(Purchase purchase) {
        String developerPayload = purchase.getDeveloperPayload();

        return "mypurchasetoken".equals(developerPayload);
    }


    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        Log.i("InAppBilling", "onRewardedVideoLoadSuccess: ");
    }

    /**
     * On a MoPub load failure another load starts at once, keeping a video ready for the reward
     * dialog.
     */
    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        Log.i("InAppBilling", "onRewardedVideoLoadFailure: ");
        MoPubRewardedVideos.loadRewardedVideo(moPubAdUnitId);
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        Log.i("InAppBilling", "onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        Log.i("InAppBilling", "onRewardedVideoPlaybackError: ");
    }

    /**
     * Requests the next MoPub video after one closes, so hasVideo can succeed again.
     */
    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        Log.i("InAppBilling", "onRewardedVideoClosed: ");
        MoPubRewardedVideos.loadRewardedVideo(moPubAdUnitId);
    }

    /**
     * A completed MoPub video unlocks whichever category is current at that moment, then preloads
     * another video.
     */
    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        Log.i("InAppBilling", "onRewardedVideoCompleted: ");

        repository.unlockCategory(currentCategoryId, "");

        MoPubRewardedVideos.loadRewardedVideo(moPubAdUnitId);
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {

    }

}
