/*
 * Adds the pricing strings shippingPrice, codCharges and prepaidOffPrices to Product, plus
 * optional mask, cover and overlay image URLs with an overlay flag. Values are set only through
 * the two constructors and read through getters, and nothing here changes them afterwards.
 */
package com.alnoza.stylebaby.model;

public class BaseItem extends Product {

    /**
     * Prices are kept as the strings given, with no parsing or checking here.
     */
    private String shippingPrice;
    private String codCharges;
    private String prepaidOffPrices;
    private String maskUrl;
    private String coverUrl;
    private String overlayUrl;
    private boolean hasOverlay;

    /**
     * Short form: maskUrl, coverUrl and overlayUrl stay null and hasOverlay stays false.
     */
    public BaseItem(String id, String name, String description, String itemType, String imageUrl, Long price, String size, boolean imageDisplay, boolean addToMenu, String shippingPrice, String codCharges, String prepaidOffPrices) {
        super(id, name, description, itemType, imageUrl, price, size, imageDisplay, addToMenu);
        this.shippingPrice = shippingPrice;
        this.codCharges = codCharges;
        this.prepaidOffPrices = prepaidOffPrices;
    }

    /**
     * Full form for items that carry mask, cover and overlay images. The three price arguments
     * come after the image arguments here, while in the short form they come right after
     * addToMenu.
     */
    public BaseItem(String id, String name, String description, String itemType, String imageUrl, Long price, String size, boolean imageDisplay, boolean addToMenu, String maskUrl, String coverUrl, String overlayUrl, boolean hasOverlay, String shippingPrice, String codCharges, String prepaidOffPrices) {
        super(id, name, description, itemType, imageUrl, price, size, imageDisplay, addToMenu);
        this.maskUrl = maskUrl;
        this.coverUrl = coverUrl;
        this.overlayUrl = overlayUrl;
        this.hasOverlay = hasOverlay;
        this.shippingPrice = shippingPrice;
        this.codCharges = codCharges;
        this.prepaidOffPrices = prepaidOffPrices;
    }

    public String getShippingPrice(){return shippingPrice;}

    public String getCodCharges() {
        return codCharges;
    }

    public String getPrepaidOffPrices() {
        return prepaidOffPrices;
    }

    public String getMaskUrl() { return maskUrl; }

    public String getCoverUrl() { return coverUrl; }

    public String getOverlayUrl() {return overlayUrl;}

    public boolean hasOverlay() {return hasOverlay;}
}
