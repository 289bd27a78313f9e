/*
 * Shows a list of AdsSection rows as fixed-size tiles sized from screenWidth. Each tile shows
 * either an image loaded through the ImageLoader singleton or, when the section is not visible,
 * its title as text. A tile click sends the position, the title and the five price strings given
 * to the constructor to the hosting context, which must implement OnMaskSelectedListener. After
 * each accepted click, a static flag blocks further clicks for clickDelay milliseconds, and a
 * Timer thread clears that flag again.
 */
package com.alnoza.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.model.AdsSection;
import com.alnoza.sdkphonecasemaker.R;
import com.alnoza.viewholder.BrandViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CaseListAdapter extends RecyclerView.Adapter {
	private List<AdsSection> items;
	int screenHeight;
	int screenWidth;
	OnMaskSelectedListener listener;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices;

	/**
	 * Static, so one flag is shared by every CaseListAdapter instance. A click sets it to false,
	 * and a Timer task sets it back to true after clickDelay.
	 */
	static boolean canClick=true;
	/**
	 * Throttle window in milliseconds.
	 */
	int clickDelay = 3000;

	public interface OnMaskSelectedListener {
		public void onMaskSelected(int position,String brandName, String orgPrice,String splPrice,String shippingPrice,String codCharges,String prepaidPrices);
	}

	public CaseListAdapter(Context context, List<AdsSection> items, int screenHeight, int screenWidth,
			String orgPrice, String splPrice, String shippingPrice,
			String codCharges, String prepaidPrices) {
		this.items = items;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		// If the context does not implement OnMaskSelectedListener, this cast throws
		// ClassCastException.
		this.listener = (OnMaskSelectedListener) context;

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// The stub drawable is shown while an image loads, for an empty URI and after a failed
		// load. Loaded images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).build();

		this.orgPrice = orgPrice;
		this.splPrice = splPrice;
		this.shippingPrice = shippingPrice;
		this.codCharges = codCharges;
		this.prepaidPrices = prepaidPrices;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
		bindHolder((BrandViewHolder) viewHolder, i);
	}

	public void bindHolder(final BrandViewHolder holder, final int i) {
		// The position is read from the holder, not from i, and the click listener below captures
		// it.
		final int adapterPosition = holder.getAdapterPosition();

		if (items.get(adapterPosition).isVisible()) {
			holder.photo.setVisibility(View.VISIBLE);
			holder.photoText.setVisibility(View.GONE);
			imageLoader.displayImage(items.get(adapterPosition)
					.getImageUrl(), holder.photo, displayOptions,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							holder.photo
							.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					});
			// With screenWidth 400: the width is (400 / 2) * 0.95 = 190, and the height is 400 /
			// 3.3 = 121.2, truncated to 121.
			holder.photo.getLayoutParams().width = (int) ((screenWidth / 2) * 0.95);
			holder.photo.getLayoutParams().height = (int) (screenWidth / 3.3);
		} else {
			holder.photo.setVisibility(View.GONE);
			holder.photoText.setVisibility(View.VISIBLE);
			holder.photoText.setText(items.get(adapterPosition).getTitle());
		}

		// With screenWidth 400: the tile is 200 wide and 400 / 3.1 = 129 tall.
		holder.layout.getLayoutParams().width = screenWidth / 2;
		holder.layout.getLayoutParams().height = (int) (screenWidth / 3.1);

		// Each bind replaces the listener left on a recycled holder, so a click always reports the
		// row bound last.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(canClick){
					canClick=false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canClick=true;
						}
					}, clickDelay);
					listener.onMaskSelected(adapterPosition,items.get(adapterPosition).getTitle(),
							orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		return createHolder(viewGroup, viewType);
	}

	public BrandViewHolder createHolder(ViewGroup viewGroup, int viewType) {
		// Because the parent is null, the layout_ attributes on the root of card_view_list are not
		// applied.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.card_view_list, null);
		return new BrandViewHolder(view);
	}
}
