/*
 * These Robolectric tests run FragmentMainActivity with native graphics, so bitmaps hold real
 * pixels. The helpers write a four-quarter PNG, whose colour positions reveal rotation, mirroring
 * and cropping. They open the editor with an Intent carrying "image" or "file_cap", then idle the
 * main looper until its loading dialog is gone. Each test drives buttons by id, returns activity
 * results, and checks the shown bitmap, the frame's children, the files written, and the resulting
 * dialogs, toasts and Intents.
 */
package com.alnoza.cutecam.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnoza.cutecam.R;
import com.alnoza.cutecam.text.LetterSpacingTextView;
import com.alnoza.stylebaby.SDKMasterPreviewProFragment;
import com.evnonex.stickerlib.ui.MainStickerActivity;
import com.out.multitouch.ClipArt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

	/** An image file of four coloured quarters: red, green / blue, yellow. */
	public static File image(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		Paint p = new Paint();
		for (int i = 0; i < 4; i++) {
			p.setColor(colours[i]);
			// Quarter i spans column i%2 and row i/2. For w=60 and h=40: red covers (0,0)-(30,20),
			// green (30,0)-(60,20), blue (0,20)-(30,40) and yellow (30,20)-(60,40).
			c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
		}
		// The file goes into the app's external files dir, and the editor is handed its plain
		// path.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	static FragmentMainActivity open(Intent intent) throws Exception {
		// A device's clock has run since boot: the editor drops taps within 2 s of 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		FragmentMainActivity h = Robolectric.buildActivity(FragmentMainActivity.class, intent).setup().get();
		// Done when the editor has finished, no dialog was shown, or the latest dialog is
		// dismissed. Polling rather than idling once means loading that completes later is still
		// awaited.
		idleUntil(() -> h.isFinishing() || ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return h;
	}

	public static FragmentMainActivity gallery() throws Exception {
		return open(new Intent().putExtra("image", image("in.png", 600, 400).getPath()));
	}

	static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryImageIsShownAtScreenWidth() throws Exception {
		FragmentMainActivity h = gallery();
		Bitmap b = shown(h);
		// The 600x400 image is scaled to the 320 px screen width: 400 * 320 / 600 = 213.3, stored
		// as 213. Red at (10,10) shows it was neither turned nor mirrored.
		assertEquals(320, b.getWidth());
		assertEquals(213, b.getHeight());
		assertEquals(Color.RED, b.getPixel(10, 10));
	}

	@Test
	public void frontCameraCaptureIsTurnedMirroredCroppedAndKeptInCache() throws Exception {
		File capture = image("cap.png", 400, 300);
		FragmentMainActivity h = open(new Intent().putExtra("file_cap", capture.getPath()).putExtra("cameraId", 1).putExtra("flag", 1));
		Bitmap b = shown(h);
		// The result is a square crop. Yellow at the top-left and red at the bottom-right show the
		// 400x300 capture was turned and mirrored.
		assertEquals(b.getWidth(), b.getHeight());
		assertEquals(Color.YELLOW, b.getPixel(5, 5));
		assertEquals(Color.RED, b.getPixel(b.getWidth() - 5, b.getHeight() - 5));
		assertTrue(new File(h.getCacheDir(), "cap.png").exists());

		click(h, R.id.delete_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(h::isFinishing);
		assertFalse(capture.exists());
		assertFalse(new File(h.getCacheDir(), "cap.png").exists());
	}

	@Test
	public void unreadableCaptureOrNoExtrasEndTheScreen() throws Exception {
		FragmentMainActivity h = open(new Intent().putExtra("file_cap", "/nowhere.jpg"));
		assertTrue(h.isFinishing());
		assertEquals("couldn't load captured image.", ShadowToast.getTextOfLatestToast());
		// An Intent with no extras ends the screen at once, so it is checked directly rather than
		// through open().
		assertTrue(Robolectric.buildActivity(FragmentMainActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void effectTapMarksItAndShowsTheFilteredImage() throws Exception {
		FragmentMainActivity h = gallery();
		Bitmap original = shown(h);
		click(h, R.id.filter_button);
		assertEquals(17, ((ViewGroup) h.findViewById(R.id.filter_effects)).getChildCount());
		click(h, 3);
		assertEquals(View.VISIBLE, h.findViewById(203).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(103).getVisibility());
		Bitmap first = shown(h);
		// The first effect leaves the pixels equal but must still produce a new bitmap, so the
		// original stays untouched.
		assertNotSame(original, first);
		assertTrue(first.sameAs(original));
		click(h, 5);
		assertEquals(View.INVISIBLE, h.findViewById(203).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(205).getVisibility());
		// Switching effects recycles the previous filtered bitmap but keeps the original alive for
		// the next one.
		assertTrue(first.isRecycled());
		assertFalse(original.isRecycled());
	}

	@Test
	public void watermarkTapPutsItOnThePhoto() throws Exception {
		FragmentMainActivity h = gallery();
		click(h, R.id.watermark_button);
		// The same strip is refilled with 37 watermark choices instead of the 17 effects.
		assertEquals(37, ((ViewGroup) h.findViewById(R.id.filter_effects)).getChildCount());
		click(h, 4);
		ViewGroup mark = h.findViewById(R.id.watermark_layout);
		assertEquals(1, mark.getChildCount());
		Bitmap shown = ((BitmapDrawable) ((ImageView) mark.getChildAt(0).findViewById(R.id.watermark_img)).getDrawable()).getBitmap();
		// Choice 4 must show the cutecam_w5 drawable, pixel for pixel.
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(h.getResources(), R.drawable.cutecam_w5)));
	}

	@Test
	public void textIsAddedStyledAndDeleted() throws Exception {
		FragmentMainActivity h = gallery();
		click(h, R.id.text_add_btn);
		assertEquals(View.VISIBLE, h.findViewById(R.id.eneterfont).getVisibility());
		((TextView) h.findViewById(R.id.writetext)).setText("Hello");
		click(h, R.id.text_ok_fab);
		ViewGroup frame = h.findViewById(R.id.mainframe_lay);
		// The first text added to the frame is tagged 1.
		LetterSpacingTextView tv = (LetterSpacingTextView) frame.findViewWithTag(1);
		assertEquals("Hello", tv.getText().toString());
		assertEquals(View.VISIBLE, h.findViewById(R.id.texteditsublayout).getVisibility());

		click(h, R.id.text_color_btn);
		View gallery = h.findViewById(R.id.text_gallary);
		assertTrue(gallery.findViewById(2).performClick());
		assertEquals(Color.RED, tv.getCurrentTextColor());
		click(h, R.id.text_font_btn);
		assertEquals("Comfortaa Bold", ((TextView) gallery.findViewById(4)).getText());
		// Back closes the open sub-panel, so the next button is reached from the text edit bar.
		h.onBackPressed();
		click(h, R.id.text_align_btn);
		click(h, R.id.right_align_btn);
		assertEquals(Gravity.RIGHT, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		h.onBackPressed();
		click(h, R.id.text_adjust_btn);
		((SeekBar) h.findViewById(R.id.textgap_seekbar)).setProgress(20);
		// Letter spacing at progress 20 puts non-breaking spaces between the letters, so the text
		// itself changes.
		assertEquals("H\u00A0e\u00A0l\u00A0l\u00A0o", tv.getText().toString());
		click(h, R.id.opacity_btn);
		((SeekBar) h.findViewById(R.id.opacity_seekbar)).setProgress(100);
		// Opacity progress becomes the alpha directly, 100 of 255, while the red RGB is kept.
		assertEquals(100, Color.alpha(tv.getCurrentTextColor()));
		assertEquals(Color.RED & 0xFFFFFF, tv.getCurrentTextColor() & 0xFFFFFF);
		h.onBackPressed();
		click(h, R.id.text_delete_btn);
		assertNull(frame.findViewWithTag(1));
	}

	@Test
	public void blankTextAddsNothing() throws Exception {
		FragmentMainActivity h = gallery();
		click(h, R.id.text_add_btn);
		((TextView) h.findViewById(R.id.writetext)).setText("   ");
		click(h, R.id.text_ok_fab);
		// Only the frame's two base children remain, and the screen returns to the share bar.
		assertEquals(2, ((ViewGroup) h.findViewById(R.id.mainframe_lay)).getChildCount());
		assertEquals(View.VISIBLE, h.findViewById(R.id.sharesubLay).getVisibility());
	}

	@Test
	public void pickedStickerIsPlacedAndTakesOnlyItsOwnTouches() throws Exception {
		FragmentMainActivity h = gallery();
		click(h, R.id.sticker_btn);
		ShadowActivity.IntentForResult started = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(MainStickerActivity.class.getName(), started.intent.getComponent().getClassName());
		Bitmap sticker = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// The sticker comes back as a Bitmap extra under "stickerImage"; the editor places it as a
		// ClipArt with id 500.
		shadowOf(h).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("stickerImage", sticker));
		shadowOf(Looper.getMainLooper()).idle();
		ClipArt clip = h.findViewById(500);
		assertNotNull(clip);
		int cx = clip.getWidth() / 2, cy = clip.getHeight() / 2;
		// A touch at (1,1) lies outside the centred 60x60 sticker and is refused, while the centre
		// is accepted.
		assertFalse(clip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(clip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0)));
	}

	@Test
	public void shareSavesTheFrameAsJpegUnderCuteCamThenSendsIt() throws Exception {
		FragmentMainActivity h = gallery();
		click(h, R.id.share_button);
		File[] files = new File(Environment.getExternalStorageDirectory(), "CuteCam").listFiles();
		// Exactly one file is written into CuteCam; below, it must be a JPEG as wide as the frame.
		assertEquals(1, files.length);
		File saved = files[0];
		assertEquals(new File(Environment.getExternalStorageDirectory(), "CuteCam"), saved.getParentFile());
		assertTrue(saved.getName().endsWith(".jpg"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), o);
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(h.findViewById(R.id.mainframe_lay).getWidth(), o.outWidth);

		assertEquals(View.VISIBLE, h.findViewById(R.id.share_preview_lay).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.frameLayout).getVisibility());
		assertNotNull(h.getSupportFragmentManager().findFragmentByTag(SDKMasterPreviewProFragment.class.getSimpleName()));
		h.findViewById(R.id.pv_facebook).performClick();
		// Without Facebook installed, its button opens the market page for that package.
		assertEquals(Uri.parse("market://details?id=com.facebook.katana"), shadowOf(h).getNextStartedActivity().getData());
		PackageInfo gmail = new PackageInfo();
		gmail.packageName = FragmentMainActivity.EMAIL;
		gmail.applicationInfo = new ApplicationInfo();
		gmail.applicationInfo.packageName = FragmentMainActivity.EMAIL;
		// Installing the package named by EMAIL lets the mail button address the send Intent
		// straight to it.
		shadowOf(h.getPackageManager()).installPackage(gmail);
		h.findViewById(R.id.pv_mail).performClick();
		Intent send = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(FragmentMainActivity.EMAIL, send.getPackage());
		assertEquals("image/jpeg", send.getType());
		assertEquals("CuteCam", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is the saved file's file: uri.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

		h.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, h.findViewById(R.id.share_preview_lay).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.frameLayout).getVisibility());
	}

	@Test
	public void afterRotationOneEditorIsOnTheStackAndBackAsksToDiscard() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ActivityController<FragmentMainActivity> c = Robolectric.buildActivity(FragmentMainActivity.class,
				new Intent().putExtra("image", image("in.png", 600, 400).getPath())).setup();
		// recreate() repeats the activity's creation as a rotation would; the back stack must
		// still hold one entry.
		c.recreate();
		FragmentMainActivity h = c.get();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, h.getSupportFragmentManager().getBackStackEntryCount());
		h.onBackPressed();
		assertEquals("You will loose all of your changes!!",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void shareWithNoWritableFolderSaysSoAndSendsNothing() throws Exception {
		// A plain file named CuteCam blocks creating the folder, so saving fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CuteCam").createNewFile());
		FragmentMainActivity h = gallery();
		click(h, R.id.share_button);
		assertNotEquals(View.VISIBLE, h.findViewById(R.id.share_preview_lay).getVisibility());
		assertNull(h.getSupportFragmentManager().findFragmentByTag(SDKMasterPreviewProFragment.class.getSimpleName()));
		assertEquals("couldn't save image.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheOpenStripThenAsksToDiscard() throws Exception {
		FragmentMainActivity h = gallery();
		click(h, R.id.filter_button);
		// The first back only closes the effect strip and brings the share button back; the second
		// asks to discard.
		h.onBackPressed();
		assertEquals(View.GONE, h.findViewById(R.id.filter_and_watermrk_layout).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.share_button).getVisibility());
		h.onBackPressed();
		assertEquals("You will loose all of your changes!!",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	static void idleUntil(Callable<Boolean> done) throws Exception {
		// Polls for up to 10 s of wall time, idling the main looper about every 5 ms, and fails
		// when the time runs out.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
		}
		fail("timed out");
	}
}
