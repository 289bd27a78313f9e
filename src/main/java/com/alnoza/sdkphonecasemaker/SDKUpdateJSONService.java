/*
 * Fetches brand text JSON on IntentService's worker thread and stores it with the date of the
 * update. startUpdate sends the FOO action, and onHandleIntent matches the action string and calls
 * updateBrandJson. IntentService queues intents and handles them one at a time.
 */
package com.alnoza.sdkphonecasemaker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import com.alnoza.data.JsonFetcher;
import com.alnoza.storage.PhoneCaseStorage;
import com.alnoza.stylebaby.support.AppUtils;

public class SDKUpdateJSONService extends IntentService {

    /**
     * Extra keys: startUpdate writes the two strings under these names and onHandleIntent reads
     * them back.
     */
    private static final String PHONE_JSON = "com.alnoza.sdkphonecasemaker.extra.PARAM1";
    private static final String TAB_JSON = "com.alnoza.sdkphonecasemaker.extra.PARAM2";

    public SDKUpdateJSONService() {
        super("SDKUpdateJSONService");
    }

    /**
     * Starts this service to perform action Foo with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startUpdate(Context context, String param1, String param2) {
        Intent intent = new Intent(context, SDKUpdateJSONService.class);
        // This string must match the one compared in onHandleIntent, or the intent is dropped
        // without any work.
        intent.setAction("com.alnoza.sdkphonecasemaker.action.FOO");
        intent.putExtra(PHONE_JSON, param1);
        intent.putExtra(TAB_JSON, param2);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Under IntentService's contract the intent can be null, and nothing is done then.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.alnoza.sdkphonecasemaker.action.FOO".equals(action)) {
                final String param1 = intent.getStringExtra(PHONE_JSON);
                final String param2 = intent.getStringExtra(TAB_JSON);
                updateBrandJson(param1, param2);
            } else if ("com.alnoza.sdkphonecasemaker.action.BAZ".equals(action)) {
                final String param1 = intent.getStringExtra(PHONE_JSON);
                final String param2 = intent.getStringExtra(TAB_JSON);
                runBazAction(param1, param2);
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread.
     */
    private void updateBrandJson(String param1, String param2) {
        try {
            JsonFetcher jsonFetcher = new JsonFetcher();
            JSONObject jsonObject = jsonFetcher.fetch("https://www.caseshop.example/stylebabysdk/mobilecases/jsonsource/brand_text_ver_1_10.json");
            // Only a non-empty object is stored, so a failed or empty download leaves the previous
            // text and the previous UPDATE_JSON_FILE date in place.
            if(jsonObject != null && jsonObject.length() >0){
                PhoneCaseStorage.savePhoneText(getApplicationContext(), jsonObject.toString());
                // Stored as a dd/MM/yyyy string, so the recorded update time has day precision
                // only.
                AppUtils.savePreference("UPDATE_JSON_FILE", AppUtils.formatCurrentDate("dd/MM/yyyy"), getApplicationContext());
            }
        } catch (Exception e) {
            // Any failure, including network and storage errors, is printed and dropped, and the
            // service ends normally.
            e.printStackTrace();
        }
    }

    /**
     * Handle action Baz in the provided background thread.
     */
    private void runBazAction(String param1, String param2) {
        // TODO: Handle action Baz
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
