package com.alnoza.stylebaby.model;

/**
 * A catalogue product as read from a HOME_SCREEN item: productID, productTitle,
 * productDescription, itemType, imageUrl, price, size, isImageDisplay and isAddToMenu, in
 * that order. isAddToMenu only decides at parse time whether the item is kept.
 */
public class Product {

    private String id;
    private String name;
    private String description;
    private String itemType;
    private String image;
    private Long price;
    private String size;
    private boolean imageDisplay;

    public Product(String id, String name, String description, String itemType, String image, Long price, String size, boolean imageDisplay, boolean addToMenu) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.itemType = itemType;
        this.image = image;
        this.price = price;
        this.size = size;
        this.imageDisplay = imageDisplay;
    }

    /** The productID. */
    public String getId() { return id; }

    /** The productTitle. */
    public String getName() { return name; }

    public String getDescription() { return description; }

    /** The itemType, a ProductType name such as PHONE_CASE. */
    public String getItemType() { return itemType; }

    /** The imageUrl of the product photo. */
    public String getImage() { return image; }

    /** The price. */
    public Long getPrice() { return price; }

    public String getSize() { return size; }

    /** Whether the product photo is shown (isImageDisplay). */
    public boolean isImageDisplay() { return imageDisplay; }
}
