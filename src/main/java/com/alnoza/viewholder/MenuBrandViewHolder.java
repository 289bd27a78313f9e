/*
 * Caches the photo, caption and container of one menu row, found once by their menu_ ids so the
 * adapter can bind without repeated lookups.
 */
package com.alnoza.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.sdkphonecasemaker.R;

public class MenuBrandViewHolder extends RecyclerView.ViewHolder {
    public ImageView photo;
    public TextView photoText;
    public RelativeLayout layout;
    public MenuBrandViewHolder(View itemView) {
        super(itemView);
        photo = (ImageView) itemView.findViewById(R.id.menu_brand_photo);
        layout = (RelativeLayout) itemView.findViewById(R.id.menu_rcyclelayout);
        // menu_rcyclelayout is cast to RelativeLayout here but to LinearLayout in
        // ProductViewHolder, so each holder needs its own item layout.
        photoText = (TextView) itemView.findViewById(R.id.menu_brand_photo_txt);
    }
}
