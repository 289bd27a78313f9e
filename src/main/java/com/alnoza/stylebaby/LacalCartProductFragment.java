/*
 * Shows the locally stored cart in a RecyclerView and lets the user delete items, edit an item's
 * image or go on to checkout. Each onResume starts CartLoadTask, which reads the cart's product
 * ids from CartDatabase and asks ProductDao to load those products. It then updates the footer
 * total from ItemRegistry.cartTotal, the stored product count and the host's count callback.
 * RemoveProductTask deletes a product and then starts a fresh CartLoadTask. Both tasks use the
 * same kind of GIF loading dialog, which keeps looping while the loading flag is set.
 */
package com.alnoza.stylebaby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoza.stylebaby.adapters.CartAdapter;
import com.alnoza.stylebaby.cache.ItemRegistry;
import com.alnoza.stylebaby.database.CartDatabase;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.database.ProductDao;
import com.alnoza.stylebaby.database.ProductImageInfo;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;
import com.alnoza.stylebaby.support.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own CartAdapter action listener, so row buttons and the checkout button both
 * arrive in onCartAction.
 */
public class LacalCartProductFragment extends Fragment implements CartAdapter.OnCartActionListener {
    Context context;
    int screenWidth;
    TextView totalText;
    Button checkoutButton;
    CartProductListener listener;
    View rootView;
    private int columnCount = 1;
    private CartAdapter.OnCartActionListener itemListener;
    private CartAdapter adapter;
    /**
     * Stays "-1" only when no arguments are set; newInstance always supplies CART_ID.
     */
    private String cartId = "-1";
    Dialog loadingDialog;
    EditorMasterGifImageView loadingGif;
    /**
     * Shared by both tasks: while true a stopped GIF restarts, and once false the next stop
     * dismisses the dialog.
     */
    boolean loading = false;
    RecyclerView cartList;

    /**
     * Callbacks to the host activity; onAttach rejects any host that does not implement them.
     */
    interface CartProductListener {
        void onCartCountChanged(int count);

        void onAddressRequested();
    }

