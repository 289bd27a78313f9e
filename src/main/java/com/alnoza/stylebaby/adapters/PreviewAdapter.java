/*
 * Builds one preview card for each RankedItem, placing the same user photo inside each item's
 * mask, with its frame and optional overlay drawn around it. bindPreview loads the card background
 * through the shared image loader and sizes every layer from screenWidth. It then resolves the
 * frame, overlay and mask drawables by name through AppUtils.getResourceId and installs the mask
 * and the photo. Tapping a card passes the item's drawable names, type and prices, plus imagePath,
 * to the OnEditorRequestListener.
 */
package com.alnoza.stylebaby.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.model.RankedItem;
import com.alnoza.stylebaby.support.AppUtils;

import java.util.List;

/**
 * Each RankedItem becomes a preview card. Its cover, overlay and mask URLs name the drawables
 * for frame, overlay and mask, looked up at bind time.
 */
public class PreviewAdapter extends RecyclerView.Adapter {
    private List<RankedItem> products;
    /**
     * One bitmap is shown in every card; each bind wraps it in a new ImageView.
     */
    private Bitmap photo;
    private Context context;
    private Activity activity;
    private int screenWidth;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnEditorRequestListener listener;
    /**
     * Passed unchanged to the listener as orgImageUrl.
     */
    private String imagePath;

    public interface OnEditorRequestListener {
        void onEditorRequested(String maskUrl, String coverUrl, String overlayImage, String modelName,
                               String callbackType, String orgImageUrl, String productId,
                               String productType, boolean overlayStates, String orgPrice,
                               String splPrice, String shippingPrice, String codCharges, String prepaidPrices);
    }
  public PreviewAdapter(Context context, List<RankedItem> products, int screenWidth, Activity activity, String imagePath,
                          final OnEditorRequestListener listener,Bitmap photo) {

        this.products=products;
        this.context=context;
        this.imagePath=imagePath;
        this.photo=photo;
        this.screenWidth=screenWidth;
        this.activity=activity;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .build();
        this.listener=listener;
    }

    /**
     * Every step runs inside one try. An exception at any step is printed, the rest of this bind
     * is skipped, and the card is left partly set.
     */
    private void bindPreview(final PreviewViewHolder holder, final RankedItem productItem) {
        try {
            // When the background finishes loading, it is painted onto shareBackground and the
            // loader's ImageView is hidden. Until then, the stub image shows.
            imageLoader.displayImage(productItem.getBackgroundImageUrl(),holder.backgroundImage,displayOptions,new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    holder.shareBackground.setBackgroundDrawable(new BitmapDrawable(context.getResources(),loadedImage));
                    holder.backgroundImage.setVisibility(View.GONE);
                }
            });

            // For screenWidth 1080, cardSize is (int)(1080 * 0.48) = 518, the background height is
            // (int)(1080 * 0.58) = 626, and the preview card is (int)(518 * 1.05) = 543 square.
            // The frame, mask and overlay layers all take cardSize.
            int cardSize=(int) (screenWidth * 0.48);
            holder.shareBackground.getLayoutParams().height=(int) (screenWidth * 0.58);
            holder.previewCard.setLayoutParams(new RelativeLayout.LayoutParams((int) (cardSize*1.05),(int) (cardSize*1.05)));

            holder.mainLayout.getLayoutParams().height=cardSize;
            holder.mainLayout.getLayoutParams().width=cardSize;

            AppUtils appUtils =new AppUtils();
            holder.linearFrame.setBackgroundResource(appUtils.getResourceId(productItem.getCoverUrl(), "drawable", context));
            // Without an overlay, the frame goes INVISIBLE and keeps its space. Visibility is set
            // in both branches because holders are recycled.
            if(productItem.hasOverlay()) {
                holder.overlayFrame.setVisibility(View.VISIBLE);
                holder.overlayFrame.setBackgroundResource(appUtils.getResourceId(productItem.getOverlayUrl(), "drawable", context));
            }
            else{
                holder.overlayFrame.setVisibility(View.INVISIBLE);
            }
            holder.linearFrame.getLayoutParams().height=cardSize;
            holder.linearFrame.getLayoutParams().width=cardSize;

            holder.maskFrame.getLayoutParams().height=cardSize;
            holder.maskFrame.getLayoutParams().width=cardSize;

            holder.overlayFrame.getLayoutParams().height=cardSize;
            holder.overlayFrame.getLayoutParams().width=cardSize;

            //apply mask
            int maskResId=appUtils.getResourceId(productItem.getMaskUrl(),"drawable",context);
            // The mask drawable is decoded to a bitmap for setMask, and is also set as the frame's
            // background.
            Bitmap maskBitmap= BitmapFactory.decodeResource(context.getResources(), maskResId);
            holder.maskFrame.setBackgroundResource(appUtils.getResourceId(productItem.getMaskUrl(),"drawable",context));
            holder.maskFrame.setMask(new BitmapDrawable(context.getResources(),maskBitmap));
            //Handle the editor tap
            holder.productCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item fields map onto parameters by position: the item's id as modelName.
                    // callbackType, productId and splPrice are fixed values. This runs on tap, outside
                    // the try below, so a null price throws there.
                    listener.onEditorRequested(productItem.getMaskUrl(), productItem.getCoverUrl(), productItem.getOverlayUrl(),
                            productItem.getId(), "editorCallBack", imagePath, "0",
                            productItem.getItemType(), productItem.hasOverlay(), productItem.getPrice().toString(),
                            "0", productItem.getShippingPrice(), productItem.getCodCharges(), productItem.getPrepaidOffPrices());
                }
            });
            //Load the photo inside the mask, in place of a recycled holder's one
            ImageView imgView=new ImageView(context);
            // CENTER_CROP fills the masked area without distorting the photo, cropping whatever
            // overflows.
            imgView.setImageBitmap(photo);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.maskFrame.removeAllViews();
            holder.maskFrame.addView(imgView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Passes the activity so the holder can inflate the mask layout with the activity's inflater.
     */
    public PreviewViewHolder createPreviewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_sdk_master_preview, parent, false);
        return new PreviewViewHolder(v, activity);
    }

    public void bindPreviewAt(PreviewViewHolder holder, int position) {
       bindPreview(holder, products.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return products != null ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPreviewAt((PreviewViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPreviewHolder(viewGroup, viewType);
    }
}
