/*
 * Lists the AdEntry items of one AdsSection. Enabled entries become full-width image rows, and
 * disabled entries become half-width text tiles. The layout size is set again on every bind
 * because a holder may be recycled between the two kinds. A click reports the entry's url, image
 * and name, together with the five price strings, to the constructing Activity. A static flag
 * blocks clicks for 3000 ms, and each Timer cancels itself once it fires.
 */
package com.alnoza.adapter2;

import android.app.Activity;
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
import com.alnoza.model.AdEntry;
import com.alnoza.model.AdsSection;
import com.alnoza.sdkphonecasemaker.R;
import com.alnoza.viewholder.ModelViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MobileListAdapter extends RecyclerView.Adapter {

	List<AdEntry> items;
	int screenWidth;
	int screenHeight;
	OnMobileSelectedListener listener;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String orgPrice,splPrice,shippingPrice,codCharges,prepaidPrices;

	public interface OnMobileSelectedListener {
		public void onMobileSelected(String maskUrl, String coverUrl,String modelName,String orgPrice,String splPrice,String shippingPrice,String codCharges,String prepaidPrices);
	}

	
	private Context context;
	/**
	 * Static, so the flag is shared by all MobileListAdapter instances.
	 */
	static boolean canClick=true;
	int clickDelay = 3000;

	/**
	 * The context must implement OnMobileSelectedListener, otherwise the cast throws. Only the
	 * AdEntry list inside section is kept.
	 */
	public MobileListAdapter(Activity context, AdsSection section,int screenHeight, int screenWidth
			,String orgPrice,String splPrice,String shippingPrice,String codCharges,String prepaidPrices) {
		this.items = section.getItems();
		this.context = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.listener = (OnMobileSelectedListener) context;

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));

		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE).build();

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
		bindHolder((ModelViewHolder) viewHolder, i);
	}

	public void bindHolder(final ModelViewHolder holder, final int i) {

		// The entry is fetched by the bind position i and captured as final, so the click listener
		// reports this exact object.
		final AdEntry entry = items.get(i);
		if (entry.isEnabled()) {
			// screenWidth is used as a pixel length here: screenWidth 400 gives a height of 276. Enabled
			// rows take the layout's full width back, which a disabled row's bind may have changed.
			holder.layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.layout.getLayoutParams().height = (int) (screenWidth * 0.69);
			holder.photo.setVisibility(View.VISIBLE);
			holder.photoText.setVisibility(View.GONE);
			// Once a load succeeds, the bitmap is stretched to fill the photo view.
			imageLoader.displayImage(entry.getIcon(), holder.photo,
					displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							holder.photo.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					});
		} else {
			// With screenWidth 400 this gives 200 wide and 129 tall (400 / 3.1, truncated).
			holder.layout.getLayoutParams().width = screenWidth/2;
			holder.layout.getLayoutParams().height = (int) (screenWidth / 3.1);
			holder.photo.setVisibility(View.GONE);
			holder.photoText.setVisibility(View.VISIBLE);
			holder.photoText.setText(entry.getName());
		}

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
							// Cancelling stops the Timer's background thread after its single task
							// has run.
							timer.cancel();
						}
					}, clickDelay);
					// getUrl is passed as maskUrl and getImage as coverUrl, following the
					// listener's parameter order.
					listener.onMobileSelected(entry.getUrl(), entry.getImage(),entry.getName(),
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

	public ModelViewHolder createHolder(ViewGroup viewGroup, int viewType) {
		// Because the parent is null, the layout_ attributes on the root of mobile_view_list are
		// not applied.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.mobile_view_list, null);
		return new ModelViewHolder(view);
	}

}
