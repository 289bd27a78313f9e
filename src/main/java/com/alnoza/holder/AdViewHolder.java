/*
 * Holds the ad image and its container for one inflated ads item, looked up once so AdsAdapter can
 * size them and set the click on every bind.
 */
package com.alnoza.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnoza.adsframe.R;

public class AdViewHolder extends RecyclerView.ViewHolder  {

	   public  ImageView photo;
	   public  RelativeLayout container;
	   
	   public AdViewHolder(View item) {
	      super(item);
	      photo = (ImageView)item.findViewById(R.id.ads_photo);
	      container = (RelativeLayout)item.findViewById(R.id.rcyclelayout);
	   }
	}
