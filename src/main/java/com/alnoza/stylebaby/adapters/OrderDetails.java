/*
 * Full order record that adds line items, subtotal and grand total, coupon, discount, shipping
 * address and payment note to the base order fields.
 */
package com.alnoza.stylebaby.adapters;

import java.util.List;

/**
 * Equality and hashing are inherited, so two details objects with the same id, date, total and
 * status compare equal even when their items or address differ.
 */
public class OrderDetails extends Order {
    List<DesignItem> items;
    String subTotal,grandTotal,couponCode,couponDescription,discount,shippingAddress,paymentNote;

    public OrderDetails(String orderId, String date, String total, String status, List<DesignItem> items,
                        String subTotal, String grandTotal, String couponCode, String couponDescription,
                        String discount, String shippingAddress, String paymentNote) {
        super(orderId, date, total, status);
        this.items = items;
        this.subTotal = subTotal;
        this.grandTotal = grandTotal;
        this.couponCode = couponCode;
        this.couponDescription = couponDescription;
        this.discount = discount;
        this.shippingAddress = shippingAddress;
        this.paymentNote = paymentNote;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public String getPaymentNote() {
        return paymentNote;
    }

    public List<DesignItem> getItems() {
        return items;
    }
}
