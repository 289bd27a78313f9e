/*
 * Caches every view of one product row: image, caption, description, name, size, price, and a
 * details toggle with its layouts. For photo, caption and container it reuses the menu_ ids of
 * MenuBrandViewHolder, but it reads the container as a LinearLayout.
 */
package com.alnoza.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.sdkphonecasemaker.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    public ImageView photo;
    public TextView photoText;
    public LinearLayout layout;
    public RelativeLayout descImageLayout;
    public ImageView detailsButton;
    public RelativeLayout detailsButtonLayout;
    public TextView descText;
    public TextView nameText;
    public TextView sizeText;
    public TextView priceText;

    public ProductViewHolder(View itemView) {
        super(itemView);
        photo = (ImageView) itemView.findViewById(R.id.menu_brand_photo);
        // The inflated row must declare menu_rcyclelayout as a LinearLayout, or this cast throws
        // ClassCastException.
        layout = (LinearLayout) itemView.findViewById(R.id.menu_rcyclelayout);
        descImageLayout = (RelativeLayout) itemView.findViewById(R.id.pro_desc_img_ly);
        photoText = (TextView) itemView.findViewById(R.id.menu_brand_photo_txt);
        detailsButtonLayout = (RelativeLayout) itemView.findViewById(R.id.pro_hidde_details_btn_ly);
        detailsButton = (ImageView) itemView.findViewById(R.id.pro_hidde_details_btn);
        // Each of these ids must exist in the row layout; otherwise its field stays null.
        descText = (TextView) itemView.findViewById(R.id.pro_desc_txt);
        nameText = (TextView) itemView.findViewById(R.id.pro_name);
        sizeText = (TextView) itemView.findViewById(R.id.pro_size);
        priceText = (TextView) itemView.findViewById(R.id.pro_price);

    }
}
