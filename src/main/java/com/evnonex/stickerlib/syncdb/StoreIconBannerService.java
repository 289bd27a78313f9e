/*
 * Downloads the banner and icon of each category carried in a master document extra and stores
 * each one as an image row. Intents are handled one at a time on the IntentService worker thread.
 * The DAO is opened lazily on the first matching intent, reused by later ones and closed in
 * onDestroy.
 */
package com.evnonex.stickerlib.syncdb;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.network.ImageDownloader;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

// Stores the banner and icon images of the categories in MasterJson in the sqlite db as byte[]
public class StoreIconBannerService extends IntentService{
	private StickerDao database;
	public StoreIconBannerService() {
		super("ImagesService");
	}

	/**
	 * Blocks on get() until the download task returns, so images are fetched and inserted one
	 * after another. A null result stores nothing, and any exception from the download is printed
	 * and skips only that image.
	 */
	private synchronized void saveImage(int type, String url, int cat_id) {
			byte[] imageBytes;
				try {
					imageBytes = new ImageDownloader().execute(url).get();
					if (imageBytes != null) {
						ImageModel imageModel = new ImageModel();
						imageModel.setImageBytes(imageBytes);
						imageModel.setType(type);
						imageModel.setUrl(url);
						imageModel.setCat_id(cat_id);
						Log.i("image inserted :", database.insertImage(imageModel)+"");
					}
				} catch (Exception e) {
					e.printStackTrace();
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(database != null){
			database.close();
		}
		Log.i("service", "destroyed");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without this extra are ignored and do not open the DAO.
		if (intent.hasExtra("listCategory")) {
			if (database == null) {
				database = new StickerDao(getApplicationContext());
				database.open();
			}
			MasterJson masterJson = (MasterJson) intent
					.getSerializableExtra("listCategory");
			if (masterJson != null) {
				MasterCategory[] categories = masterJson.getCategories();
				if (categories != null && categories.length > 0) {
					for (int i = 0; i < categories.length; i++) {

						// image type 1 is the banner, 2 the icon
						saveImage(1, categories[i].getBanner_Image(), categories[i].getCat_Id());
						saveImage(2, categories[i].getIcon_Image(), categories[i].getCat_Id());
					}

				}
			}
		}
	
	}
}
