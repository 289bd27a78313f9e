package com.alnoza.stylebaby.adapters;

import java.util.List;

public class OrderDetails extends Order {
    List<DesignItem> items;
    String shippingAddress,billingAddress,phone,email,createdAt,shippingMethod,paymentNote;

    public OrderDetails(String orderId, String date, String total, String status, List<DesignItem> items,
                        String shippingAddress, String billingAddress, String phone, String email,
                        String createdAt, String shippingMethod, String paymentNote) {
        super(orderId, date, total, status);
        this.items = items;
        this.shippingAddress = shippingAddress;
        this.billingAddress = billingAddress;
        this.phone = phone;
        this.email = email;
        this.createdAt = createdAt;
        this.shippingMethod = shippingMethod;
        this.paymentNote = paymentNote;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public String getPaymentNote() {
        return paymentNote;
    }

    public List<DesignItem> getItems() {
        return items;
    }
}
