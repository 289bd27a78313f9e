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
 * Each RankedItem becomes a preview card. Its subtitle, price and title name the drawables for
 * frame, overlay and mask, looked up at bind time.
 */
public class PreviewAdapter extends RecyclerView.Adapter {
    private List<RankedItem> products;
    private Bitmap placeholderBitmap;
    private Context context;
    private Activity activity;
    private int screenWidth;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private OnEditorRequestListener listener;
    private String userId;

    public interface OnEditorRequestListener {
        /**
         * Thirteen positional Strings and one boolean. bindPreview fills them by position, so
         * reordering parameters silently shifts their meaning at the call site.
         */
        void onEditorRequested(String layoutType, String imageRatio, String maskMode, String productId,
                               String productGroup, String userId, String specialFrame,
                               String designId, boolean isEditable, String productType,
                               String returnUrl, String maskImageRatio, String defaultImageUrl, String thumbnailUrl);
    }
  public PreviewAdapter(Context context, List<RankedItem> products, int screenWidth, Activity activity, String userId,
                          final OnEditorRequestListener listener,Bitmap placeholderBitmap) {

        this.products=products;
        this.context=context;
        this.userId=userId;
        this.placeholderBitmap=placeholderBitmap;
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

    private void bindPreview(final PreviewViewHolder holder, final RankedItem productItem) {
        try {
            // The overriding callback moves the loaded bitmap onto shareBackground and hides
            // backgroundImage, so the picture appears only as the background.
            imageLoader.displayImage(productItem.getLabel(),holder.backgroundImage,displayOptions,new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    holder.shareBackground.setBackgroundDrawable(new BitmapDrawable(context.getResources(),loadedImage));
                    holder.backgroundImage.setVisibility(View.GONE);
                }
            });

            // For a 1080 px screen, the card areas are 518 px, previewCard is 543 px square (518 *
            // 1.05), and shareBackground is 626 px high.
            int cardSize=(int) (screenWidth * 0.48);
            int cardSize1=(int) (screenWidth * 0.48);
            holder.shareBackground.getLayoutParams().height=(int) (screenWidth * 0.58);
            holder.previewCard.setLayoutParams(new RelativeLayout.LayoutParams((int) (cardSize*1.05),(int) (cardSize*1.05)));

            holder.mainLayout.getLayoutParams().height=cardSize1;
            holder.mainLayout.getLayoutParams().width=cardSize;

            AppUtils appUtils =new AppUtils();
            holder.linearFrame.setBackgroundResource(appUtils.getResourceId(productItem.getSubtitle(), "drawable", context));
            // The overlay drawable is applied only to available items. INVISIBLE keeps its space
            // for unavailable ones.
            if(productItem.isAvailable()) {
                holder.overlayFrame.setVisibility(View.VISIBLE);
                holder.overlayFrame.setBackgroundResource(appUtils.getResourceId(productItem.getPrice(), "drawable", context));
            }
            else{
                holder.overlayFrame.setVisibility(View.INVISIBLE);
            }
            holder.linearFrame.getLayoutParams().height=cardSize1;
            holder.linearFrame.getLayoutParams().width=cardSize;

            holder.maskFrame.getLayoutParams().height=cardSize1;
            holder.maskFrame.getLayoutParams().width=cardSize;

            holder.overlayFrame.getLayoutParams().height=cardSize1;
            holder.overlayFrame.getLayoutParams().width=cardSize;

            //apply mask
            int mask=appUtils.getResourceId(productItem.getTitle(),"drawable",context);
            Bitmap bm= BitmapFactory.decodeResource(context.getResources(), mask);
            holder.maskFrame.setBackgroundResource(appUtils.getResourceId(productItem.getTitle(),"drawable",context));
            holder.maskFrame.setMask(new BitmapDrawable(context.getResources(),bm));
            //Handle the editor tap
            holder.productCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item fields map onto parameters by position: title as layoutType, subtitle
                    // as imageRatio, price as maskMode and code as maskImageRatio. productGroup,
                    // specialFrame and returnUrl are fixed values. This runs on tap, outside the
                    // try below, so a null metadata throws there.
                    listener.onEditorRequested(productItem.getTitle(), productItem.getSubtitle(), productItem.getPrice(),
                            productItem.getId(), "editorCallBack", userId, "0",
                            productItem.getDesignId(), productItem.isAvailable(), productItem.getMetadata().toString(),
                            "0", productItem.getCode(), productItem.getImageUrl(), productItem.getThumbnailUrl());
                }
            });
            //Load the place holder image inside the mask, in place of a recycled holder's one
            ImageView imgView=new ImageView(context);
            imgView.setImageBitmap(placeholderBitmap);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.maskFrame.removeAllViews();
            holder.maskFrame.addView(imgView);

        } catch (Exception ex) {
            // Any failure in binding is only logged. The row keeps whatever was set before the
            // exception.
            ex.printStackTrace();
        }
    }


    public PreviewViewHolder createPreviewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_sdk_master_preview, parent, false);
        // The holder needs the Activity for its LayoutInflater.
        return new PreviewViewHolder(v, activity);
    }

    public void bindPreviewAt(PreviewViewHolder holder, int position) {
       bindPreview(holder, products.get(position));
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        bindPreviewAt((PreviewViewHolder) u,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPreviewHolder(viewGroup, i);
    }
}