    /**
     * Putting the values in the arguments Bundle lets onCreate read them again if the system
     * recreates the fragment.
     */
    public static LacalCartProductFragment newInstance(
            int columnCount, String cartId) {
        LacalCartProductFragment fragment = new LacalCartProductFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("CART_ID", cartId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host redraw rows after ItemRegistry changes; it does nothing before onCreateView
     * has built the adapter.
     */
    void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * DELETE removes the product in the background. ADDRESS is forwarded to the host. EDIT_IMAGE
     * returns to the host with result code 8080. Long.valueOf throws NumberFormatException if
     * cartId is not a number.
     */
    @Override
    public void onCartAction(CartItem item, String action, String cartId) {
        if ("DELETE".equals(action)) {
            // Deletion parses the cartId handed in by the caller, e.g. "12" becomes 12L, not the
            // fragment's own field.
            new RemoveProductTask(item, action, Long.valueOf(cartId)).execute(new Integer[0]);
        } else if ("ADDRESS".equals(action)) {
            // The item is null when this comes from the checkout button, and only the host
            // callback is used.
            listener.onAddressRequested();
        } else if ("EDIT_IMAGE".equals(action)) {
            // The extras are added to the activity's own launch Intent, so whatever it was started
            // with goes back to the caller along with them.
            Intent data = getActivity().getIntent();
            // An exception here only stops adding the remaining extras; the result is still set
            // and the activity still closes, possibly with only some of the keys.
            try {
                data.putExtra("EDITOR_EDIT_ORG_IMAGE_URL", new ProductImageInfo()
                        .getOrgMask(item.getOptions()));
                data.putExtra("product_type", item.getProductType());
                data.putExtra("EDITOR_EDIT_MASK_URL", item.getMaskUrl());
                data.putExtra("EDITOR_EDIT_COVER_URL", item.getCoverUrl());
                data.putExtra("EDITOR_EDIT_MODEL_NAME", item.getModelName());
                data.putExtra("EDITOR_EDIT_PRODUCT_ID", String.valueOf(item.getProductId()));
                // The size extra is added only for T_SHIRT products, matched against the enum's
                // string form.
                if (item.getProductType().equals(AppUtils.ProductType.T_SHIRT.toString())) {
                    data.putExtra("product_size", new ProductImageInfo().getSize(item.getOptions()));
                }
                data.putExtra("OVERLAY_IMAGE", item.getOverlayImage());
                data.putExtra("overlay_states", item.getOverlayStates());
                data.putExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE", String.valueOf(item.getPrice()));
                data.putExtra("EDITOR_EDIT_PRODUCT_SPL_PRICE", String.valueOf(item.getSpecialPrice()));
                data.putExtra("PRODUCT_SHIPPING_PRICE", item.getShippingPrice());
                data.putExtra("PRODUCT_COD_CHARGES", item.getCodCharges());
                data.putExtra("PRODUCT_PREPAID_OFF_PRICES", item.getPrepaidOffPrices());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // 8080 is a custom result code that the caller must check for to start editing.
            getActivity().setResult(8080, data);
            getActivity().finish();
        }
    }

    /**
     * Builds a new dialog on each call and replaces loadingDialog and loadingGif; the caller must
     * still call show(). loading is set before the GIF arrives, so the first stop already restarts
     * it.
     */
    void showLoadingDialog(String msg) {
        loadingDialog = new Dialog(getActivity());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.upload_dialog_view);
        loadingDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        loadingGif = (EditorMasterGifImageView) loadingDialog.findViewById(R.id.upload_imageview);
        TextView msgText = (TextView) loadingDialog.findViewById(R.id.upload_imageview_tv);
        msgText.setText(msg);
        loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_left_right;
        loadingDialog.setCancelable(false);
        loading = true;
        loadingGif.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                return bitmap;
            }
        });
        loadingGif
                .setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {

                    @Override
                    public void onAnimationStop() {
                        // The stop is handled on the UI thread, where the dialog and the view may
                        // be touched.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loading) {
                                    if (loadingGif != null) {
                                        try {
                                            loadingGif.resetAnimation();
                                            loadingGif.startAnimation();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Once loading is cleared, the next stop dismisses the dialog,
                                    // after the dismiss that the task results already did.
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                });



        // The loaded result is cast to byte[] in onPostExecute before the GIF view gets it and
        // starts its first loop.
        new GifLoadTask(getActivity()) {
            protected void onBytesLoaded(byte[] bytes) {
                loadingGif.setBytes(bytes);
                loadingGif.startAnimation();
                loading = true;
            }

            @Override
            protected void onPostExecute(Object result) {
                onBytesLoaded((byte[]) result);
            }
        }.execute("gear_moment_giff.gif");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CartProductListener) {
            listener = (CartProductListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CartProductListenerInterFace");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A count of 1 or less gives a vertical list; e.g. 2 gives a grid of two columns.
            columnCount = getArguments().getInt("column-count");
            cartId = getArguments().getString("CART_ID");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_local_cart_fragment, container, false);
        rootView = view;
        context = view.getContext();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        itemListener = this;
        cartList = (RecyclerView) view.findViewById(R.id.offline_cart_list);
        totalText = (TextView) rootView.findViewById(R.id.footer_total_txt);
        checkoutButton = (Button) rootView.findViewById(R.id.footer_checkout_btn);
        if (columnCount <= 1) {
            cartList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            cartList.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // The adapter is given ItemRegistry.items itself, so changing that list and calling
        // notifyDataSetChanged is how the rows update.
        adapter = new CartAdapter(context, cartId, ItemRegistry.items, itemListener, screenWidth, true);
        cartList.setAdapter(adapter);

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout goes through the same action path, with a null item and the "ADDRESS"
                // action.
                onCartAction(null, "ADDRESS", cartId);
            }
        });
        // Each time the view is built, the cart id is stored as LOCAL_CART_ID.
        AppUtils.savePreference("LOCAL_CART_ID", String.valueOf(cartId), getActivity());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemListener = null;
    }

    private class CartLoadTask extends AsyncTask {
        /**
         * Set in the background by loadCartProducts and read afterwards on the UI thread in
         * handleLoadResult.
         */
        int productCount = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCartProducts((Integer[]) params);
        }

        /**
         * Returns "OK" when ProductDao loaded the products, "EMPTY" when the cart has no ids or
         * nothing loaded, and null when no ids record exists or an exception occurs.
         */
        protected String loadCartProducts(Integer... params) {
            String result = null;
            try {
                CartDatabase database = new CartDatabase(getActivity());
                database.openReadable();
                JSONObject storedIds = database.getAddedProductIds(cartId);
                database.close();
                if (storedIds != null) {
                    JSONArray productIds = storedIds.getJSONArray("productIds");
                    // The count is taken from the stored ids before loading, so it can be non-zero
                    // even when the result turns out "EMPTY".
                    productCount = productIds.length();
                    if (productIds.length() > 0) {
                        StringBuilder productsIdBuilder = new StringBuilder();
                        for (int i = 0; i < productIds.length(); i++) {
                            // Joins the ids with commas and no trailing comma, e.g. ["4","9","12"]
                            // becomes "4,9,12".
                            if (i < productIds.length() - 1) {
                                productsIdBuilder.append(productIds.getString(i)).append(",");
                            } else {
                                productsIdBuilder.append(productIds.getString(i));
                            }
                        }
                        ProductDao dao = new ProductDao(getActivity());
                        dao.openReadable();
                        if (dao.loadProducts(productsIdBuilder.toString())) {
                            dao.close();
                            result = "OK";
                        } else {
                            dao.close();
                            result = "EMPTY";
                        }
                    } else {
                        result = "EMPTY";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread. It stops the GIF loop and closes the dialog, and it saves and
         * reports productCount before checking the result, so this happens even on failure.
         * "EMPTY" closes the host with RESULT_CANCELED and its launch Intent, while null only
         * shows an error toast and leaves the screen open.
         */
        protected void handleLoadResult(String result) {
            super.onPostExecute(result);
            loading = false;
            loadingDialog.dismiss();
            AppUtils.savePreference("LOCAL_CART_PRODUCT_COUNT",
                    String.valueOf(productCount), getActivity());
            listener.onCartCountChanged(productCount);
            if (result != null && "OK".equalsIgnoreCase(result)) {
                // The footer total is taken from ItemRegistry.cartTotal.
                CartAdapter.setFooterTotal(ItemRegistry.cartTotal);
                totalText.setText(ItemRegistry.cartTotal);
                adapter.notifyDataSetChanged();
            } else if (result != null && "EMPTY".equalsIgnoreCase(result)) {
                Toast.makeText(getActivity(), "Cart is Empty", Toast.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_CANCELED, getActivity().getIntent());
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "Sorry!! Some thing went wrong ,Try after some time", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is built for each load and must exist before handleLoadResult dismisses
            // it.
            showLoadingDialog("Please Wait...");
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLoadResult((String) result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart reloads each time the fragment resumes, e.g. when returning from another
        // screen.
        new CartLoadTask().execute(new Integer[0]);
    }

    private class RemoveProductTask extends AsyncTask {
        /**
         * Parsed from the string given to onCartAction; -1L is only the initial value before the
         * constructor sets it.
         */
        long cartId = -1L;
        CartItem item;
        String action;

        RemoveProductTask(CartItem item, String cartAction, long cartId) {
            this.cartId = cartId;
            this.item = item;
            this.action = cartAction;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return removeProduct((Integer[]) params);
        }

        /**
         * Returns "OK" whether or not a cart row was removed; only an exception gives null. The
         * product record is deleted only when the cart database reports at least one removed row.
         */
        protected String removeProduct(Integer... params) {
            String result = null;
            try {
                CartDatabase database = new CartDatabase(getActivity());
                database.openWritable();
                // The first argument is the cartId given to the task; the second is the item's
                // own product id.
                long rowCount = database.removeProductFromCart(String.valueOf(cartId), String.valueOf(item.getProductId()));
                database.close();
                if (rowCount > 0) {
                    ProductDao dao = new ProductDao(getActivity());
                    dao.openWritable();
                    dao.deleteProduct(String.valueOf(item.getProductId()));
                    dao.close();
                    result = "OK";
                } else {
                    result = "OK";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * Whatever the outcome, a new CartLoadTask follows, showing its own dialog, so the list
         * and count are read again from the databases.
         */
        protected void handleRemoveResult(String result) {
            super.onPostExecute(result);
            loading = false;
            loadingDialog.dismiss();
            if (result != null && "OK".equalsIgnoreCase(result)) {
                Toast.makeText(getActivity(), "Product is removed successfully.\nPlease wait refreshing cart", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Sorry..!! Please Try again later", Toast.LENGTH_SHORT).show();
            }
            new CartLoadTask().execute(new Integer[0]);

        }

        @Override
        protected void onPreExecute() {
            // Builds the dialog that handleRemoveResult dismisses before the reload shows a new
            // one.
            showLoadingDialog("updating your cart...");
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRemoveResult((String) result);
        }
    }

}
