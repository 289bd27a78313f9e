package com.alnoza.stylebaby.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common utility methods.
 *
 */
public class AppUtils {
	private static String TAG = AppUtils.class.getName();
    private String devBaseUrl = "http://203.0.113.186/shop/";
    private String baseUrl = "https://shop.example/";
    /**
     * Field initializers run in declaration order, so baseUrl is set before these are built. They
     * are instance fields, so an AppUtils object is needed to read them.
     */
    public final String createProductUrl = baseUrl + "customrest/index/createCustomProductForMobileAppversion1";
    public final String addProductUrl = baseUrl + "customrest/index/addProduct";
    public final String orderDetailUrl = baseUrl + "customrest/index/getOrderdetailMobileAppversion1";

    /**
     * Round a double to a certain number of digits after the decimal.
     * Use e.g. digits = 1 to round to the nearets 10th. 2 to round to the nearest 100th.
     */
    public static double roundTo(int digits, double value) {
        // Example: digits = 2, value = 3.14159 gives factor = 100, round(314.159) = 314, result 3.14. A
        // negative digits value rounds to tens, hundreds and so on.
        final double factor = Math.pow(10, digits);
        return Math.round(value * factor) / factor;
    }

    /**
     * Return a nice timestamp, that is easy to read for a human.
     * It is similar to the ISO format, but not relying on UTC time.
     */
    public static String currentTimestamp() {
        // HH is the 24-hour clock, so morning and afternoon times differ.
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy:HH:mm", Locale.getDefault());
        return format.format(now().getTime());
    }

