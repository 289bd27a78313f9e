/*
 * Holds one local cart row as a plain value object: the cart id, a JSON object of product ids,
 * their count, two status strings and the creation date, of which only the id and the product-id
 * object can be replaced after construction.
 */
package com.alnoza.stylebaby.database;

import org.json.JSONObject;

/**
 * One row of LOCAL_CART_TABLE: a cart and the ids of the products added to it
 * ({"productIds":[...]}).
 */
public class CartEntry {

    private long cartId;
    private JSONObject productIds;
    private int productCount;
    private String updatedStatus;
    private String syncStatus;
    private String createDate;

    /**
     * productCount is stored as given and is not worked out from productIds; setProductIds leaves
     * it unchanged, so callers keep the two in step.
     */
    public CartEntry(long cartId, JSONObject productIds, int productCount, String updatedStatus,
                     String syncStatus, String createDate) {
        this.cartId = cartId;
        this.productIds = productIds;
        this.productCount = productCount;
        this.updatedStatus = updatedStatus;
        this.syncStatus = syncStatus;
        this.createDate = createDate;
    }

    public long getCartId() { return cartId; }
    public void setCartId(long cartId) { this.cartId = cartId; }
    public JSONObject getProductIds() { return productIds; }
    public void setProductIds(JSONObject productIds) { this.productIds = productIds; }
    public int getProductCount() { return productCount; }
    public String getUpdatedStatus() { return updatedStatus; }
    public String getSyncStatus() { return syncStatus; }
    public String getCreateDate() { return createDate; }
}
