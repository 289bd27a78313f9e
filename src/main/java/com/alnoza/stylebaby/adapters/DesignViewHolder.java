/*
 * Holds the views of one design card for a RecyclerView list, looked up by id once when the holder
 * is built, so binding code can set text, images and click handlers on these public fields without
 * searching the row again.
 */
package com.alnoza.stylebaby.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.stylebaby.R;

public class DesignViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout productImageLayout,editButtonLayout;
    public LinearLayout imageLayout;
    public TextView productName,productPrice, stockStatus;
    public ImageView productImage;
    public Button deleteButton,addToCartButton;

    /**
     * Each field is null when its id is absent from the row view passed in, and a cast fails at
     * once if that id belongs to a view of another type, so the row layout and these ids and types
     * must match.
     */
    public DesignViewHolder(View itemView) {
        super(itemView);

        imageLayout = (LinearLayout) itemView.findViewById(R.id.imglayout_md);
        productImage = (ImageView) itemView.findViewById(R.id.product_img_md);
        productImageLayout = (RelativeLayout) itemView.findViewById(R.id.product_img_layout_md);
        editButtonLayout = (RelativeLayout) itemView.findViewById(R.id.editbtn_layout_md);
        productName = (TextView) itemView.findViewById(R.id.product_name_txt_md);
        productPrice = (TextView) itemView.findViewById(R.id.product_price_md);
        stockStatus = (TextView) itemView.findViewById(R.id.product_in_out_stock_txt_md);

        deleteButton = (Button) itemView.findViewById(R.id.mydesign_delete_md);
        addToCartButton = (Button) itemView.findViewById(R.id.mydesign_addto_cart_md);
    }
}
