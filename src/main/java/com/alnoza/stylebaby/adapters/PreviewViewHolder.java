package com.alnoza.stylebaby.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnoza.stylebaby.AppResources;
import com.alnoza.stylebaby.EditorMaskableFrameLayout;

/**
 * Holder for a preview card. The mask-frame sub-layout is inflated once here and reused on every
 * bind.
 */
public class PreviewViewHolder extends RecyclerView.ViewHolder {

    FrameLayout selectedFrame,fullFrame;
    EditorMaskableFrameLayout maskFrame;
    LinearLayout linearFrame,overlayFrame;
    RelativeLayout mainLayout,shareBackground;
    ImageView backgroundImage;
    CardView previewCard,productCard;

    public PreviewViewHolder(View itemView, Activity activity) {
        super(itemView);

        productCard = (CardView) itemView.findViewById(AppResources.Ids.sdk_sshare_product_ly);
        previewCard=(CardView) itemView.findViewById(AppResources.Ids.sdk_pre_card_ly);
        selectedFrame = (FrameLayout) itemView.findViewById(AppResources.Ids.sdk_pre_selectedframe);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with selectedFrame as parent so its layout params resolve, but not attached,
        // hence the explicit addView next.
        View view = inflater.inflate(AppResources.LayoutIds.mask_frame_layout, selectedFrame, false);
        selectedFrame.addView(view);
        // These lookups search the inflated sub-layout. shareBackground and backgroundImage below
        // come from itemView instead.
        maskFrame = (EditorMaskableFrameLayout) view.findViewById(AppResources.Ids.frame1);
        fullFrame=(FrameLayout)view.findViewById(AppResources.Ids.frameLayoutFull);
        linearFrame=(LinearLayout)view.findViewById(AppResources.Ids.linearLFrame);
        overlayFrame=(LinearLayout)view.findViewById(AppResources.Ids.overlayFrame);
        mainLayout=(RelativeLayout)view.findViewById(AppResources.Ids.mainlayout);
        shareBackground=(RelativeLayout) itemView.findViewById(AppResources.Ids.share_bg_ly);
        backgroundImage=(ImageView) itemView.findViewById(AppResources.Ids.bg_image_view);
    }
}
