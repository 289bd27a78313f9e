/*
 * Static helpers for int values in a private shared-preferences file named promotionalApp, for
 * checking network connectivity, and for checking whether a package is installed.
 */
package com.evnonex.stickerlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    public AppUtils() {
    }

    public static int getPreferenceInt(Context context, String key) {

        SharedPreferences pref = context.getSharedPreferences("promotionalApp", Context.MODE_PRIVATE);

        // A key that was never set reads as 0.
        int preference = pref.getInt(key, 0);

        return preference;
    }

    public static void setPreferenceInt(Context context, String key, int value) {

        SharedPreferences pref = context.getSharedPreferences("promotionalApp", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        if (pref.contains(key))
            editor.remove(key);

        editor.putInt(key, value);

        // apply writes to disk in the background; the in-memory preferences are updated at once,
        // so getPreferenceInt sees the new value straight away.
        editor.apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, as well as when one exists but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is mapped to false.
            return false;
        }
    }
}
