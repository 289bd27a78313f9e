/*
 * Carries one designed cart product between the database and the screens: its stored columns are
 * fixed at construction and read through getters, and only the upload status, the remote image URL
 * and the upload progress can change afterwards, as an upload moves forward. Prices, quantity and
 * stock are kept as text exactly as passed in; nothing here parses or checks them.
 */
package com.alnoza.stylebaby.database;

import org.json.JSONObject;

/**
 * One row of PRODUCT_TABLE: a designed product in the local cart. uploadProgress is not stored;
 * it is the percentage shown while the design is uploaded.
 */
public class CartItem {

    /**
     * The local row id; it is 0 when the item was built with the constructor that takes no id.
     */
    private long productId;
    private String name;
    private String type;
    private String qty;
    private int imageCount;
    private JSONObject options;
    private int preImageCount;
    private String addStatus;
    private String uploadStatus;
    private String createDate;
    private String localImagePath;
    private String price;
    private String specialPrice;
    private String details;
    private String serverProductId;
    private String remoteImageUrl;
    private String maskUrl;
    private String coverUrl;
    private String modelName;
    private String overlayImage;
    private boolean overlayStates;
    private String discountPrice;
    private String shippingPrice;
    private String codCharges;
    private String prepaidOffPrices;
    private String totalOffPrices;
    private String groupId;
    private String stockQty;
    private String holdForOrder;
    /**
     * Not set by either constructor, so it starts at 0 until setUploadProgress is called.
     */
    private int uploadProgress;

    /**
     * For items that have no row id yet: it forwards every argument in the same order, with 0 as
     * the id.
     */
    public CartItem(String name, String type, String qty, int imageCount, JSONObject options,
                    int preImageCount, String addStatus, String uploadStatus, String createDate,
                    String localImagePath, String price, String specialPrice, String details,
                    String serverProductId, String remoteImageUrl, String maskUrl, String coverUrl,
                    String modelName, String overlayImage, boolean overlayStates, String discountPrice,
                    String shippingPrice, String codCharges, String prepaidOffPrices, String totalOffPrices,
                    String groupId, String stockQty, String holdForOrder) {
        this(0, name, type, qty, imageCount, options, preImageCount, addStatus, uploadStatus, createDate,
                localImagePath, price, specialPrice, details, serverProductId, remoteImageUrl, maskUrl,
                coverUrl, modelName, overlayImage, overlayStates, discountPrice, shippingPrice, codCharges,
                prepaidOffPrices, totalOffPrices, groupId, stockQty, holdForOrder);
    }

    /**
     * Arguments are stored by position, and most are Strings, so swapping two of them still
     * compiles and only shows up as wrong data; callers must follow this order exactly.
     */
    public CartItem(long productId, String name, String type, String qty, int imageCount, JSONObject options,
                    int preImageCount, String addStatus, String uploadStatus, String createDate,
                    String localImagePath, String price, String specialPrice, String details,
                    String serverProductId, String remoteImageUrl, String maskUrl, String coverUrl,
                    String modelName, String overlayImage, boolean overlayStates, String discountPrice,
                    String shippingPrice, String codCharges, String prepaidOffPrices, String totalOffPrices,
                    String groupId, String stockQty, String holdForOrder) {
        this.productId = productId;
        this.name = name;
        this.type = type;
        this.qty = qty;
        this.imageCount = imageCount;
        // The JSONObject is kept by reference, so changes made through getOptions show up in this
        // item and in anyone else holding that object.
        this.options = options;
        this.preImageCount = preImageCount;
        this.addStatus = addStatus;
        this.uploadStatus = uploadStatus;
        this.createDate = createDate;
        this.localImagePath = localImagePath;
        this.price = price;
        this.specialPrice = specialPrice;
        this.details = details;
        this.serverProductId = serverProductId;
        this.remoteImageUrl = remoteImageUrl;
        this.maskUrl = maskUrl;
        this.coverUrl = coverUrl;
        this.modelName = modelName;
        this.overlayImage = overlayImage;
        this.overlayStates = overlayStates;
        this.discountPrice = discountPrice;
        this.shippingPrice = shippingPrice;
        this.codCharges = codCharges;
        this.prepaidOffPrices = prepaidOffPrices;
        this.totalOffPrices = totalOffPrices;
        this.groupId = groupId;
        this.stockQty = stockQty;
        this.holdForOrder = holdForOrder;
    }

    public long getProductId() { return productId; }
    /**
     * The getter names differ from the fields here: getProductName reads name and getProductType
     * reads type.
     */
    public String getProductName() { return name; }
    public String getProductType() { return type; }
    public String getQty() { return qty; }
    public int getImageCount() { return imageCount; }
    public JSONObject getOptions() { return options; }
    public int getPreImageCount() { return preImageCount; }
    public String getAddStatus() { return addStatus; }
    public String getUploadStatus() { return uploadStatus; }
    public String getCreateDate() { return createDate; }
    public String getLocalImagePath() { return localImagePath; }
    public String getPrice() { return price; }
    public String getSpecialPrice() { return specialPrice; }
    public String getDetails() { return details; }
    public String getServerProductId() { return serverProductId; }
    public String getRemoteImageUrl() { return remoteImageUrl; }
    public String getMaskUrl() { return maskUrl; }
    public String getCoverUrl() { return coverUrl; }
    public String getModelName() { return modelName; }
    public String getOverlayImage() { return overlayImage; }
    public boolean getOverlayStates() { return overlayStates; }
    public String getDiscountPrice() { return discountPrice; }
    public String getShippingPrice() { return shippingPrice; }
    public String getCodCharges() { return codCharges; }
    public String getPrepaidOffPrices() { return prepaidOffPrices; }
    public String getTotalOffPrices() { return totalOffPrices; }
    public String getGroupId() { return groupId; }
    public String getStockQty() { return stockQty; }
    public String getHoldForOrder() { return holdForOrder; }
    public int getUploadProgress() { return uploadProgress; }

    /**
     * These three setters are the only ways to change an item after construction; every other
     * field keeps its constructor value.
     */
    public void setUploadStatus(String uploadStatus) { this.uploadStatus = uploadStatus; }
    public void setRemoteImageUrl(String remoteImageUrl) { this.remoteImageUrl = remoteImageUrl; }
    /**
     * Any int is stored as given, with no clamping to a range.
     */
    public void setUploadProgress(int uploadProgress) { this.uploadProgress = uploadProgress; }
}
