/*
 * onDraw clips the image to a circle inset by the border width, then strokes the ring in the strip
 * left outside the clip, so the image and the ring don't overlap.
 */
package com.alnoza.cutecam.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its image clipped to a circle, with a white ring when the border is set. */
public class CircularImageView1 extends ImageView {

	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircularImageView1(Context context) {
		this(context, null);
	}

	public CircularImageView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle fits the shorter side. For a 100×80 view with border 4, the radius is 40 and
		// the image clip is 36. The ring is centred at 38, and its 4-pixel stroke covers 36 to 40.
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		// save and restore keep the clip off the ring that is drawn afterwards.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
