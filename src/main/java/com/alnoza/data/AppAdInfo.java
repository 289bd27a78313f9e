package com.alnoza.data;

/**
 * One entry of the cross-promotion list (adList): childName, childPackage, childIcon, childImage,
 * childUrl, cStatus and extra1 to extra3, in that order.
 */
public class AppAdInfo {

	String name, packageName, iconUrl, imageUrl, url, status, extra1, extra2, extra3;

	public AppAdInfo(String name, String packageName, String iconUrl, String imageUrl, String url,
			String status, String extra1, String extra2, String extra3) {
		this.name = name;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.imageUrl = imageUrl;
		this.url = url;
		this.status = status;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
	}

	/** The childName: the promoted app's name. */
	public String getName() {
		return name;
	}

	/** The childImage banner shown in the strip. */
	public String getImageUrl() {
		return imageUrl;
	}
}
