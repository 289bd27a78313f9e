package com.alnoza.stylebaby.model;

public class RankedItem extends BaseItem implements Comparable {

    String label;
    int rank;

    /**
     * Title, subtitle, price and availability go to the full BaseItem constructor. Only label and
     * rank are kept here.
     */
    public RankedItem(String id, String name, String type, String sku, String brand, Long quantity, String unit, boolean inStock, boolean featured, String title, String sub_title, String price, boolean available, String code, String image_url, String thumbnail, String label, int rank) {
        super(id, name, type, sku, brand, quantity, unit, inStock, featured, title, sub_title, price, available, code, image_url, thumbnail);
        this.label = label;
        this.rank = rank;
    }

    /**
     * Orders by ascending rank. Anything that is not a RankedItem throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        RankedItem a = (RankedItem) another;
        return rank - a.rank;
    }

    public String getLabel() {
        return label;
    }
}
