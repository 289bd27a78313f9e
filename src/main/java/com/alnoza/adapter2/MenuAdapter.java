/*
 * Binds PrioritizedAd items into menu tiles. Every tile shows the item's name, and enabled items
 * also show an image loaded through the ImageLoader singleton. A tile click reports the position
 * and product type to the listener passed to the constructor. A static flag throttles clicks for
 * 1500 ms.
 */
package com.alnoza.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.model.PrioritizedAd;
import com.alnoza.sdkphonecasemaker.R;
import com.alnoza.viewholder.MenuBrandViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MenuAdapter extends RecyclerView.Adapter {
	private List<PrioritizedAd> items;
	int screenHeight;
	int screenWidth;
	OnMenuSelectedListener listener;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	/**
	 * Static, so the flag is shared by all MenuAdapter instances. It is separate from the flags of
	 * the other adapter classes.
	 */
	static boolean canClick=true;
	int clickDelay = 1500;
	public interface OnMenuSelectedListener {
		public void onMenuSelected(int position, String productType);
	}

	public MenuAdapter(Context context, List<PrioritizedAd> items, int screenHeight, int screenWidth,OnMenuSelectedListener listener) {
		this.items = items;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.listener = listener;
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).build();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
		bindHolder((MenuBrandViewHolder) viewHolder, i);
	}

	public void bindHolder(final MenuBrandViewHolder holder, final int i) {
		final int adapterPosition = holder.getAdapterPosition();

		// Disabled items hide the photo with INVISIBLE rather than GONE, so the tile keeps the
		// photo's space and the name stays in place.
		if (items.get(adapterPosition).isEnabled()){
			holder.photo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(items.get(adapterPosition)
					.getImage(), holder.photo, displayOptions,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}
					});
		} else
			holder.photo.setVisibility(View.INVISIBLE);

		// The name text is set for every item, enabled or not.
		holder.photoText.setVisibility(View.VISIBLE);
		holder.photoText.setText(items.get(adapterPosition).getName());

		// Only the height is set; the width stays as inflated. For example, screenWidth 400 gives
		// 216.
		holder.layout.getLayoutParams().height = (int) (screenWidth * 0.54);

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts a click only if no click was accepted in the last clickDelay ms. The
				// Timer task restores the flag.
				if(canClick){
					canClick=false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canClick=true;
						}
					}, clickDelay);
					// Reports the item's product type, while the photo loads getImage().
					listener.onMenuSelected(adapterPosition,items.get(adapterPosition).getProductType());
				}
			}

		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		return createHolder(viewGroup, viewType);
	}

	public MenuBrandViewHolder createHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.menu_view_item, viewGroup, false);
		return new MenuBrandViewHolder(view);
	}
}
