/*
 * Binds a list of AppAdInfo items into a RecyclerView as fixed-size image tiles and passes taps to
 * an AdClickListener. The constructor sets up the ImageLoader and the display options.
 * onCreateViewHolder hands off to createHolder, and onBindViewHolder hands off to bindHolder,
 * which loads the image, sizes the tile from itemSize and wires the click. A static clickAllowed
 * flag, shared by every adapter instance, drops taps for clickDelay milliseconds after one is
 * accepted.
 */
package com.alnoza.adapter;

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
import com.alnoza.adsframe.R;
import com.alnoza.data.AppAdInfo;
import com.alnoza.holder.AdViewHolder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter showing ad items in a RecyclerView.
 */
public class AdsAdapter extends RecyclerView.Adapter  {
	
	/**
	 * The adapter keeps the caller's list reference rather than a copy, so getItemCount and
	 * bindHolder read whatever that list holds at the time.
	 */
	private List<AppAdInfo> ads;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	AdClickListener listener;
	DisplayImageOptions displayOptions;
	/**
	 * Width in pixels that bindHolder divides to size each tile; half of it is one tile's width.
	 */
	int itemSize;
	
	/** After a click, further clicks are ignored until clickDelay has passed. */
	static boolean clickAllowed = true;   //  block further clicks
	int clickDelay = 3000;   //  accept next click after this time frame (millisec)
	
	public interface AdClickListener{
		public void onAdClick(AppAdInfo ad);
	}
	
	
	/**
	 * Calls init on the ImageLoader instance with a default configuration on each construction.
	 * Images are cached in memory and on disk, and the stub drawable shows while loading, for an
	 * empty URI and on failure.
	 */
	public AdsAdapter(Context context,List<AppAdInfo> items,int itemSize,AdClickListener listener) {
		this.ads = items;
		this.itemSize = itemSize;
		this.listener = listener;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).build();
	}

	public AdViewHolder createHolder(ViewGroup viewGroup, int viewType) {
		// Inflated without a parent; the item sizes are set on every bind in bindHolder
		// instead.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_view_item, null);
		return new AdViewHolder(view);
	}
	
	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // The cast holds because onCreateViewHolder always builds an AdViewHolder through
       // createHolder.
       bindHolder((AdViewHolder)holder,position);
    }
	
	    public void bindHolder(final AdViewHolder holder, final int position) {
	    	
	    	// The scale type switches to FIT_XY only once a bitmap arrives, so the stub shown
	    	// while loading or on failure keeps the layout's own scale type.
	    	imageLoader.displayImage(ads.get(position).getImageUrl(), holder.photo, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){
	
	    			@Override
	    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    				holder.photo.setScaleType(ImageView.ScaleType.FIT_XY);
	    			}
	 			
	 		});
	    	
	    	// Integer halving comes first. For itemSize 1080 the photo is 513 by 327 and the
	    	// container is 540 by 348, so two tiles span the given width.
	    	holder.photo.getLayoutParams().width=(int) ((itemSize/2)*.95);
	    	holder.photo.getLayoutParams().height=(int) (itemSize/3.3);
	    	holder.container.getLayoutParams().width=itemSize/2;
	    	holder.container.getLayoutParams().height=(int) (itemSize/3.1);
	    	
	    	holder.container.setOnClickListener(new View.OnClickListener() {
	        	 @Override
	        	  public void onClick(View v) {
	        		  
	        		 // The first tap clears the flag and schedules a Timer task that sets it again
	        		 // after clickDelay. Taps on any tile of any adapter within that window are
	        		 // ignored.
	        		 if(clickAllowed){
	        			 clickAllowed = false;
	        		 
	        		 Timer timer = new Timer();
	        		 timer.schedule(new TimerTask() { 
	        		     @Override
	        		     public void run() {
	        		    	 clickAllowed = true;
	        		    	}
	        		   }, clickDelay); 
	        		
	                // The ad is looked up by the position captured when this tile was bound.
	                listener.onAdClick(ads.get(position));
	        		 }
	             }
	        });
	       }

	

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return ads!=null?ads.size():0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
	{ 
		return createHolder(viewGroup,viewType);
	}

}
