package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * The store's meta/master.json: the version ("v_<categories version>_<ads build>"), the categories and the
 * promoted apps. Serializable so that it can travel to StoreIconBannerService in an Intent extra.
 */
public class MasterJson implements Serializable {
	private String version;
	private int category_count;
	private String type;
	private MasterCategory[] categories;
	private Ads_Model[] ads = new Ads_Model[0];

	public String getVersion() {
		return version;
	}
	public int getCategory_count() {
		return category_count;
	}
	public String getType() {
		return type;
	}
	public MasterCategory[] getCategories() {
		return categories;
	}
	public Ads_Model[] getAds() {
		return ads;
	}
}
