package com.alnoza.cutecam.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Bitmap helpers for the effect thumbnails. */
public class RealImagePathUtil {

	/** The centred circle of the bitmap, on a transparent square whose side is the shorter edge. */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		canvas.translate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
		paint.setShader(shader);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, side / 2f, paint);
		return output;
	}
}
