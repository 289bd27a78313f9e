/*
 * Reads its cart id and total from the arguments set by newInstance, builds the summary in
 * onCreateView, and passes the clicks of both buttons to the host activity, which must implement
 * the listener interface. The product count comes from the shared ItemRegistry list, not from the
 * arguments, so it reflects the cart at the moment the view is built.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnoza.stylebaby.cache.ItemRegistry;

/**
 * The order summary of the local cart: the delivery address saved in the preferences, the
 * number of products and the total, with the choice of payment. The host changes the address
 * or places the order.
 */
public class CheckOutFragment extends Fragment {

    /**
     * The two payment values that startOrder can receive.
     */
    public static final String CASH_ON_DELIVERY = "cashondelivery";
    public static final String PREPAID = "prepaid";

    private String cartId;
    private String total;
    private OnCheckOutFragmentInteractionListener listener;

    public interface OnCheckOutFragmentInteractionListener {
        void showAddressFragment();

        void startOrder(String paymentMethod);
    }

    /**
     * The values go into the fragment's arguments Bundle, so they are back after the fragment is
     * recreated.
     */
    public static Fragment newInstance(String cartId, String total) {
        CheckOutFragment fragment = new CheckOutFragment();
        Bundle args = new Bundle();
        args.putString("CART_ID", cartId);
        args.putString("TOTAL", total);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cartId = getArguments().getString("CART_ID");
            total = getArguments().getString("TOTAL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_checkout_fragment, container, false);
        // Each missing field reads as an empty string, so an unsaved address still shows its
        // separators and labels.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((TextView) view.findViewById(R.id.checkout_address_txt)).setText(prefs.getString("userName", "") + " "
                + prefs.getString("lastName", "") + "\n" + prefs.getString("street", "") + ",\n"
                + prefs.getString("city", "") + ", " + prefs.getString("state", "") + " - "
                + prefs.getString("pincode", "") + "\nPh : +91-" + prefs.getString("telephone", "") + "\n"
                + prefs.getString("userEmailID", ""));
        ((TextView) view.findViewById(R.id.checkout_total_txt)).setText("Products: " + ItemRegistry.items.size()
                + "\nTotal: \u20B9 " + total);
        // The host decides how the address screen is shown.
        view.findViewById(R.id.checkout_change_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showAddressFragment();
            }
        });
        // Final so that the click listener below can read the checked button at the moment the
        // order is placed.
        final RadioGroup paymentGroup = (RadioGroup) view.findViewById(R.id.checkout_payment_group);
        view.findViewById(R.id.checkout_place_order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked id other than the prepaid button, including none (-1), means cash on
                // delivery.
                listener.startOrder(paymentGroup.getCheckedRadioButtonId() == R.id.checkout_prepaid
                        ? PREPAID : CASH_ON_DELIVERY);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface fails at once on attach, instead of at the
        // first click.
        if (context instanceof OnCheckOutFragmentInteractionListener) {
            listener = (OnCheckOutFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCheckOutFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no activity after it leaves.
        listener = null;
    }
}
