/*
 * Static store of cart items: register appends each item to the list and indexes it by product id
 * in the map.
 */
package com.alnoza.stylebaby.cache;

import com.alnoza.stylebaby.database.CartItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry {

    public static final List<CartItem> items = new ArrayList<>();
    public static final Map<Long, CartItem> itemsById = new HashMap<Long, CartItem>();

    public static void register(CartItem item) {
        items.add(item);
        // A repeated product id replaces the map entry, but the list keeps both items.
        itemsById.put(item.getProductId(), item);
    }
    public static String cartTotal;
}
