// Stand-in for the in-app billing helper over Google Play's billing service, which can't be had here:
// the store answers unpaid. Setup succeeds; a purchase flow ends without a purchase and the
// inventory holds none, unless a test's own call to putPurchaseForTest puts one in the store.
// No key is checked or made. Results are delivered on the main looper, as on the UI thread.
package com.evnonex.stickerlib.inapp_util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    static final Map<String, Purchase> store = new HashMap<String, Purchase>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook: the store now owns a purchase of sku with the given developer payload. */
    public static void putPurchaseForTest(String sku, String developerPayload) {
        store.put(sku, new Purchase(sku, developerPayload));
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnPurchaseFinishedListener listener, String extraData) throws IabException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = store.get(sku);
                if (purchase != null) {
                    listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                store.remove(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    public void queryInventoryAsync(final OnQueryInventoryListener listener) throws IabException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory(new HashMap<String, Purchase>(store));
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void dispose() throws IabException {
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabException extends Exception {
    }
}
