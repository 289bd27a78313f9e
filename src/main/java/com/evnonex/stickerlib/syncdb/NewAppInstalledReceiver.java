/*
 * Handles package install and removal broadcasts by reading the category id stored in preferences
 * under the affected package name. An install unlocks that category and shows a toast, a removal
 * deletes its add lock, and the finally block closes any DAO that was opened.
 */
package com.evnonex.stickerlib.syncdb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evnonex.stickerlib.database.StickerDao;
import com.evnonex.stickerlib.util.AppUtils;

public class NewAppInstalledReceiver extends BroadcastReceiver {
	private StickerDao database;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			if (intent.getAction().equals(	Intent.ACTION_PACKAGE_ADDED)) {

				// The data string has the form package:com.example.app, so splitting on the colon
				// and taking the last part yields com.example.app.
				String[] dataParts = intent.getDataString().split(":");
				String packageName = dataParts[dataParts.length - 1];
				int cat_id = AppUtils.getPreferenceInt(context, packageName);
				// A stored value of 0 is treated as no category tied to this package, so the
				// database is not touched.
				if (cat_id != 0) {
					database = new StickerDao(context);
					database.open();
					database.unlockCategory(cat_id, packageName);
					Toast.makeText(context, "Category is successfully unlocked",
							Toast.LENGTH_SHORT).show();

				}
			}
			if (intent.getAction().equals(
					Intent.ACTION_PACKAGE_REMOVED)) {
				String[] dataParts = intent.getDataString().split(":");
				String packageName = dataParts[dataParts.length - 1];
				int cat_id = AppUtils.getPreferenceInt(context, packageName);
				if (cat_id != 0) {
					database = new StickerDao(context);
					database.open();
					database.deleteAddLock(cat_id);
				}
			}
			
		} finally{
			if(database != null){
				database.close();
			}
		}
	}

}
