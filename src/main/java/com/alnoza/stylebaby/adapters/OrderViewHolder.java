/*
 * Holds the widgets of one order row, looked up once when the row is inflated so that binding can
 * set texts without repeated lookups.
 */
package com.alnoza.stylebaby.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoza.stylebaby.R;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout priceLayout;
    public LinearLayout mainLayout;
    public TextView orderPrice,orderNumber,orderDate,orderStatus;
    public Button viewButton;

    /**
     * Each lookup is cast to a fixed widget type, so the myorder_item layout must use these ids
     * with matching view classes, or construction throws ClassCastException.
     */
    public OrderViewHolder(View itemView) {
        super(itemView);
        mainLayout = (LinearLayout)itemView.findViewById(R.id.main_layout_mo);
        priceLayout =(RelativeLayout) itemView.findViewById(R.id.product_price_layout_mo);
        orderPrice = (TextView) itemView.findViewById(R.id.order_price_mo);
        orderNumber = (TextView)itemView.findViewById(R.id.order_no_txt_mo);
        orderDate = (TextView)itemView.findViewById(R.id.order_date_mo);
        orderStatus = (TextView)itemView.findViewById(R.id.order_status_mo);
        viewButton = (Button)itemView.findViewById(R.id.order_view_btn);
    }
}
