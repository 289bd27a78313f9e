/*
 * Shows the static PhoneSDKMainActivity.brandList as a two-column grid through CaseListAdapter.
 * The five price strings travel from newInstance to onCreateView in the fragment's arguments
 * bundle, which the framework keeps when it recreates the fragment. onCreateView hands them to the
 * adapter unchanged, together with the screen size.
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

import com.alnoza.adapter2.CaseListAdapter;

public class BrandListFragment extends Fragment {

    GridLayoutManager layoutManager;

    /**
     * Create the fragment through this method, not the constructor. onCreateView reads
     * getArguments() without a null check, so a fragment built any other way fails there.
     */
    public static BrandListFragment newInstance(String productPrice, String productSplPrice,
                                                String SHIPPING_PRICE, String COD_CHARGES,
                                                String PREPAID_OFF_PRICES) {
        BrandListFragment fragment = new BrandListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("productPrice",productPrice);
        bundle.putString("productSplPrice",productSplPrice);
        bundle.putString("SHIPPING_PRICE",SHIPPING_PRICE);
        bundle.putString("COD_CHARGES",COD_CHARGES);
        bundle.putString("PREPAID_OFF_PRICES",PREPAID_OFF_PRICES);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Raw display size in pixels; the adapter call below takes height before width.
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();
        View rootView = inflater.inflate(R.layout.mobilelistlayout, container, false);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // setHasFixedSize tells RecyclerView that item changes don't alter its own size, so it can
        // skip a full relayout on adapter updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        CaseListAdapter myAdapter = new CaseListAdapter(getActivity(), PhoneSDKMainActivity.brandList, height, width,getArguments().getString("productPrice"),getArguments().getString("productSplPrice"),
                getArguments().getString("SHIPPING_PRICE"),getArguments().getString("COD_CHARGES"), getArguments().getString("PREPAID_OFF_PRICES"));
        recyclerView.setAdapter(myAdapter);
        return rootView;
    }

}
