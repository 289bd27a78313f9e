/*
 * Plain mutable record of an ad section: a title, an image URL, a visibility flag and a list of
 * AdEntry items, stored by reference as given.
 */
package com.alnoza.model;

import java.util.List;

public class AdsSection {

	String title;
	String imageUrl;
	boolean visible;

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setItems(List<AdEntry> items){
		this.items = items;
	}
	
	List<AdEntry> items;
	public void setVisible(boolean visble){
		this.visible = visble;
	}
	
	public boolean isVisible(){
		return this.visible;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}
	public List<AdEntry> getItems(){
		return this.items;
	}
}
