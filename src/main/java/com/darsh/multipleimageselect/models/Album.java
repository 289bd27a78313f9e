package com.darsh.multipleimageselect.models;

/**
 * One image folder of the media store: its bucket name and the path of its newest image, which
 * the album grid shows as the cover.
 */
public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
