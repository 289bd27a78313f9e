package com.alnoza.cutecam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alnoza.cutecam.share.Preview1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Decodes, scales, rotates, mirrors and stores the editor's bitmaps. */
public class ResizeImage {

	private final Context context;

	public ResizeImage(Context context) {
		this.context = context;
	}

	/**
	 * Decodes the file at about reqWidth: subsampled by powers of two while it stays at least that
	 * wide, then scaled down to reqWidth. Null when the file can't be decoded.
	 */
	public Bitmap getBitmap(String path, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || bitmap.getWidth() <= reqWidth) {
			return bitmap;
		}
		return scaleToFitWidth(bitmap, reqWidth);
	}

	/** The bitmap scaled to the width, keeping its aspect ratio. */
	public Bitmap scaleToFitWidth(Bitmap bitmap, int width) {
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Turns the capture upright by the orientation its file records. The front camera (id 1) is
	 * mirrored afterwards, so a quarter turn goes the other way for it.
	 */
	public Bitmap rotateBitmap(String filePath, Bitmap bitmap, int cameraId) throws IOException {
		int degrees;
		switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			degrees = 0;
			break;
		}
		if (cameraId == 1 && degrees % 180 != 0) {
			degrees = (degrees + 180) % 360;
		}
		return rotateImage(bitmap, degrees);
	}

	/** The bitmap turned clockwise by the degrees. */
	public Bitmap rotateImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The bitmap mirrored left to right for HORIZONTAL, the bitmap itself otherwise. */
	public Bitmap flip(Bitmap bitmap, Preview1.Direction direction) {
		if (direction != Preview1.Direction.HORIZONTAL) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The bitmap if it can be drawn on, else a mutable copy of it. */
	public static Bitmap convertToMutable(Bitmap bitmap) {
		if (bitmap.isMutable()) {
			return bitmap;
		}
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Writes the bitmap as JPEG under the name in the app's cache folder; the file's path, or null. */
	public String saveImage(Bitmap bitmap, String name) {
		File file = new File(context.getCacheDir(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
