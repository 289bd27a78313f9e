/*
 * Downloads the full-size image of each sticker in a StickerMain extra and stores it under that
 * sticker set's category id with type 3. The work runs one intent at a time on the IntentService
 * worker thread, which shares one lazily opened DAO across intents until onDestroy closes it.
 */
package com.evnonex.stickerlib.syncdb;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.network.ImageDownloader;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;

public class StoreStickersService extends IntentService {

	private StickerDao database;

	public StoreStickersService() {
		super("StoreStickersService");
	}

	private synchronized void saveImage(int type, String url, int cat_id) {
		// skip images that are already stored
		if (database.getImageBytes(url) == null) {
			byte[] imageBytes;
			try {
				// get() waits for the download task, so each sticker is fetched and inserted
				// before the next URL is checked; an exception skips just this image.
				imageBytes = new ImageDownloader().execute(url).get();
				if (imageBytes != null) {
					ImageModel imageModel = new ImageModel();
					imageModel.setImageBytes(imageBytes);
					imageModel.setType(type);
					imageModel.setUrl(url);
					imageModel.setCat_id(cat_id);
					Log.i("image inserted :", database.insertImage(imageModel)
							+ "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (database != null) {
			database.close();
		}
		Log.i("serviceSticker", "destroyed");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any non-null intent opens the DAO, even one without a sticker_main extra.
		if (intent != null) {
			if (database == null) {
				database = new StickerDao(getApplicationContext());
				database.open();
			}
			StickerMain stickers = (StickerMain) intent
					.getSerializableExtra("sticker_main");
			if (stickers != null) {
				StickerItem[] items = stickers.getItems();
				if (items != null && items.length > 0) {
					for (StickerItem stickerItem : items) {
						// image type 3 is a sticker
						saveImage(3,
								stickerItem.getActualitem_url(),
								stickers.getCat_id());
					}

				}
			}
		}
	}
}
