/*
 * Lists PhoneSDKMainActivity.productList vertically through MenuAdapter and passes the tapped
 * entry's name up to the host activity. The fragment registers itself as the adapter's
 * OnMenuSelectedListener, and onMenuSelected forwards to the host. onAttach requires the host to
 * implement OnSdkLaunchInteractionListener, and onDetach drops the reference. The two string
 * arguments are read into paramOne and paramTwo during onCreate.
 */
package com.alnoza.sdkphonecasemaker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.adapter2.MenuAdapter;
import com.alnoza.model.PrioritizedAd;

public class SDKLaunchFragment extends Fragment implements MenuAdapter.OnMenuSelectedListener {

    private String paramOne;
    private String paramTwo;

    /**
     * Set in onAttach and nulled in onDetach, so onMenuSelected can report only while the fragment
     * is attached.
     */
    private OnSdkLaunchInteractionListener laucnchFragListner;
    RecyclerView recyclerView;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SDKLaunchFragment.
     */
    public static SDKLaunchFragment newInstance(String param1, String param2) {
        SDKLaunchFragment fragment = new SDKLaunchFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMenuSelected(int menuIntPosition, String productType) {
        // menuIntPosition indexes the same static list given to MenuAdapter in onCreateView, so
        // the two agree only while productList is not changed under the adapter. An index outside
        // the list throws IndexOutOfBoundsException.
        PrioritizedAd selectedAd = PhoneSDKMainActivity.productList.get(menuIntPosition);
        // The choice is reported only when the entry at that index has the same productType.
        // getProductType() must not return null here.
        if(selectedAd != null && selectedAd.getProductType().equals(productType))
            laucnchFragListner.onBrandChosen(selectedAd.getName());
    }

    /**
     * The interface is package-private, so the host activity must be in this package to implement
     * it.
     */
    interface OnSdkLaunchInteractionListener {
        void onBrandChosen(String selectedBrand);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked on attach rather than at the first tap, so a host without the interface fails as
        // soon as it attaches the fragment.
        if (context instanceof OnSdkLaunchInteractionListener) {
            laucnchFragListner = (OnSdkLaunchInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSDKLaunchInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with its constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // widthPixels and heightPixels give the display size in pixels; height precedes width in
        // the adapter call.
        display.getMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        View rootView = inflater.inflate(R.layout.sdk_fragment_launch, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.sdk_launch_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        MenuAdapter myAdapter = new MenuAdapter(getActivity(), PhoneSDKMainActivity.productList, height, width, this);
        recyclerView.setAdapter(myAdapter);


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        laucnchFragListner = null;
    }
}
