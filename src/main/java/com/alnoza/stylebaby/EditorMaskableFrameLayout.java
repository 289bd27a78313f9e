package com.alnoza.stylebaby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where the mask drawable is opaque: the children are drawn
 * into a layer, then the mask, stretched over the whole frame, keeps their pixels by its alpha.
 */
public class EditorMaskableFrameLayout extends FrameLayout {
	private Drawable mask;
	private Bitmap maskBitmap;
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public EditorMaskableFrameLayout(Context context) {
		this(context, null);
	}

	public EditorMaskableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setMask(Drawable mask) {
		this.mask = mask;
		maskBitmap = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		if (mask == null || width <= 0 || height <= 0) {
			super.dispatchDraw(canvas);
			return;
		}
		if (maskBitmap == null || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
			maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mask.setBounds(0, 0, width, height);
			mask.draw(new Canvas(maskBitmap));
		}
		int layer = canvas.saveLayer(0, 0, width, height, null);
		super.dispatchDraw(canvas);
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}
}
