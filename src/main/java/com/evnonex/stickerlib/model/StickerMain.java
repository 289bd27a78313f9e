package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * The store's meta/<cat_id>.json: the stickers of one category. Serializable so that it can travel to
 * StoreStickersService in an Intent extra.
 */
public class StickerMain implements Serializable {
	private int cat_id;
	private StickerItem[] items;

	public int getCat_id() {
		return cat_id;
	}
	public StickerItem[] getItems() {
		return items;
	}
}
