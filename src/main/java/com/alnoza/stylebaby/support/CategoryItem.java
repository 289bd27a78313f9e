package com.alnoza.stylebaby.support;

/**
 * A header row of the order detail list: a title, its text and an icon drawable.
 */
public class CategoryItem {
    private String title, label;
    private int imageResId;

    public CategoryItem(String title, String label, int imageResId) {
        this.title = title;
        this.label = label;
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public int getImageResId() {
        return imageResId;
    }
}
