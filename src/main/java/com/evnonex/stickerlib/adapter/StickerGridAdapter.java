/*
 * getView reuses the convertView the grid hands back and inflates sticker_grid_item only when
 * there is none. For each item it picks one image source: stored bytes decoded in place, otherwise
 * a url loaded through Picasso with the placeholder and error drawables.
 */
package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.model.StickerItem;
import com.squareup.picasso.Picasso;

/**
 * The sticker grid of MainStickerActivity. Stored stickers show their bytes, stickers from the store their url.
 */
public class StickerGridAdapter extends BaseAdapter {
	private StickerItem[] items;
	private Context context;

	public StickerGridAdapter(StickerItem[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public StickerItem getItem(int position) {
		// There is no bounds check, so position must be below getCount(), which is zero when the
		// array is null.
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.sticker_grid_item, parent, false);
		ImageView image = (ImageView) convertView.findViewById(R.id.stickerItemImage);
		StickerItem item = items[position];
		if (item.getImageBytes() != null) {
			image.setImageBitmap(BitmapFactory.decodeByteArray(item.getImageBytes(), 0, item.getImageBytes().length));
		} else {
			// The thumbnail url is preferred; when it is null the full-size item url is loaded
			// instead.
			String url = item.getThumbnail_url() != null ? item.getThumbnail_url() : item.getActualitem_url();
			Picasso.with(context).load(url).placeholder(R.drawable.place_holder).error(R.drawable.error).into(image);
		}
		return convertView;
	}
}
