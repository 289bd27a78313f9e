package com.alnoza.stylebaby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.sdkphonecasemaker.PhoneSDKMainActivity;
import com.alnoza.stylebaby.adapters.PreviewAdapter;
import com.alnoza.stylebaby.model.RankedItem;
import com.alnoza.stylebaby.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "print on product" panel of the share screen: the shared photo shown inside the bundled
 * product templates (PreviewAdapter). A tap on a card opens the shop (PhoneSDKMainActivity) for that
 * product, through the host's startSDKForProduct; the shop opens EditorFirstActivity with the photo preloaded.
 */
public class SDKMasterPreviewProFragment extends Fragment implements PreviewAdapter.OnEditorRequestListener {
    private static final String ARG_IMAGE_PATH = "imagePath";
    private String imagePath;
    private OnSDKPreviewFragmentInteractionListener listener;

    public interface OnSDKPreviewFragmentInteractionListener {
        void startSDKForProduct(Intent intent);

        void stopSDKAnimation();
    }

    public static SDKMasterPreviewProFragment newInstance(String imagePath) {
        SDKMasterPreviewProFragment fragment = new SDKMasterPreviewProFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSDKPreviewFragmentInteractionListener) {
            listener = (OnSDKPreviewFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSDKPreviewFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = getArguments() != null ? getArguments().getString(ARG_IMAGE_PATH) : null;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap photo = imagePath != null ? BitmapFactory.decodeFile(imagePath, options) : null;
        // The bundled templates: mask and cover are drawable names, as PreviewAdapter looks them up.
        List<RankedItem> products = new ArrayList<>();
        products.add(new RankedItem("Phone Case", "Phone Case", "Custom phone case", AppUtils.ProductType.PHONE_CASE.toString(),
                null, 599L, "", true, true, "editor_case_mask", "editor_case_cover", null, false, "0", "0", "0", null, 1));
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new PreviewAdapter(getActivity(), products, screenWidth, getActivity(), imagePath, this, photo));
        listener.stopSDKAnimation();
        return recyclerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The values come by position as PhoneSDKMainActivity.onProductOrdered takes them: mask, cover,
     * overlay, model name, callback type, original image (the shared photo), product id, product
     * type, overlay state, original price, special price, shipping, COD and prepaid prices. They go
     * to the shop's "productSelection" entry, whose home opens the editor with them.
     */
    @Override
    public void onEditorRequested(String maskUrl, String coverUrl, String overlayImage, String modelName,
                                  String callbackType, String orgImageUrl, String productId,
                                  String productType, boolean overlayStates, String orgPrice,
                                  String splPrice, String shippingPrice, String codCharges, String prepaidPrices) {
        Intent intent = new Intent(getActivity(), PhoneSDKMainActivity.class);
        intent.putExtra("callerType", "productSelection");
        intent.putExtra("EDITOR_EDIT_MASK_URL", maskUrl);
        intent.putExtra("EDITOR_EDIT_COVER_URL", coverUrl);
        intent.putExtra("OVERLAY_IMAGE", overlayImage);
        intent.putExtra("EDITOR_EDIT_MODEL_NAME", modelName);
        intent.putExtra("callbacktype", callbackType);
        intent.putExtra("EDITOR_EDIT_ORG_IMAGE_URL", orgImageUrl);
        intent.putExtra("EDITOR_EDIT_PRODUCT_ID", productId);
        intent.putExtra("product_type", productType);
        intent.putExtra("overlay_states", overlayStates);
        intent.putExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE", orgPrice);
        intent.putExtra("EDITOR_EDIT_PRODUCT_SPL_PRICE", splPrice);
        intent.putExtra("PRODUCT_SHIPPING_PRICE", shippingPrice);
        intent.putExtra("PRODUCT_COD_CHARGES", codCharges);
        intent.putExtra("PRODUCT_PREPAID_OFF_PRICES", prepaidPrices);
        listener.startSDKForProduct(intent);
    }
}
