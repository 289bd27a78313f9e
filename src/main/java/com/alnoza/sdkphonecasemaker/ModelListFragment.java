/*
 * Shows the models of one brand as a two-column grid through MobileListAdapter; the brand is the
 * PhoneSDKMainActivity.brandList entry chosen with setSelection. Prices come in through the
 * arguments bundle filled by newInstance. The selected position is a plain field, so setSelection
 * has to run before the view is created.
 */
package com.alnoza.sdkphonecasemaker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.adapter2.MobileListAdapter;

public class ModelListFragment extends Fragment {

    GridLayoutManager layoutManager;
    int position;
    String brandName;

    /**
     * Uses the same argument keys as BrandListFragment. onCreateView reads them without a null
     * check, so the fragment must come from here.
     */
    public static ModelListFragment newInstance(String productPrice, String productSplPrice,
                                                String SHIPPING_PRICE, String COD_CHARGES,
                                                String PREPAID_OFF_PRICES) {
        ModelListFragment fragment = new ModelListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("productPrice",productPrice);
        bundle.putString("productSplPrice",productSplPrice);
        bundle.putString("SHIPPING_PRICE",SHIPPING_PRICE);
        bundle.putString("COD_CHARGES",COD_CHARGES);
        bundle.putString("PREPAID_OFF_PRICES",PREPAID_OFF_PRICES);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These values are not stored in the arguments, so a fragment the system rebuilds with its
     * no-argument constructor starts with position 0 and a null brandName. position must be a
     * valid index into brandList, or get throws IndexOutOfBoundsException.
     */
    public void setSelection(int position, String brandName){
        this.position =position;
        this.brandName = brandName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated
        int height = display.getHeight();
        View rootView = inflater.inflate(R.layout.modelistlayout, container, false);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.model_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives a single brand entry, brandList.get(position), rather than the
        // whole list.
        MobileListAdapter myAdapter = new MobileListAdapter(getActivity(), PhoneSDKMainActivity.brandList.get(position), height, width,getArguments().getString("productPrice"),getArguments().getString("productSplPrice"),
                getArguments().getString("SHIPPING_PRICE"),getArguments().getString("COD_CHARGES"), getArguments().getString("PREPAID_OFF_PRICES"));
        recyclerView.setAdapter(myAdapter);
        return rootView;
    }


}
