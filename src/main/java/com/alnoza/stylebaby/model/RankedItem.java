/*
 * Adds a rank and a background image URL to BaseItem so that items can be sorted by rank.
 */
package com.alnoza.stylebaby.model;

public class RankedItem extends BaseItem implements Comparable {

    String backgroundImageUrl;
    int rank;

    /**
     * Mask, cover, overlay and hasOverlay go to the full BaseItem constructor. Only
     * backgroundImageUrl and rank are kept here.
     */
    public RankedItem(String id, String name, String description, String itemType, String imageUrl, Long price, String size, boolean imageDisplay, boolean addToMenu, String maskUrl, String coverUrl, String overlayUrl, boolean hasOverlay, String shippingPrice, String codCharges, String prepaidOffPrices, String backgroundImageUrl, int rank) {
        super(id, name, description, itemType, imageUrl, price, size, imageDisplay, addToMenu, maskUrl, coverUrl, overlayUrl, hasOverlay, shippingPrice, codCharges, prepaidOffPrices);
        this.backgroundImageUrl = backgroundImageUrl;
        this.rank = rank;
    }

    /**
     * Sorts by ascending rank: rank 1 comes before rank 3, since 1 - 3 = -2. The cast throws
     * ClassCastException if the other object is not a RankedItem.
     */
    @Override
    public int compareTo(Object another) {
        RankedItem other = (RankedItem) another;
        return rank - other.rank;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
}
