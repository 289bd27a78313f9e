/*
 * A holder of one promoted app's fields, with a getter and a setter for each. It is Serializable
 * so an array of them can travel inside MasterJson in an Intent extra.
 */
package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * One promoted app of master.json ("ads"), also a row of the ads table.
 */
public class Ads_Model implements Serializable {
	private String name;
	private String description;
	private String destination_url;
	private String package_id;
	/**
	 * An int, so an entry that never sets it reads as 0, while the String fields read as null.
	 */
	private int priority;
	private String icon_url;
	private String banner_url;

	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getDestination_url() {
		return destination_url;
	}
	public String getPackage_id() {
		return package_id;
	}
	public int getPriority() {
		return priority;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getBanner_url() {
		return banner_url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDestination_url(String destination_url) {
		this.destination_url = destination_url;
	}
	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}
}
