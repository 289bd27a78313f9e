/*
 * Caches the photo, caption and container views of one model grid cell, found once by their model_
 * ids when the holder is created.
 */
package com.alnoza.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.sdkphonecasemaker.R;

public class ModelViewHolder extends RecyclerView.ViewHolder {
    public ImageView photo;
    public TextView photoText;
    public RelativeLayout layout;
    public ModelViewHolder(View itemView) {
        super(itemView);
        // An id missing from the item layout leaves its field null rather than failing here.
        photo = (ImageView) itemView.findViewById(R.id.model_photo);
        layout = (RelativeLayout) itemView.findViewById(R.id.model_rcyclelayout);
        photoText = (TextView) itemView.findViewById(R.id.model_photo_txt);
    }
}
