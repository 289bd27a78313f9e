package com.alnoza.sdkphonecasemaker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoza.adapter2.ProDescAdapter;
import com.alnoza.model.PrioritizedAd;
import com.alnoza.stylebaby.model.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SDKProductDescFragment.OnProductDescInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SDKProductDescFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SDKProductDescFragment extends Fragment implements ProDescAdapter.OnProDescSelectedListener {

    private String selectedMenuItem;
    private OnProductDescInteractionListener listener;

    RecyclerView recyclerView;
    ProDescAdapter adapter;
    TextView errorText;

    List<BaseItem> products;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subMenuItem Parameter 1.
     * @return A new instance of fragment SDKProductDescFragment.
     */
    public static SDKProductDescFragment newInstance(String subMenuItem) {
        SDKProductDescFragment fragment = new SDKProductDescFragment();
        Bundle args = new Bundle();
        args.putString("SelectedParentMenuItem", subMenuItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * proDescIntPosition indexes products, so it must come from the adapter built over this same
     * list. PHONE_CASE goes to onPhoneCaseSelected, and every other type places an order.
     * getPrice() must not be null.
     */
    @Override
    public void onProDescSelected(int proDescIntPosition, String type) {
        BaseItem clickedProduct = products.get(proDescIntPosition);
        if(type.equals("PHONE_CASE")) {
            // The COD charge fills unusedCodCharges and the price fills orgPrice.
            listener.onPhoneCaseSelected(clickedProduct.getCodCharges(),
                    clickedProduct.getPrice().toString(), "0",
                    clickedProduct.getShippingPrice(), clickedProduct.getCodCharges(),
                    clickedProduct.getPrepaidOffPrices());
        }
        else{
            // The fixed values ("first", a null orgImageUrl, "0" for productId and splPrice, "SDK",
            // "S") bind by position. All the parameters are Strings, so reordering them still
            // compiles but moves these values into other parameters.
            listener.onProductOrdered(clickedProduct.getMaskUrl(), clickedProduct.getCoverUrl(),
                    clickedProduct.getOverlayUrl(), clickedProduct.getName(), "first", null, "0",
                    clickedProduct.getItemType(), clickedProduct.hasOverlay(),
                    clickedProduct.getPrice().toString(),
                    "0", clickedProduct.getShippingPrice(), clickedProduct.getCodCharges(), clickedProduct.getPrepaidOffPrices(),
                    "SDK", "S");
        }
    }

    public interface OnProductDescInteractionListener {
        void onProductOrdered(String maskUrl, String coverUrl,
                              String overlayImage, String modelName, String callbackType,
                              String orgImageUrl, String productId,
                              String productType,
                              boolean overlayStates, String orgPrice,
                              String splPrice, String shippingPrice, String codCharges, String prepaidPrices, String callerType, String productSize);
        void onPhoneCaseSelected(String unusedCodCharges, String orgPrice, String splPrice,
                                 String shippingPrice, String codCharges, String prepaidPrices);
    }

    /**
     * Returns the sub-items of the first productList entry whose name equals parentMenuName. When
     * nothing matches or the entry has no sub-items, it returns an empty list, never null.
     * parentMenuName must not be null.
     */
    List<BaseItem> loadProducts(String parentMenuName){
        List<BaseItem> subProducts = new ArrayList<>();
        for(PrioritizedAd prioritizedAd : PhoneSDKMainActivity.productList){
            if(parentMenuName.equals(prioritizedAd.getName())){
                if(prioritizedAd.getSubItems() != null && prioritizedAd.getSubItems().size()>0){
                    // Copies into a new list, so clearing products on detach leaves the shared
                    // productList entries untouched.
                    for(BaseItem subItem : prioritizedAd.getSubItems())
                        subProducts.add(subItem);
                }
                break;
            }
        }
        return subProducts;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnProductDescInteractionListener, or attaching fails
        // immediately.
        if (context instanceof OnProductDescInteractionListener) {
            listener = (OnProductDescInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProductDescInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedMenuItem = getArguments().getString("SelectedParentMenuItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated
        int height = display.getHeight();

        View rootView = inflater.inflate(R.layout.sdk_pro_desc_fragment, container, false);

        // Rebuilt on every view creation, so it follows the current contents of productList.
        products = loadProducts(selectedMenuItem);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.sdk_prodesc_recycler_view);
        errorText = (TextView) rootView.findViewById(R.id.pro_des_error_txt);
        if(products!= null && products.size()>0) {
            errorText.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ProDescAdapter(getActivity(), products, height, width, this);
            recyclerView.setAdapter(adapter);
        }
        else {
            errorText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Runs only when an adapter was created. It empties the list and notifies the adapter
        // before dropping it, so the adapter never holds items that are gone.
        if(adapter!= null){
            if(products!= null && products.size()>0){
                products.clear();
            }
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }
}
