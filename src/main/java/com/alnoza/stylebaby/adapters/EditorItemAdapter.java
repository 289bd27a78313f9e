/*
 * Shows a mixed list of DesignItem and CategoryItem objects in one RecyclerView, picking a layout
 * and a bind method for each element type. getItemViewType maps an element's class to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder uses the holder's type to
 * call bindDesignItem or bindProductItem. Design cards are sized from screenWidth and iconSize and
 * show the name, price, quantity and a subtotal. Category cards show a title, a label and a
 * drawable. The adapter works on the caller's list directly, so clearItems empties that same list.
 */
package com.alnoza.stylebaby.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.EditorMasterCustomTextView;
import com.alnoza.stylebaby.support.AppUtils;
import com.alnoza.stylebaby.support.CategoryItem;

import java.util.List;

public class EditorItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are constants, so they can serve as switch case labels below.
     */
    private final int designViewType = 0;
    private final int orderViewType = 1;
    /**
     * The same list object the caller passed in, not a copy, so changes made here are visible to
     * the caller.
     */
    private List<Object> items;
    private Context context;
    int screenWidth,itemSize,iconSize;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    public EditorItemAdapter(Context context,List<Object> items, int itemSize, int screenWidth, int iconSize) {
        this.items = items;
        this.context = context;
        this.screenWidth=screenWidth;
        this.itemSize=itemSize;
        this.iconSize=iconSize;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .build();
    }

    /**
     * Removes from the front size times, then sends one range notification. With 3 items,
     * remove(0) runs three times and notifyItemRangeRemoved(0, 3) follows. An empty list sends no
     * notification.
     */
    public void clearItems(){
        int size=getItemCount();
        if(size>0) {
            for(int i = 0; i< size; i++) {
                items.remove(0);
            }
            notifyItemRangeRemoved(0,size);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Elements of neither type get -1, which both switches route to the design layout and the
        // design binding.
        return items.get(position) instanceof DesignItem ? designViewType
                : items.get(position) instanceof CategoryItem ? orderViewType
                : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's own type. This matches the position's type because RecyclerView
        // creates each holder for the type getItemViewType returned.
        switch (holder.getItemViewType()) {
            case designViewType:
                bindDesignItem((DesignViewHolder)holder, position);
                break;
            case orderViewType:
                bindProductItem((ProductViewHolder)holder, position);
                break;
            default:
                bindDesignItem((DesignViewHolder)holder, position);
                break;
        }
    }



    /**
     * Sets the image from a resource id on the item, without going through the image loader.
     */
    void bindProductItem(ProductViewHolder productViewHolder, int position) {
        final CategoryItem item = (CategoryItem) items.get(position);
        productViewHolder.titleView.setText(item.getTitle());
        productViewHolder.labelView.setText(item.getLabel());
        productViewHolder.imageView.setImageResource(item.getImageResId());
    }


    void bindDesignItem(final DesignViewHolder designViewHolder, int position) {

        final DesignItem designItem = (DesignItem) items.get(position);
        // For screenWidth 1080, the layout is 360 by (int)(1080 / 2.7) = 400 and the image is
        // (int)(1080 / 3.5) = 308 by (int)(1080 / 3.2) = 337. Icons take 60% of iconSize, so 100
        // gives 60. The add-to-cart button gets only its height set.
        designViewHolder.productImageLayout.getLayoutParams().width= (screenWidth / 3);
        designViewHolder.productImageLayout.getLayoutParams().height= (int)((screenWidth / 2.7));
        designViewHolder.productImage.getLayoutParams().width= (int)(screenWidth / 3.5);
        designViewHolder.productImage.getLayoutParams().height= (int)(screenWidth / 3.2);
        designViewHolder.deleteButton.getLayoutParams().height= (int)(iconSize*0.6);
        designViewHolder.deleteButton.getLayoutParams().width= (int)(iconSize*0.6);
        designViewHolder.addToCartButton.getLayoutParams().height= (int)(iconSize*0.6);



        imageLoader.displayImage(designItem.getImageUrl(),designViewHolder.productImage,displayOptions);

        designViewHolder.productName.setText(designItem.getName());
        designViewHolder.productPrice.setText("  " + "\u20B9" + " " + designItem.getPrice());
        designViewHolder.productPrice.setTextColor(Color.BLACK);
        // The price and quantity strings are parsed through AppUtils, multiplied, and passed to
        // roundTo with 2. The float is then concatenated into the text, so a whole amount prints
        // with a trailing .0, as in 500.0.
        float subTotal = (float) AppUtils.roundTo(2, AppUtils.parseDoubleSafe(designItem.getPrice())
                * AppUtils.parseDoubleSafe(designItem.getQuantity()));
        designViewHolder.stockStatus.setText(" Qty " + designItem.getQuantity() + "\n Sub Total: " + subTotal);
        designViewHolder.stockStatus.setTextColor(Color.BLACK);

        // Both buttons are hidden with INVISIBLE, so they still take up their space in the card.
        designViewHolder.deleteButton.setVisibility(View.INVISIBLE);
        designViewHolder.addToCartButton.setVisibility(View.INVISIBLE);
        designViewHolder.productImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        designViewHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        designViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * The card for a CategoryItem: a title, the custom label view and an image.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {



        TextView titleView;
        EditorMasterCustomTextView labelView;
        ImageView imageView;


        public ProductViewHolder(View view) {
            super(view);


            titleView = (TextView) view.findViewById(R.id.rcyc_view_text_view);
            labelView = (EditorMasterCustomTextView) view.findViewById(R.id.rcyc_view_title_label);
            imageView = (ImageView) view.findViewById(R.id.rcyc_view_img_view);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case designViewType:
                // Inflated against the parent without attaching it, so RecyclerView adds the view
                // itself and the root gets layout params of the parent's type.
                View viewDesign = inflater.inflate(R.layout.editor_mydesign_item, viewGroup, false);
                viewHolder = new DesignViewHolder(viewDesign);
                break;

            case orderViewType:
                View viewProduct = inflater.inflate(R.layout.editor_order_rcyc_part_view, viewGroup, false);
                viewHolder = new ProductViewHolder(viewProduct);
                break;
            default:
                View viewTemp = inflater.inflate(R.layout.editor_mydesign_item, viewGroup, false);
                viewHolder = new DesignViewHolder(viewTemp);
                break;
        }
        return viewHolder;
    }
}
