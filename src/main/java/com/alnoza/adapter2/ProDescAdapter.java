/*
 * Shows BaseItem products as cards with an image, name, size, price and a collapsible description.
 * The details button and its surrounding layout both toggle the description through rotateView.
 * rotateView turns the arrow over 300 ms and flips the description's visibility only when the
 * animation ends. A static canToggle flag blocks toggles for 500 ms. A card click reports the
 * position and item type to the listener passed to the constructor, and a static canClick flag
 * throttles that for clickDelay ms.
 */
package com.alnoza.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.sdkphonecasemaker.R;
import com.alnoza.stylebaby.model.BaseItem;
import com.alnoza.viewholder.ProductViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProDescAdapter extends RecyclerView.Adapter {
	private List<BaseItem> items;
	int screenHeight;
	int screenWidth;
	OnProDescSelectedListener listener;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	/**
	 * Toggling the description and selecting a card use separate static flags, so one does not
	 * block the other. Both flags are shared by all ProDescAdapter instances.
	 */
	static boolean canClick = true;
	static boolean canToggle = true;
	int clickDelay = 3000 ;

	public interface OnProDescSelectedListener {
		public void onProDescSelected(int position, String productType);
	}

	public ProDescAdapter(Context context, List<BaseItem> items, int screenHeight,
			int screenWidth, OnProDescSelectedListener listener) {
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
		bindHolder((ProductViewHolder) viewHolder, i);
	}

	/**
	 * Rotates imageView about its centre. setFillAfter keeps the final angle, so the arrow stays
	 * turned while the description is open. In onAnimationEnd the target view switches between
	 * VISIBLE and GONE, so it changes only after the 300 ms spin. The 500 ms toggle block outlasts
	 * this animation. A second toggle therefore reads the visibility after the flip has happened.
	 */
	private void rotateView(float fromDegrees, float toDegrees,
			ImageView imageView, final View view) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setFillAfter(true);
		imageView.startAnimation(rotate);
		rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
	}

	public void bindHolder(final ProductViewHolder holder, final int i) {

		// The holder's position is read here and captured by the card click listener.
		final int adapterPosition = holder.getAdapterPosition();

		// Items without an image keep the photo INVISIBLE rather than GONE, so the card layout
		// keeps its space.
		if (items.get(adapterPosition).isImageDisplay()) {
			holder.photo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(items.get(adapterPosition).getImage(),
					holder.photo, displayOptions,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}
					});
		} else
			holder.photo.setVisibility(View.INVISIBLE);

		holder.photoText.setVisibility(View.VISIBLE);

		// With screenWidth 400, the image area is 400 * 0.52 = 208 tall.
		holder.descImageLayout.getLayoutParams().height = (int) (screenWidth * 0.52);

		holder.nameText.setText(items.get(adapterPosition).getName());
		holder.sizeText.setText("Size: "
				+ items.get(adapterPosition).getSize());
		// The price is prefixed with the rupee sign and a space.
		holder.priceText.setText("₹ "
				+ items.get(adapterPosition).getPrice());
		holder.descText.setText(items.get(adapterPosition).getDescription());

		holder.detailsButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canToggle) {
					canToggle = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canToggle = true;
							timer.cancel();
						}
					}, 500);
					// If the description is open, the arrow turns back from 180 to 0 and the text
					// is then hidden. If it is closed, the arrow turns from 0 to 180 and the text
					// is shown.
					if (holder.descText.getVisibility() == View.VISIBLE) {
						rotateView(180, 0, holder.detailsButton, holder.descText);
					} else {
						rotateView(0, 180, holder.detailsButton, holder.descText);
					}
				}

			}
		});
		// Uses the same logic as the layout listener. Both listeners share canToggle, so a tap on
		// either one blocks the other for 500 ms.
		holder.detailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canToggle) {
					canToggle = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canToggle = true;
							timer.cancel();
						}
					}, 500);
					if (holder.descText.getVisibility() == View.VISIBLE) {
						rotateView(180, 0, holder.detailsButton, holder.descText);
					} else {
						rotateView(0, 180, holder.detailsButton, holder.descText);
					}
				}
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canClick) {
					canClick = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canClick = true;
							timer.cancel();
						}
					}, clickDelay);
					// Sends the position captured at bind time together with the item's type.
					listener.onProDescSelected(adapterPosition, items.get(
							adapterPosition).getItemType());
				}
			}

		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		return createHolder(viewGroup, viewType);
	}

	public ProductViewHolder createHolder(ViewGroup viewGroup, int viewType) {
		// The view is inflated against the parent without attaching it, so the root keeps the
		// layout params from pro_desc_view_item.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.pro_desc_view_item, viewGroup, false);
		return new ProductViewHolder(view);
	}
}
