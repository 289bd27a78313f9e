/*
 * Describes a single sticker with its name, id, several image URLs, optional raw image bytes and
 * two free-form extra strings, all read and written through plain getters and setters.
 */
package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * Must stay Serializable because the sticker service reads items out of a Serializable intent
 * extra; every field is a primitive, String or byte array, so default serialization covers the
 * whole object.
 */
public class StickerItem implements Serializable{
	private String item_name;
	private String thumbnail_url;
	private int item_id;
	/**
	 * The sticker service downloads and stores this URL, not the thumbnail or HD one.
	 */
	private String actualitem_url;
	private String hditem_url;
	private byte[] imageBytes;
	private String extra1;
	private String extra2;
	
	public String getActualitem_url() {
		return actualitem_url;
	}
	public String getExtra1() {
		return extra1;
	}
	public String getExtra2() {
		return extra2;
	}
	public String getHditem_url() {
		return hditem_url;
	}
	public byte[] getImageBytes() {
		return imageBytes;
	}
	
	public int getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}
	public String getThumbnail_url() {
		return thumbnail_url;
	}
	public void setActualitem_url(String actualitem_url) {
		this.actualitem_url = actualitem_url;
	}
	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	public void setHditem_url(String hditem_url) {
		this.hditem_url = hditem_url;
	}
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
	
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}
}
