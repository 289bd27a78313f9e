package com.alnoza.stylebaby.model;

public class BaseItem extends Product {

    private String code;
    private String imageUrl;
    private String thumbnailUrl;
    private String title;
    private String subtitle;
    private String price;
    private boolean available;

    /**
     * Short form: title, subtitle and price stay null and available stays false.
     */
    public BaseItem(String i, String c, String t, String s, String b, Long q, String u, boolean isf, boolean is, String cd, String iu, String tu) {
        super(i, c, t, s, b, q, u, isf, is);
        code = cd;
        imageUrl = iu;
        thumbnailUrl = tu;
    }

    /**
     * Full form. The first nine arguments go to Product in the same order as in the short
     * constructor.
     */
    public BaseItem(String i, String c, String t, String s, String b, Long q, String u, boolean isf, boolean is, String tl, String sl, String pr, boolean a, String cd, String iu, String tu) {
        super(i, c, t, s, b, q, u, isf, is);
        title = tl;
        subtitle = sl;
        price = pr;
        available = a;
        code = cd;
        imageUrl = iu;
        thumbnailUrl = tu;
    }

    public String getCode(){return code;}

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public String getPrice() {return price;}

    public boolean isAvailable() {return available;}
}
