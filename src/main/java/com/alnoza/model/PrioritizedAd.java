package com.alnoza.model;

import java.util.List;

import com.alnoza.stylebaby.model.BaseItem;

/** Ad entry that is ordered by its priority.
 */
public class PrioritizedAd implements Comparable{

	String name;
	boolean enabled;
	int priority;
	String productType,image;
	Long price;
	boolean featured;
	List<BaseItem> subItems;

	/** Prioritized content ad constructor 
	 * @param priority sort priority of this ad
	 */
	public PrioritizedAd(String name, boolean enabled, String productType, String image, Long price, boolean featured, List<BaseItem> subItems, int priority) { 
		// Values are stored as given; subItems is kept by reference.
		this.name = name; this.enabled = enabled; 
		this.productType = productType; this.image = image;
		this.price = price; this.featured = featured;
		this.subItems = subItems;
		this.priority = priority;
		}

	public List<BaseItem> getSubItems() {
		return subItems;
	}
	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	/** sorting by priority
	 */
	public int compareTo(Object other) {
		// Sorts by ascending priority, so 1 comes before 5. The cast means comparing with a
		// non-PrioritizedAd throws ClassCastException.
		return this.priority - ((PrioritizedAd)other).priority;
	}
	public String getProductType() {
		return productType;
	}
	public String getImage() {
		return image;
	}

}
