/*
 * Shows a checkout web page, taken from the "web_uri" intent extra, in a WebView inside a
 * swipe-to-refresh layout. During the first load a non-cancelable dialog with a looping GIF covers
 * the screen, and PageWebViewClient closes it 3000 ms after that page finishes. For later loads
 * the same client drives the refresh spinner through the static pageFinished flag. When a finished
 * page is the order success page, the local cart is wiped from CartDatabase, ProductDao, the
 * stored preferences and ItemRegistry, and a confirmation dialog returns the result to the caller.
 */
package com.alnoza.stylebaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartDatabase;
import com.alnoza.stylebaby.database.ProductDao;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;
import com.alnoza.stylebaby.support.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the checkout web page. It returns RESULT_OK with the "cart_uri" extra once the order
 * success page is reached. animating and pageFinished are static, so every instance of this
 * activity shares them.
 */
public class EditorWebViewActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    WebView webView;
    int screenWidth;
    int screenHeight;
    String cartUri;
    SwipeRefreshLayout refreshLayout;
    static boolean animating = false;
    static boolean pageFinished = false;
    Dialog uploadDialog;
    EditorMasterGifImageView uploadGif;

    @Override
    public void onRefresh() {
        if (pageFinished) {
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
        }
    }


    /**
     * Builds and shows the loading dialog and starts the GIF loop, then requests the page;
     * JavaScript is switched on only after the load has been requested.
     */
    void showLoadingAndLoad(String webUrl) {
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.upload_dialog_view);
        uploadDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        uploadGif = (EditorMasterGifImageView) uploadDialog.findViewById(R.id.upload_imageview);
        // Back cannot close this dialog, so the timer set in onPageFinished is the only thing that
        // dismisses it.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        startGifAnimation();
        // The client is attached before loadUrl so the first page's start and finish events reach
        // PageWebViewClient, which is what schedules closing the dialog.
        webView.setWebViewClient(new PageWebViewClient());
        webView.loadUrl(webUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        // The chrome client hands JavaScript alerts on to the default handling unchanged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * Loops the GIF. Each time it stops it is reset and restarted, until animating is cleared by
     * the timer in onPageFinished. animating is set here, while the loading dialog shows, whether
     * or not the GIF has loaded yet.
     */
    void startGifAnimation() {
        // Each decoded frame is drawn as it is, without changes.
        uploadGif.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                return bitmap;
            }
        });
        uploadGif
                .setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {

                    @Override
                    public void onAnimationStop() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (animating) {
                                    uploadGif.resetAnimation();
                                    uploadGif.startAnimation();
                                }
                            }
                        });

                    }

                });
        animating = true;
        // The loaded result reaches onPostExecute as an Object and is cast to byte[], so a result
        // of any other type would throw ClassCastException there.
        GifLoadTask task = new GifLoadTask(this) {
            protected void onBytesLoaded(byte[] bytes) {
                uploadGif.setBytes(bytes);
                uploadGif.startAnimation();
            }

            @Override
            protected void onPostExecute(Object gif) {
                onBytesLoaded((byte[]) gif);
            }
        };
        task.execute(new String[]{"gear_moment_giff.gif"});
    }

    /**
     * Clears both local stores, resets the stored cart id and product count to "0", and empties
     * ItemRegistry, so other screens see an empty cart. An exception at any step skips every later
     * step without a message, so a database failure leaves the preferences and ItemRegistry as
     * they were.
     */
    void clearCart() {
        try {
            ProductDao dao = new ProductDao(this);
            CartDatabase database = new CartDatabase(this);
            // Each store is opened writable just before its delete and closed right after it.
            database.openWritable();
            dao.openWritable();
            dao.deleteAll();
            dao.close();
            database.clearCart();
            database.close();
            AppUtils.savePreference("LOCAL_CART_ID", "0", this);
            AppUtils.savePreference("LOCAL_CART_PRODUCT_COUNT", "0", this);
            ItemRegistry.items.clear();
            ItemRegistry.itemsById.clear();
            ItemRegistry.cartTotal = "0";
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back in web history only while the WebView has focus and history, and the current
        // page is neither the site's root address (compared ignoring case) nor the success page.
        if (webView.isFocused() && webView.canGoBack() && !webView.getUrl().equalsIgnoreCase("http://dev3.shop.example:81/")
                && !webView.getUrl().contains("checkout/onepage/success")) {
            webView.goBack();
        } else if (webView.isFocused() && webView.canGoBack() && webView.getUrl().contains("checkout/onepage/success")) {
            Intent data = new Intent();
            data.putExtra("cart_uri", cartUri);
            setResult(Activity.RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
        } else {
            // In any other case, e.g. when the WebView lacks focus or has no history, the activity
            // just closes.
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity_editor);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        webView = (WebView) findViewById(R.id.webView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_rc);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_red_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_orange_dark
        );
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The uri that is loaded is also the one handed back in "cart_uri" when the order
            // succeeds.
            cartUri = extras.getString("web_uri");
            showLoadingAndLoad(cartUri);
        } else {
            // With no extras the activity closes at once and cartUri stays null.
            Toast.makeText(this, "Sorry!!! Please try again something went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The WebView is torn down before the superclass call; clearCache(true) also removes
            // the cached disk files.
            if (webView != null) {
                webView.removeAllViews();
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("*****com.alnoza.stylebaby.EditorWebViewActivity.onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("*****com.alnoza.stylebaby.EditorWebViewActivity.onResume");
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reloading the success page repeats this branch, so the cart is cleared and the
            // dialog shown again.
            if (url != null && url.contains("checkout/onepage/success")) {
                clearCart();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditorWebViewActivity.this);
                alertDialog.setTitle("Congratulations..!");
                // The dialog cannot be cancelled, so Ok, which sets RESULT_OK with cartUri and
                // closes the activity, is the only way out.
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Order has been received \nThank You for Purchase");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra("cart_uri", cartUri);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
                    }
                });
                alertDialog.show();
            } else if (url != null && (url.contains("/index/emptycart") ||
                    url.contains("checkout/onepage/failure"))) {
                // No result is set here, so the caller receives the default RESULT_CANCELED.
                finish();
            }
            // While the loading dialog is up (animating), it is closed 3000 ms after this page
            // finishes. Timer runs the task on its own background thread. Later loads use the
            // swipe refresh spinner instead.
            if (animating) {
                // Hide the loading animation a few seconds after the first page load
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Clearing animating stops onAnimationStop from restarting the GIF,
                        // also when the GIF has not loaded yet or is between two loops.
                        animating = false;
                        if (uploadGif != null) {
                            if (uploadGif.isAnimating()) {
                                uploadGif.stopAnimation();
                                uploadGif.clear();
                            }
                        }
                        if (uploadDialog != null) {
                            if (uploadDialog.isShowing()) {
                                uploadDialog.dismiss();
                            }
                        }
                        // Its only task has run: the timer's thread ends.
                        timer.cancel();
                    }
                }, 3000);
            } else {
                if (refreshLayout != null) {
                    // With the loading dialog already gone, a finished load marks pageFinished and
                    // stops the spinner.
                    pageFinished = true;
                    refreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing pageFinished keeps the spinner on if the user swipes during this load.
            // While the loading dialog is up the spinner stays off, so only one indicator shows.
            pageFinished = false;
            if (!animating) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
            }
        }
    }
}
