/*
 * Decodes GIF bytes into a Movie and renders it frame by frame on a worker thread, moving a shared
 * millisecond clock forward by 100 for each frame. The volatile animating flag, which the UI
 * thread and the worker both read and write, guards starting and ends the render loop; setBytes
 * must come before startAnimation, which does nothing while no movie is loaded. Frames reach the
 * view through post, so setImageBitmap always runs on the UI thread.
 */
package com.alnoza.stylebaby.gifView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF given as bytes. Each startAnimation plays the frames once on a
 * thread of its own, handing each frame to the FrameCallback and showing what it returns, then
 * calls the AnimationStopListener (off the UI thread); callers reset and start again to loop.
 */
public class EditorMasterGifImageView extends ImageView implements Runnable {

    /**
     * Used as the sleep between frames, as the step of the clock and as the shortest duration
     * played; for a 250 ms GIF, frames are drawn at 0, 100 and 200, and the loop stops once time
     * reaches 300.
     */
    private static final int FRAME_DELAY = 100;

    public interface FrameCallback {
        Bitmap onFrameAvailable(Bitmap bitmap);
    }

    public interface AnimationStopListener {
        void onAnimationStop();
    }

    private Movie movie;
    private int time;
    private volatile boolean animating;
    private Thread animationThread;
    private FrameCallback frameCallback;
    private AnimationStopListener animationStopListener;

    public EditorMasterGifImageView(Context context) {
        super(context);
    }

    public EditorMasterGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        stopAnimation();
        // Null bytes leave no movie, so a later startAnimation returns at once.
        movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
        time = 0;
    }

    public void startAnimation() {
        // The animating check keeps a second worker thread from starting while one is still
        // running.
        if (movie == null || animating) {
            return;
        }
        animating = true;
        animationThread = new Thread(this);
        animationThread.start();
    }

    public void stopAnimation() {
        // The flag is cleared before the interrupt so the loop also stops when the interrupt
        // arrives outside its sleep; time is left as it is, so the next start resumes from the
        // same point.
        animating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    /**
     * Only rewinds the clock; a running loop picks up the change at its next frame.
     */
    public void resetAnimation() {
        time = 0;
    }

    public void clear() {
        stopAnimation();
        movie = null;
        // Posted, so the image is cleared on the UI thread after any frame that was already
        // queued.
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(null);
            }
        });
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setOnFrameAvailable(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setOnAnimationStop(AnimationStopListener animationStopListener) {
        this.animationStopListener = animationStopListener;
    }

    @Override
    public void run() {
        // The movie is read into a local once, so setBytes or clear setting the field later does
        // not change the movie this loop draws.
        Movie current = movie;
        // A zero duration becomes 100, so a still image is drawn once at time 0; width and height
        // are kept at least 1 because createBitmap rejects zero sizes.
        int duration = Math.max(current.duration(), FRAME_DELAY);
        int width = Math.max(current.width(), 1);
        int height = Math.max(current.height(), 1);
        while (animating && time < duration) {
            // A new bitmap for each frame, because the previous one may still be on screen or held
            // by the callback.
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            current.setTime(time);
            current.draw(new Canvas(frame), 0, 0);
            // The callback runs on this worker thread, not the UI thread, and whatever bitmap it
            // returns is the one shown.
            final Bitmap shown = frameCallback != null ? frameCallback.onFrameAvailable(frame) : frame;
            post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(shown);
                }
            });
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
                // An interrupt ends the loop without resetting time or calling the stop listener.
                return;
            }
            time += FRAME_DELAY;
        }
        // Still true only when the loop ran to the end of the duration rather than being stopped.
        if (animating) {
            // Played to the end: the next start plays it again from the first frame.
            animating = false;
            time = 0;
            animationThread = null;
            if (animationStopListener != null) {
                animationStopListener.onAnimationStop();
            }
        }
    }
}
