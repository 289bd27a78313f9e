package com.alnoza.cutecam.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Deletes files and folders and tells the media scanner about each deleted file, so the gallery
 * forgets it.
 */
public class ScanFile {

	private final Context context;

	public ScanFile(Context context) {
		this.context = context;
	}

	/** Deletes the file, or the folder with everything under it. */
	public void deleteRecursiveFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursiveFile(child);
				}
			}
			file.delete();
		} else if (file.delete()) {
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
	}
}
