package com.alnoza.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	public static final Boolean ENABLED = true;
	
	/**
	 * Prefers the telephony device ID and falls back to ANDROID_ID folded into a decimal number,
	 * also when the telephony call is refused (API 29+, or no READ_PHONE_STATE).
	 */
	public static String getDeviceId(Context context) {
		String deviceID = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				deviceID = (telephonyManager != null) ? telephonyManager.getDeviceId() : null;
			} catch (SecurityException e) {
				deviceID = null;
			}

			if (deviceID == null || deviceID.length() == 0)
				deviceID = "" + toLongId(Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	return deviceID;
	}

	public static String formatDate(String dateFormat) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormat,
				Locale.getDefault());
		return format.format(getCurrentDate().getTime());
	}

	public static Date getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	/**
	 * Writes source as PNG to pathToSave/fileName, replacing any existing file. Returns false on
	 * any failure.
	 */
	public static boolean saveBitmap(final Bitmap source, String fileName,String pathToSave) {
		boolean isPhotoSaved = false;
		final File destinationFile = new File(pathToSave, fileName);
        if (destinationFile.exists()) { // File Exists, delete it first

			destinationFile.delete();
        } else { // File does not exists
			// mkdirs creates the whole path, fileName included, as directories. The delete then
			// removes the last one, so only the parent folders remain.
			destinationFile.mkdirs();  // in case the dir isn't in the sdcard
			destinationFile.delete();
        }
		try (FileOutputStream out = new FileOutputStream(destinationFile)) {
			// PNG is lossless, so the quality value 100 has no effect. A failed write (a full
			// storage) makes compress return false.
			isPhotoSaved = source.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			isPhotoSaved = false;
		    e.printStackTrace();
		} 
		return isPhotoSaved;
	}
	/**
	 * Left-pads to 16 characters, keeps only the last 16, and parses them as two 8-digit hex
	 * halves, so a top bit set gives a negative long instead of a parse failure. For example,
	 * "1a2b" gives 0x1a2b = 6699. Non-hex input, including null, gives 0.
	 */
	private static long toLongId(String str) {
		long result = 0;
		str = "0000000000000000" + str;
		int len = str.length();
		String newStr = str.substring(len - 16, len);
		try {
			result = (Long.parseLong(newStr.substring(0, 8), 16) << 32)
					| Long.parseLong(newStr.substring(8, 16), 16);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Creates the cases, image and mask directories.
	 */
	public boolean createAppDirectories() {

		File casesPath = new File(PhoneCaseStorage.getCasesPath());
		File imagePath = new File(PhoneCaseStorage.getImagePath());
		File maskPath = new File(PhoneCaseStorage.getMaskPath());

		/*
		 * A directory is only created if the previous ones exist or could be
		 * created.
		 */
		return (casesPath.exists() || casesPath.mkdirs())
				&& (imagePath.exists() || imagePath.mkdirs())
				&& (maskPath.exists() || maskPath.mkdirs());
	}
}
