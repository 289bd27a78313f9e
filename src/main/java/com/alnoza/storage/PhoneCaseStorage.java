/*
 * Builds paths under the external storage root for the MASK, CASES, IMAGE and theme directories.
 * It also keeps a single text file, PHONE_TEXT.txt, in the app's internal files directory.
 * savePhoneText empties that file, writes the text through appendText, then reads it back with
 * readPhoneText and returns the content. The result is therefore what actually ended up on disk.
 * The path getters only build strings; AppUtils.createAppDirectories creates the cases, image and
 * mask directories.
 */
package com.alnoza.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class PhoneCaseStorage {

	/**
	 * These paths are relative; the getters below join them with the external storage root.
	 */
	public static final String MASK_DIR = "PhoneCaseMaker.nomedia" + File.separator + "MASK";
	public static final String CASES_DIR = "PhoneCaseMaker.nomedia" + File.separator + "CASES";
	public static final String IMAGE_DIR = "PhoneCaseMaker.nomedia" + File.separator + "IMAGE";
	public static final String THEME_DIR = "PhoneCaseMaker.nomedia" + File.separator + "theme";

	public static String getCasesPath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ CASES_DIR;
	}
	private static String TEXT_FILE_NAME = "PHONE_TEXT.txt";
	  public static String readPhoneText(Context context) {
		    File inFile = null;
		    StringBuilder text = new StringBuilder();
		    inFile = new File(context.getFilesDir().getPath() + "/" + TEXT_FILE_NAME);

		    try {
		      BufferedReader br = new BufferedReader(new FileReader(inFile));
		      String line;

		      // readLine drops line terminators and nothing is put back. For example, text saved
		      // as "a\nb" reads back as "ab".
		      while ((line = br.readLine()) != null) {
		        text.append(line);
		      }
		      br.close();
		    }
		    catch (IOException e) {
		      e.printStackTrace();
		    }
		    return text.toString();
		  }

		  public static String savePhoneText(Context context , String text) {
		    try
		    {
		      File file = new File(context.getFilesDir().getPath() + "/" + TEXT_FILE_NAME);

		      // Both branches leave an empty file, so the appending write that follows starts at
		      // the beginning.
		      if (!file.exists()) {
		        file.createNewFile();
		      }
		      else {
		        file.delete();
		        file.createNewFile();
		      }
		      appendText(text,context);
		      // Returns the content read back from the file rather than the text argument.
		      return readPhoneText(context);
		    }
		    catch (Exception e) {
		      // If this fails, the method returns null. Errors inside appendText and readPhoneText
		      // are caught there and do not reach this handler.
		      Log.e("TEST", "Failed while opening the log file.", e);
		    }
		    return null;
		  }

		  public static void appendText(String textToAppend, Context context)
		  {
		    File outFile = null;
		    FileOutputStream stream = null;
		    outFile = new File(context.getFilesDir().getPath() + "/" + TEXT_FILE_NAME);
		    try {
		      // Opens in append mode. savePhoneText empties the file first, so in that path the
		      // file holds only the new text.
		      stream = new FileOutputStream(outFile.getAbsolutePath(), true);
		      // Writes with the platform default charset, the same charset FileReader uses when
		      // the text is read back.
		      stream.write(textToAppend.getBytes());
		    } catch (IOException e) {
		      Log.e("Exception", "File write failed: " + e.toString());
		    }
		    // The stream is closed whenever it was opened, even if the write threw.
		    if (stream != null)
		      try {
		        stream.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		  }

	public static String getMaskPath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ MASK_DIR;
	}

	public static String getImagePath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ IMAGE_DIR;
	}

}
