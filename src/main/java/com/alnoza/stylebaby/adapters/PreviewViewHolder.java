/*
 * Holds the views of one preview card. The constructor inflates the mask layout into selectedFrame
 * with the activity's inflater and looks up maskFrame, fullFrame, linearFrame, overlayFrame and
 * mainLayout inside it. productCard, previewCard, shareBackground and backgroundImage come from
 * the card layout itself.
 */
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

import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.EditorMaskableFrameLayout;

public class PreviewViewHolder extends RecyclerView.ViewHolder {

    FrameLayout selectedFrame,fullFrame;
    EditorMaskableFrameLayout maskFrame;
    LinearLayout linearFrame,overlayFrame;
    RelativeLayout mainLayout,shareBackground;
    ImageView backgroundImage;
    CardView previewCard,productCard;

    public PreviewViewHolder(View itemView, Activity activity) {
        super(itemView);

        productCard = (CardView) itemView.findViewById(R.id.sdk_sshare_product_ly);
        previewCard=(CardView) itemView.findViewById(R.id.sdk_pre_card_ly);
        selectedFrame = (FrameLayout) itemView.findViewById(R.id.sdk_pre_selectedframe);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with selectedFrame as its parent but not attached, so it gets FrameLayout
        // params; it is then added explicitly.
        View view = inflater.inflate(R.layout.mask_frame_layout, selectedFrame, false);
        selectedFrame.addView(view);
        maskFrame = (EditorMaskableFrameLayout) view.findViewById(R.id.frame1);
        fullFrame=(FrameLayout)view.findViewById(R.id.frameLayoutFull);
        linearFrame=(LinearLayout)view.findViewById(R.id.linearLFrame);
        overlayFrame=(LinearLayout)view.findViewById(R.id.overlayFrame);
        mainLayout=(RelativeLayout)view.findViewById(R.id.mainlayout);
        // These two views are found in itemView, not in the inflated mask layout.
        shareBackground=(RelativeLayout) itemView.findViewById(R.id.share_bg_ly);
        backgroundImage=(ImageView) itemView.findViewById(R.id.bg_image_view);
    }
}
