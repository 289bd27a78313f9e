/*
 * Holds one downloaded image as raw bytes together with its source URL, a type code and the
 * category id it belongs to; the storage services fill it through setters and hand it to the
 * database insert.
 */
package com.evnonex.stickerlib.model;

public class ImageModel{
	private String url;
	private int type;
	private byte[] imageBytes;
	private int cat_id;
	
	
	public ImageModel() {
		
	}
	public ImageModel(int cat_id, String url, int type, byte[] imageBytes) {
		super();
		this.cat_id = cat_id;
		this.url = url;
		this.type = type;
		this.imageBytes = imageBytes;
	}
	public int getCat_id() {
		return cat_id;
	}
	public byte[] getImageBytes() {
		return imageBytes;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