    /**
     * Get a numeric ID of the device the app is running on.
     */
    public static String getDeviceId(Context context) {
        // Returns null if anything else throws before an id is found. The ANDROID_ID path gives the
        // decimal form of its hex value, or "0" if it does not parse.
        String id = null;
        try {
            final TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Needs the phone-state permission. Without it a SecurityException is thrown, and
                // the ANDROID_ID fallback below gives the id.
                try {
                    id = manager.getDeviceId();
                } catch (SecurityException e) {
                    id = null;
                }
            }
            if (id == null || id.length() == 0) {
                // use an alternate way of getting the device id.
                id = "" + parseHexLong(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Gets ISO country code based on country name.
     *
     * @param assets
     * @param realCountryName
     * @return
     */
    public static String getCountryCodeByName(AssetManager assets, String realCountryName) {
        // Returns "" when no entry matches or the JSON does not parse. The match is exact and
        // case-sensitive, and the first match wins.
        String country_code = "";
        try {
            String country_json = readAssetText(assets, "countryInfoJSON.txt");
            JSONObject json = new JSONObject(country_json);
            JSONArray countria_array = json.getJSONArray("geonames");
            for (int i = 0; i < countria_array.length(); i++) {
                if (countria_array.getJSONObject(i).getString("countryName").equals(realCountryName)) {
                    country_code = countria_array.getJSONObject(i).getString("countryCode");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return country_code;
    }

    /**
     * Gets name of top backStack entry on activity.
     *
     * @param fragmentManager   fragmentManager of the activity
     * @return name of top backStack entry or null if the backstack is empty
     */
    public static String getTopBackStackName(FragmentManager fragmentManager) {
        String topBackstackName = null;
        try {
            // Entries added to the back stack without a name also yield null.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                int lastFragEntryIndex = fragmentManager.getBackStackEntryCount() - 1; //Last index
                topBackstackName = fragmentManager.getBackStackEntryAt(lastFragEntryIndex).getName();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return topBackstackName;
    }

    /**
     * Creates a formatted date String, using the current system date/time.
     * The given pattern is expected to comply with SimpleDateFormat expected input.
     *
     * @param pattern The pattern used for formatting date to the desired output.
     *
     * @return
     */
    public static String formatCurrentDate(String pattern) {

        // An invalid pattern throws IllegalArgumentException, which is not caught here.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

        return format.format(now().getTime());
    }


    /**
     * Transform date string format to a new format.
     *
     * @param inputDate
     * @param outputPattern
     * @param inputPattern
     * @return
     */
    public static String reformatDate(String inputDate, String outputPattern, String inputPattern) {
        // Returns null if the input does not match inputPattern or either pattern is invalid. Both
        // patterns use the default locale.
        String output = null;
        try {
            final SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
            Date parsedDate = inputFormat.parse(inputDate);
            final SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
            output = outputFormat.format(parsedDate);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }


    /**
     * Persists some object to SharedPreferences.
     *
     * @param key name of key to save
     * @param value value to save
     * @param context context to allow preference save
     */
    public static void savePreference(String key, Object value, Context context) {

        // Values of any other type (Long, Float, null) are not written. apply() still runs, with
        // nothing to commit.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (boolean) value);
        } else if (value instanceof HashMap) {
            // A HashMap goes to its own preferences file, named by key, and replaces everything in
            // that file. The default preferences are not touched. A non-String key or value throws
            // ClassCastException in the loop.
            edit = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            edit.clear();
			@SuppressWarnings("unchecked")
			Set<Map.Entry<String, String>> entrySet = ((HashMap<String, String>) value).entrySet();

            for (Map.Entry<String, String> entry : entrySet) {
                edit.putString(entry.getKey(), entry.getValue());
            }
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }


    private static Date now() {
        final Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     * Convert a 16 characters long hexadecimal to a long
     */
    private static long parseHexLong(final String hex16) {
        // Pads on the left to 16 characters and keeps the last 16. Example: "abc" becomes
        // "0000000000000abc", so left is 0 and right is 0xabc = 2748. Each 8-digit half fits
        // parseLong, so a set top bit still works: "ffffffffffffffff" gives -1. Input that is not
        // hex gives 0.
        long result = 0;
        final String padded = "0000000000000000" + hex16;
        final int len = padded.length();
        final String last16 = padded.substring(len - 16, len);

        try {
            long left = Long.parseLong(last16.substring(0, 8), 16);
            left = left << 32;
            long right = Long.parseLong(last16.substring(8, 16), 16);
            result = left | right;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Read text content from an asset file.
     *
     * @param assets
     * @param fileName
     * @return
     */
    public static String readAssetText(AssetManager assets, String fileName) {
        InputStream is = null;
        BufferedReader reader = null;
        String text = "";

        try {
            is = assets.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            // Line breaks are dropped and the lines are joined. An empty file returns null; an
            // asset that cannot be opened returns "".
            text = reader.readLine();
            String line = "";
            while ((line = reader.readLine()) != null)
                text += line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return text;
    }


    /**
     * Gets the country name of specified ISO country code.
     *
     * @param assets
     * @param countryCode
     * @return
     */
    public static String getCountryNameByCode(AssetManager assets, String countryCode) {
        String countryName = "";
        try {
            String countriesText = readAssetText(assets, "countryInfoJSON.txt");
            JSONObject countriesJson = new JSONObject(countriesText);
            JSONArray countria_array = countriesJson.getJSONArray("geonames");
            // Same lookup as getCountryCodeByName, in the opposite direction. Returns "" when
            // nothing matches.
            if (countria_array != null && countria_array.length() > 0) {
                for (int i = 0; i < countria_array.length(); i++) {
                    if (countria_array.getJSONObject(i).getString("countryCode").equals(countryCode)) {
                        countryName = countria_array.getJSONObject(i).getString("countryName");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countryName;
    }

    /**
     * Returns 0.0 for null, empty or unparsable text, so the caller cannot tell these apart from
     * "0".
     */
    public static double parseDoubleSafe(String val) {
        double d = 0.0;
        try {
            d = Double.parseDouble(val);
        } catch (Exception ex) {

        }
        return d;
    }


    /**
     * Reads the bytes of a file in the APK's Assets directory.
     * @param assetName
     * @return the bytes read, or null if the asset could not be opened
     */
    public static byte[] readAssetBytes(String assetName, Context context) {
        byte[] imgBytes = null;
        int size = 0;
        InputStream is = null;

        try {
            // openFd only works for assets stored uncompressed in the APK. A compressed asset
            // throws here and the method returns null.
            AssetFileDescriptor afd = context.getAssets().openFd(assetName);
            is = afd.createInputStream();
            size = (int) afd.getLength();

        } catch (Exception ex) {
            ex.printStackTrace();
            size = 0;
        }

        try {
            imgBytes = new byte[size];
            if (is == null) {
                return null;
            }
            try {
                BufferedInputStream buf = new BufferedInputStream(is);
                buf.read(imgBytes, 0, imgBytes.length);
                buf.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            Log.d(TAG, "IO exception", ex);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return imgBytes;
    }

    /**
     * Gets the id of a resource of the app's package by its name and type.
     *
     * @param name     name of the resource
     * @param type     resource type, e.g. "drawable"
     * @return the integer id of a resource, or 0 if not found.
     */
    public int getResourceId(String name, String type, Context context) {
        String pkgName = context.getPackageName();
        return context.getResources().getIdentifier(name, type, pkgName);
    }



    public enum ProductType
    {
        PHONE_CASE, PHOTO, MUGS, MOUSE_PAD, PILLOW, KEY_CHAIN, GREETING_CARD, PHOTO_FRAME, FRIDGE_MAGNETS, COASTERS, T_SHIRT
    }

}
