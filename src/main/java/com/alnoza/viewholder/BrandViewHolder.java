/*
 * Holds the photo, caption and container views of one brand grid cell, looked up once by id so
 * binding doesn't search the view tree again.
 */
package com.alnoza.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.sdkphonecasemaker.R;

public class BrandViewHolder extends RecyclerView.ViewHolder {
    public ImageView photo;
    public TextView photoText;
    public RelativeLayout layout;
    public BrandViewHolder(View itemView) {
        super(itemView);
        photo = (ImageView) itemView.findViewById(R.id.brand_photo);
        // rcyclelayout must be a RelativeLayout in the item layout, or this cast throws.
        layout = (RelativeLayout) itemView.findViewById(R.id.rcyclelayout);
        photoText = (TextView) itemView.findViewById(R.id.brand_photo_txt);
    }
}
