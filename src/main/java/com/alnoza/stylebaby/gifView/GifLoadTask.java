package com.alnoza.stylebaby.gifView;

import android.content.Context;
import android.os.AsyncTask;

import com.alnoza.stylebaby.support.AppUtils;

/**
 * Reads a GIF from the assets off the UI thread. The result (a byte[], or null when the asset
 * can't be read) goes to onPostExecute, which callers override.
 */
public class GifLoadTask extends AsyncTask<String, Void, Object> {

    private final Context context;

    public GifLoadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(String... assetNames) {
        return AppUtils.readAssetBytes(assetNames[0], context);
    }
}
