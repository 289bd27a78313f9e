/*
 * Plain mutable record of one ad entry: a name, url, enabled flag, image and icon, each set and
 * read through its own accessor with no checks.
 */
package com.alnoza.model;

public class AdEntry{

	 String  name;
	 String url;
	 boolean enabled;
	 String image;
	 String icon;

	public void setUrl(String url){
		this.url  = url;
	}
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setIcon(String icon){
		this.icon = icon;
	}
	
	public String getIcon(){
		return this.icon;
	}
	public void setImage(String image){
		this.image = image;
	}
	public String getImage(){
		return this.image;
	}
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
}
