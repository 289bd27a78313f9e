/*
 * All drawing, framing and hit testing go through one Matrix from bitmap to view coordinates. The
 * first non-zero size fixes the initial scale and centring; after that only touch gestures change
 * the matrix, each step composed onto the previous ones. Refusing an ACTION_DOWN off the sticker
 * lets that gesture reach views underneath. The moved flag separates a tap, which becomes
 * performClick, from a drag or pinch.
 */
package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the photo: one finger drags it, two fingers scale and turn it. It takes only the
 * touches that land on it; while selected (from a touch until disable()) a dashed frame marks it.
 */
public class ClipArt extends View {

	private final Bitmap sticker;
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int maxSide;
	/**
	 * Set on the first real size, so later size changes do not undo the user's transforms.
	 */
	private boolean placed;
	private boolean selected = true;
	/**
	 * True once a gesture has dragged past the slop or pinched; ACTION_UP uses it to decide
	 * between click and no click.
	 */
	private boolean moved;
	private float lastX, lastY, lastDistance, lastAngle;

	public ClipArt(Context context, Bitmap sticker, int screenWidth, int screenHeight) {
		super(context);
		this.sticker = sticker;
		// A new sticker takes at most a third of the screen's shorter side.
		maxSide = Math.max(1, Math.min(screenWidth, screenHeight) / 3);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
		framePaint.setColor(Color.WHITE);
		framePaint.setPathEffect(new DashPathEffect(new float[] { 12, 8 }, 0));
	}

	/** Hides the selection frame. */
	public void disable() {
		selected = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!placed && w > 0 && h > 0) {
			placed = true;
			// The scale only ever shrinks. A 600x300 sticker on a 1080x1920 screen has maxSide 360
			// and gets 360/600 = 0.6, while a 60x60 one stays at 1. It is then centred: in a
			// 1080-wide view the x offset is (1080 - 360)/2 = 360.
			float scale = Math.min(1f, maxSide / (float) Math.max(sticker.getWidth(), sticker.getHeight()));
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - sticker.getWidth() * scale) / 2f, (h - sticker.getHeight() * scale) / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(sticker, matrix, bitmapPaint);
		if (selected) {
			RectF bounds = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
			canvas.save();
			canvas.concat(matrix);
			float[] scale = new float[9];
			matrix.getValues(scale);
			// The frame is drawn inside the matrix, so its stroke would scale with the sticker.
			// Dividing by the length of the matrix's x column, which holds under rotation, keeps
			// it near 3 screen pixels: at scale 0.6 the width is 3/0.6 = 5 bitmap units.
			framePaint.setStrokeWidth(3 / (float) Math.hypot(scale[Matrix.MSCALE_X], scale[Matrix.MSKEW_Y]));
			canvas.drawRect(bounds, framePaint);
			canvas.restore();
		}
	}

	/** Whether the point (in this view) lies on the sticker. */
	private boolean hits(float x, float y) {
		// The inverse is rebuilt on each test because every gesture changes the matrix. The bounds
		// are inclusive, so the sticker's edges count as hits.
		matrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= sticker.getWidth() && point[1] <= sticker.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!hits(event.getX(), event.getY())) {
				// Returning false on the down event refuses the whole gesture: its later events go
				// elsewhere, and the selection is left unchanged.
				return false;
			}
			selected = true;
			moved = false;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// The baseline is taken only when the second finger lands; a third finger does not
				// reset it.
				lastDistance = distance(event);
				lastAngle = angle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float distance = distance(event);
				float angle = angle(event);
				float cx = (event.getX(0) + event.getX(1)) / 2f;
				float cy = (event.getY(0) + event.getY(1)) / 2f;
				// Skips scaling from a zero baseline, when two fingers share one spot, which would
				// divide by zero.
				if (lastDistance > 0) {
					// Scale and rotation are the change since the previous event, pivoting on the
					// midpoint of pointers 0 and 1, so they build up over the gesture.
					matrix.postScale(distance / lastDistance, distance / lastDistance, cx, cy);
				}
				matrix.postRotate(angle - lastAngle, cx, cy);
				lastDistance = distance;
				lastAngle = angle;
				moved = true;
			} else {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				// An 8 px slop: a jitter of (5, 5), about 7.1 long, leaves the sticker still,
				// while (6, 6), about 8.5, moves it. Once moved, every later delta is applied,
				// however small.
				if (moved || Math.hypot(dx, dy) > 8) {
					matrix.postTranslate(dx, dy);
					lastX = event.getX();
					lastY = event.getY();
					moved = true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			// Without this, the next one-finger move would jump by the gap between the two
			// fingers.
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture that neither dragged nor pinched counts as a click.
			if (!moved) {
				performClick();
			}
			break;
		default:
			break;
		}
		invalidate();
		// Every event of an accepted gesture is consumed and causes a redraw.
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
