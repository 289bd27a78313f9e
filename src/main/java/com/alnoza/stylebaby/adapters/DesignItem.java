package com.alnoza.stylebaby.adapters;

/**
 * One product line of an order: shown by EditorItemAdapter in the order detail list.
 */
public class DesignItem {
    String productId, name, price, quantity, imageUrl;

    public DesignItem(String productId, String name, String price, String quantity, String imageUrl) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
