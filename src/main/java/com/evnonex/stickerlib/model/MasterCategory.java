/*
 * A Serializable value object for one category. CategoryAdapter uses icon_Image both as the key
 * for stored icon bytes and as the download address. lock selects which of the unlock kinds
 * applies.
 */
package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * One sticker category of master.json. lock: 0 free, 1 rewarded video, 2 in-app purchase, 3 install a promoted app.
 */
public class MasterCategory implements Serializable {
	private String cat_Name;
	private int cat_Id;
	private int lock;
	/**
	 * This url is also the database key that CategoryAdapter passes to StickerDao.getImageBytes.
	 */
	private String icon_Image;
	private String banner_Image;
	private String inapp_product_id;
	private int count;
	private int lock_Status;

	public String getCat_Name() {
		return cat_Name;
	}
	public int getCat_Id() {
		return cat_Id;
	}
	public int getLock() {
		return lock;
	}
	public String getIcon_Image() {
		return icon_Image;
	}
	public String getBanner_Image() {
		return banner_Image;
	}
	public String getInapp_product_id() {
		return inapp_product_id;
	}
	public int getCount() {
		return count;
	}
	public void setCat_Name(String cat_Name) {
		this.cat_Name = cat_Name;
	}
	public void setCat_Id(int cat_Id) {
		this.cat_Id = cat_Id;
	}
	public void setLock(int lock) {
		this.lock = lock;
	}
	public void setIcon_Image(String icon_Image) {
		this.icon_Image = icon_Image;
	}
	public void setBanner_Image(String banner_Image) {
		this.banner_Image = banner_Image;
	}
	public void setLock_Status(int lock_Status) {
		this.lock_Status = lock_Status;
	}
}
