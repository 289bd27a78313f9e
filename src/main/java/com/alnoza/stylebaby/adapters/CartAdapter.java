/*
 * Binds a list of CartItem rows into a RecyclerView, each showing the product image, name, price
 * and optional size, with either delete and edit controls or an upload indicator, depending on the
 * editable flag. Taps on delete, edit and the footer's checkout button all go to one
 * OnCartActionListener as an action string, together with the item and cartId. All three kinds of
 * button share the static clickEnabled flag. One accepted tap disables every button in every
 * CartAdapter for clickDelayMs, and then a Timer enables them again. The footer text comes from
 * the static footerTotalText, which is set through setFooterTotal.
 */
package com.alnoza.stylebaby.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.database.ProductImageInfo;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Milliseconds that clickEnabled stays false after an accepted tap. Each new Timer reads this
     * value when the tap is handled.
     */
    int clickDelayMs=900;
    private final List<CartItem> items;
    private final OnCartActionListener listener;
    /**
     * Static, so one value is shared by every CartAdapter. The footer shows whatever was last
     * passed to setFooterTotal at the moment it binds.
     */
    private static String footerTotalText;
    /**
     * When true, rows show the delete and edit buttons. When false, rows show the upload status
     * icon, and items whose status is not "1" also show a progress bar.
     */
    private boolean editable=true;
    private String cartId;
    private int screenWidth;
    private ImageLoader imageLoader;
    private DisplayImageOptions placeholderOptions;
    private Context context;
    /**
     * Static, and shared across all instances and all three kinds of button. It is written from
     * Timer background threads as well as the UI thread, so it is volatile; this lets the next
     * click see the reset.
     */
    static volatile boolean clickEnabled=true;
    /**
     * Used only to read the SIZE entry from an item's options when building the price line.
     */
    ProductImageInfo productImageInfo;


    public CartAdapter(Context context, String cartId, List<CartItem> items,
                       final OnCartActionListener listener, int screenWidth, boolean editable) {
        this.items=items;
        this.listener = listener;
        this.context=context;
        this.screenWidth=screenWidth;
        // getInstance returns the library's shared singleton, so every adapter in this package
        // draws through the same loader.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.cartId=cartId;
        this.editable=editable;
        // Caches on disk and in memory, and shows ic_stub while loading, for an empty URI, and on
        // failure.
        placeholderOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .build();

        productImageInfo=new ProductImageInfo();
    }

    /**
     * Returns false for every position, so getItemViewType yields 1 and onCreateViewHolder builds
     * a CartItemViewHolder for each row.
     */
    private boolean isFooterPosition(int position) {
            return false;
    }

    public static void setFooterTotal(String footerTotal){
        footerTotalText=footerTotal;
    }

    @Override
    public int getItemCount() {
       // Counts only the items; no extra slot is added for a footer.
       return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 100 selects the footer layout in onCreateViewHolder; any other value selects the item
        // row.
        return isFooterPosition(position)? 100 :1;

    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof CartItemViewHolder)
        {
            try {
                if(items.size()>0)
                {
                    final CartItemViewHolder cartHolder = (CartItemViewHolder) holder;
                    // The holder keeps the bound item, so the click handlers set up below report
                    // this row's item rather than reading a position.
                    cartHolder.item = items.get(position);
                    // Hidden first because holders are recycled. Only the non-editable branch, for
                    // a status other than "1", shows it again.
                    cartHolder.uploadProgress.setVisibility(View.GONE);
                    if(editable) {
                        cartHolder.uploadStatus.setVisibility(View.GONE);
                        cartHolder.deleteButton.setVisibility(View.VISIBLE);
                        cartHolder.editButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        cartHolder.uploadStatus.setVisibility(View.VISIBLE);
                        cartHolder.deleteButton.setVisibility(View.GONE);
                        cartHolder.editButton.setVisibility(View.GONE);
                        // getUploadStatus is dereferenced directly. A null flag throws
                        // NullPointerException, which the NumberFormatException handler below does
                        // not catch.
                        if (items.get(position).getUploadStatus().equals("1")) {
                            cartHolder.uploadStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.waiting_act));
                        } else {
                            cartHolder.uploadStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.waiting_inact));
                            cartHolder.uploadProgress.setVisibility(View.VISIBLE);
                            cartHolder.uploadProgress.setProgress(items.get(position).getUploadProgress());

                        }
                    }

                    if(items.get(position).getUploadStatus().equals("1")){
                        imageLoader.displayImage(items.get(position).getRemoteImageUrl(),cartHolder.productImage,placeholderOptions);
                    }
                    else {
                        imageLoader.displayImage("file://"+items.get(position).getLocalImagePath(),cartHolder.productImage,placeholderOptions);
                    }



                    // The image box is sized from the screen width. For 1080 px, the width is 1080
                    // / 4 = 270 and the height is (int)(1080 / 3.7) = 291.
                    cartHolder.imageLayout.getLayoutParams().width=(screenWidth / 4);
                    cartHolder.imageLayout.getLayoutParams().height=(int) (screenWidth / 3.7);
                    // A non-numeric price throws NumberFormatException, which is caught at the
                    // end, where the row's price and name are set. Its click listeners are then not
                    // set again.
                    float actualPrice = Float.valueOf(items.get(position).getPrice());
                    float specialPrice = Float.valueOf(items.get(position).getSpecialPrice());
                    // Stays empty unless the options contain SIZE. If reading the size fails, the
                    // error is printed and the price line is shown without a size.
                    String size="";
                    if(items.get(position).getOptions().has("SIZE")){
                        try {
                            size="\nSize: "+productImageInfo.getSize(items.get(position).getOptions());
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    // The special price is shown only when it is positive and below the regular
                    // price. With price 500, a special of 450 is shown; a special of 0 or 600
                    // shows the regular 500. The text uses the item's own string, not the parsed
                    // float.
                    if (specialPrice > 0 && specialPrice < actualPrice)
                        cartHolder.priceText.setText("Spl price : " + "\u20B9" + " " + items.get(position).getSpecialPrice()+size);
                    else
                        cartHolder.priceText.setText("\u20B9" + " " + items.get(position).getPrice()+size);

                    cartHolder.nameText.setText(items.get(position).getProductName());

                    // Set again on every bind, so the handler uses this holder and the current
                    // cartId. A tap made while clickEnabled is false is dropped with no feedback.
                    cartHolder.deleteButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (clickEnabled) {
                            /*the user has just clicked, set clickEnabled to
                            false so that he is not able to click for the next clickDelayMs*/
                                clickEnabled = false;

                            /*Reset clickEnabled after clickDelayMs using a TimerTask.*/
                                final java.util.Timer timer = new java.util.Timer();
                                // Each accepted tap creates its own Timer. The task cancels that
                                // Timer after it runs, so the Timer's thread ends.
                                timer.schedule(
                                        new java.util.TimerTask() {
                                            @Override
                                            public void run() {
                                                clickEnabled = true;
                                                timer.cancel();
                                            }
                                        },
                                        clickDelayMs
                                );
                                // The flag is cleared even when no listener is set, so taps stay
                                // blocked for the delay either way.
                                if(listener!=null)
                                {
                                    listener.onCartAction(cartHolder.item,"DELETE",cartId);
                                }
                            }
                        }
                    });
                    // Uses the same debounce as delete, but reports EDIT_IMAGE.
                    cartHolder.editButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (clickEnabled) {
                            /*the user has just clicked, set clickEnabled to
                            false so that he is not able to click for the next clickDelayMs*/
                                clickEnabled = false;

                            /*Reset clickEnabled after clickDelayMs using a TimerTask.*/
                                final java.util.Timer timer = new java.util.Timer();
                                timer.schedule(
                                        new java.util.TimerTask() {
                                            @Override
                                            public void run() {
                                                clickEnabled = true;
                                                timer.cancel();
                                            }
                                        },
                                        clickDelayMs
                                );
                                if(listener!=null)
                                {

                                    listener.onCartAction(cartHolder.item,"EDIT_IMAGE",cartId);
                                }
                            }
                        }
                    });
                }
            }
            catch (NumberFormatException ex) {
                // The fallback shows the raw regular price string, with no special price and no
                // size.
                ex.printStackTrace();
                ((CartItemViewHolder) holder).priceText.setText("\u20B9" + " " + items.get(position).getPrice());
                ((CartItemViewHolder) holder).nameText.setText(items.get(position).getProductName());
            }
        }
        else if (holder instanceof FooterViewHolder)
        {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Reads the static total at bind time. A later call to setFooterTotal appears only
            // after this row is bound again.
            footerHolder.totalText.setText(footerTotalText);
            // Shares the clickEnabled debounce with the row buttons and sends ADDRESS with a null
            // item.
            footerHolder.checkoutButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        /*the user has just clicked, set clickEnabled to
                        false so that he is not able to click for the next clickDelayMs*/
                        clickEnabled = false;

                    /*Reset clickEnabled after clickDelayMs using a TimerTask.*/
                        final java.util.Timer timer = new java.util.Timer();
                        timer.schedule(
                                new java.util.TimerTask() {
                                    @Override
                                    public void run() {
                                        clickEnabled = true;
                                        timer.cancel();
                                    }
                                },
                                clickDelayMs
                        );
                        listener.onCartAction(null, "ADDRESS", cartId);
                    }
                }
            });
        }

    }


    /**
     * Holds the footer's total text and its checkout button.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView totalText;
        Button checkoutButton;
        FooterViewHolder(View view) {
            super(view);
            totalText = (TextView) view.findViewById(R.id.footer_total_txt);
            checkoutButton = (Button) view.findViewById(R.id.footer_checkout_btn);
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so each bind only sets content,
     * visibility and listeners.
     */
    private class CartItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on each bind; the click handlers read it instead of a position.
         */
        CartItem item;
        public final TextView priceText;
        final TextView nameText;
        ImageView productImage,deleteButton,uploadStatus;
        RelativeLayout imageLayout,actionLayout;
        final View rootView;
        public final TextView editButton;
        ProgressBar uploadProgress;

        CartItemViewHolder(View view) {
            super(view);
            rootView = view;
            priceText = (TextView) view.findViewById(R.id.pro_price);
            nameText = (TextView) view.findViewById(R.id.product_name);
            imageLayout=(RelativeLayout)view.findViewById(R.id.product_img_layout);
            productImage=(ImageView)view.findViewById(R.id.product_image);
            actionLayout=(RelativeLayout)view.findViewById(R.id.rgt_ly);
            deleteButton=(ImageView) view.findViewById(R.id.pro_delete_ic);
            uploadStatus=(ImageView) view.findViewById(R.id.pro_upload_status);
            editButton=(TextView) view.findViewById(R.id.pro_edit_ic);
            uploadProgress = (ProgressBar) view.findViewById(R.id.upload_progress_bar);

        }

        @Override
        public String toString() {
            // Appends the bound product name in quotes, for logging.
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holderr;
        // viewType 100 is the value getItemViewType returns for footer positions.
        if (viewType == 100) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.editor_cart_footer, null );
            holderr = new FooterViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lacalcart_product_item, null );
            holderr = new CartItemViewHolder(view);
        }

        return holderr;
    }


    /**
     * The action values sent here are "DELETE", "EDIT_IMAGE" and "ADDRESS", the last with a null
     * item.
     */
    public interface OnCartActionListener {
        void onCartAction(CartItem item, String action, String cartId);
    }
}
