package com.alnoza.stylebaby.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.stylebaby.R;
import com.alnoza.stylebaby.support.AppUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

    public interface OrderClickListener {
        void onOrderClicked(int column);
    }

    private List<OrderDetails> orders;
    com.c.a.b.d_2 imageLoader;
    com.c.a.b.c_2 displayOptions;
    OrderClickListener listener;
    private Context context;
    int spanCount,viewMode;

    public OrderAdapter( Context context, Fragment fragment, List<OrderDetails> orders, int spanCount, int viewMode) {
        this.orders = orders;
        this.context = context;
        this.listener = (OrderClickListener) fragment;
        this.viewMode = viewMode;
        this.spanCount =  spanCount;

        imageLoader = com.c.a.b.d_2.a();
        imageLoader.a(com.c.a.b.e_2.a(context));

        displayOptions = new com.c.a.b.c_2.a_2()
                .b(true)
                .a(true)
                .a(R.drawable.ic_stub)
                .b(R.drawable.ic_stub)
                .c(R.drawable.ic_stub)
                .a();
    }

    public OrderViewHolder inflateViewHolder(ViewGroup viewGroup,int position){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myorder_item, viewGroup, false);

        return new OrderViewHolder(v);
    }

    public void bindOrder(OrderViewHolder viewHolder, int position){
        final int adapterPosition = viewHolder.getAdapterPosition();
        OrderDetails order = orders.get(adapterPosition);

        viewHolder.orderPrice.setText("Total: "+order.getTotal());
        viewHolder.orderNumber.setText("Order # "+order.getOrderId());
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
        return (orders != null) ? orders.size() : 0;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder viewHolder, int position) {
        bindOrder(viewHolder,position);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return inflateViewHolder(viewGroup,position);
    }
}
