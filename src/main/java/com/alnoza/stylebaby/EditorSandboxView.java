/*
 * The matrix maps the bitmap onto the view. onSizeChanged sets it to the cover fit, and each touch
 * move composes a further change onto it with post calls, so gestures add up. The last position,
 * distance and angle fields hold the previous event's values, and each move applies only the
 * change since then. onSizeChanged builds the matrix anew, so a size change drops the user's
 * moves.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picked photo inside the mask frame, scaled to cover the view and centred. One finger
 * moves it; two fingers scale it (pinch) and rotate it around their midpoint.
 */
public class EditorSandboxView extends View {
	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private float lastX, lastY, lastDistance, lastAngle;
	private boolean twoFingers;

	public EditorSandboxView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cover fit: the larger ratio makes the bitmap fill both sides. A 1000×500 bitmap in a
		// 400×400 view gets scale 0.8, which gives 800×400, moved by -200 in x to centre it.
		float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				twoFingers = false;
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts a pinch; a third finger is ignored here.
				if (event.getPointerCount() == 2) {
					twoFingers = true;
					lastDistance = distance(event);
					lastAngle = angle(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (twoFingers && event.getPointerCount() >= 2) {
					float midX = (event.getX(0) + event.getX(1)) / 2f, midY = (event.getY(0) + event.getY(1)) / 2f;
					float distance = distance(event), angle = angle(event);
					// Guards the division when the first two fingers touched at the same point.
					if (lastDistance > 0) {
						matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
					}
					// Turns by the angle change since the last move, in degrees, around the
					// fingers' midpoint.
					matrix.postRotate(angle - lastAngle, midX, midY);
					lastDistance = distance;
					lastAngle = angle;
				} else if (!twoFingers) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays down carries on moving the photo from where it is.
				int stay = event.getActionIndex() == 0 ? 1 : 0;
				twoFingers = false;
				lastX = event.getX(stay);
				lastY = event.getY(stay);
				break;
			default:
				break;
		}
		// Consuming every event keeps the later moves of the gesture coming to this view.
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
