/*
 * Feeds a RecyclerView with one row per OrderDetails in the given list. onCreateViewHolder
 * inflates the myorder_item layout into an OrderViewHolder, and onBindViewHolder fills its price,
 * number, date and status texts. Tapping a row's view button reports that row's position to the
 * hosting fragment, which must implement OrderClickListener. The adapter holds the caller's list
 * by reference, so the caller changes that list and notifies the adapter itself.
 */
package com.alnoza.stylebaby.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.support.AppUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

    public interface OrderClickListener {
        void onOrderClicked(int position);
    }

    private List<OrderDetails> orders;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    OrderClickListener listener;
    private Context context;
    int screenHeight,screenWidth;

    public OrderAdapter( Context context, Fragment fragment, List<OrderDetails> orders, int screenHeight, int screenWidth) {
        this.orders = orders;
        this.context = context;
        // The fragment is cast straight to the listener, so a fragment that does not implement
        // OrderClickListener throws ClassCastException here.
        this.listener = (OrderClickListener) fragment;
        this.screenWidth = screenWidth;
        this.screenHeight =  screenHeight;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .build();
    }

    public OrderViewHolder inflateViewHolder(ViewGroup viewGroup,int viewType){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myorder_item, viewGroup, false);

        return new OrderViewHolder(v);
    }

    public void bindOrder(OrderViewHolder viewHolder, int position){
        // Takes the position from the holder and captures it as final, so the click handler below
        // reports the index this row was bound for.
        final int adapterPosition = viewHolder.getAdapterPosition();
        OrderDetails order = orders.get(adapterPosition);

        viewHolder.orderPrice.setText("Total: "+order.getTotal());
        viewHolder.orderNumber.setText("Order # "+order.getOrderId());
        // The raw date goes through AppUtils.reformatDate with two patterns. A null result is
        // shown as "-".
        String orderDate = AppUtils.reformatDate(order.getDate(),"dd/MM/yy","yyyy-MM-dd hh:mm:ss");
        viewHolder.orderDate.setText("Date: "+((orderDate == null) ? "-" : orderDate));
        viewHolder.orderStatus.setText("Status: "+order.getStatus());

        viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClicked(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (orders != null) ? orders.size() : 0;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder viewHolder, int position) {
        // Both RecyclerView callbacks only delegate to the public helpers above.
        bindOrder(viewHolder,position);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup,viewType);
    }
}
