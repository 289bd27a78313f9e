/*
 * Writes a parsed master document into the local database on a background thread: it opens the
 * DAO, inserts the summary info row, then each category and each ad, closes the DAO and reports
 * true.
 */
package com.evnonex.stickerlib.syncdb;

import android.content.Context;
import android.os.AsyncTask;

import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

public class MasterJsonSaveTask extends AsyncTask<MasterJson, Void, Boolean> {
	private Context context;

	public MasterJsonSaveTask(Context context) {
		this.context = context;
	}

	protected Boolean saveMasterJson(MasterJson... masterJson) {
		// Only the first argument is saved, and any further documents passed to execute are
		// ignored.
		MasterJson json = masterJson[0];
		StickerDao database = new StickerDao(this.context);
		database.open();
		database.insertInfoSticker(json.getCategory_count(), json.getType(),
				json.getVersion());
		MasterCategory[] categories;
		categories = json.getCategories();
		// A null or empty category array just skips the category inserts, and the info row is
		// still written.
		if (categories != null && categories.length > 0) {
			for (int i = 0; i < categories.length; i++) {
				database.insertCategory(categories[i]);
			}
		}
		Ads_Model[] adsArray;
		adsArray = json.getAds();
		for (Ads_Model ad : adsArray) {
			database.insertAd(ad);
		}
		database.close();
		return true;
	}

	@Override
	protected Boolean doInBackground(MasterJson... jsons) {
		return saveMasterJson(jsons);
	}

}
