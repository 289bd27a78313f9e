/*
 * Plain holder for an order's id, date, total and status, all kept as strings. OrderDetails
 * extends it with line items and extra fields, and the order list adapter reads these getters to
 * fill each row. Equality and hashing cover all four fields.
 */
package com.alnoza.stylebaby.adapters;

public class Order {
    String orderId,date,total,status;

    public Order(String orderId, String date, String total, String status) {
        this.orderId = orderId;
        this.date = date;
        this.total = total;
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Order)) return false;

        Order order = (Order) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a
        // non-null.
        if (orderId != null ? !orderId.equals(order.orderId) : order.orderId != null) return false;
        if (date != null ? !date.equals(order.date) : order.date != null) return false;
        if (total != null ? !total.equals(order.total) : order.total != null) return false;
        return status != null ? status.equals(order.status) : order.status == null;

    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with multiplier 31, counting a null as 0, so orders that
        // are equal above also hash alike.
        int result = orderId != null ? orderId.hashCode() : 0;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (total != null ? total.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }
}
