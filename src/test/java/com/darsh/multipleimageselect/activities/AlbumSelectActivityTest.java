/*
 * Tests the multi-image picker's album screen on real files. setUp writes three 40×30 PNGs, plus a
 * text file named broken.png, into two temporary folders and installs both folders in
 * FakeMediaStore, so the picker lists "Holiday" and "Camera". The helpers start the activity with
 * extras for the grid, limit, first selected slot and preselected images. They then idle the main
 * looper while polling, for up to 10 s, until background loads and progress dialogs are done.
 * Slots, close buttons and the count text are found by resource names built from a prefix and a
 * slot number. The tests cover slot frames and tints, filling and clearing slots, the returned
 * list, restoring preselected images and which slot the next image goes to.
 */
package com.darsh.multipleimageselect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Album;
import com.darsh.multipleimageselect.models.SelectedImage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.device.FakeMediaStore;

// Native graphics: the real decoder, so that a file that is no image fails to decode.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {
	/**
	 * TemporaryFolder gives each test fresh folders and removes them after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * sea and hill live in Holiday; cat and broken live in Camera.
	 */
	private File sea, hill, cat, broken;

	@Before
	public void setUp() throws Exception {
		File holiday = tmp.newFolder("Holiday"), camera = tmp.newFolder("Camera");
		sea = png(holiday, "sea.png");
		hill = png(holiday, "hill.png");
		cat = png(camera, "cat.png");
		// broken has a .png name but holds text bytes, so the native decoder rejects it and the
		// picker must show its format toast.
		broken = new File(camera, "broken.png");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not an image".getBytes("UTF-8"));
		}
		// Two folders become two albums; albums() waits for exactly that count.
		FakeMediaStore.install(holiday, camera);
	}

	@Test
	public void showsTheSlotsAndTheAlbums() throws Exception {
		// Grid 35, limit 9, slot 1 selected first, nothing preselected.
		AlbumSelectActivity a = start(35, 9, 1, null);
		for (int n = 1; n <= 9; n++) {
			ImageView slot = slot(a, n);
			assertEquals(View.VISIBLE, slot.getVisibility());
			// The frame for slot n is looked up by the name "f" + grid + "_" + n (f35_1 … f35_9);
			// sharing a ConstantState shows the slot uses that same resource.
			int frame = a.getResources().getIdentifier("f35_" + n, "drawable", a.getPackageName());
			assertSame(a.getResources().getDrawable(frame).getConstantState(), slot.getBackground().getConstantState());
			// Only the selected slot, slot 1 here, gets the selected colour; equality holds
			// because tint() builds a filter with the same colour and MULTIPLY mode.
			assertEquals(tint(a, n == 1 ? R.color.multiple_image_frame_selected : R.color.multiple_image_frame_original),
					slot.getBackground().getColorFilter());
		}
		GridView albums = albums(a);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < albums.getCount(); i++) {
			names.add(((Album) albums.getItemAtPosition(i)).name);
		}
		// containsAll leaves the album order open.
		assertTrue(names.containsAll(Arrays.asList("Camera", "Holiday")));
		GridView images = open(a, "Holiday");
		assertEquals(2, images.getCount());
		// Either Holiday file may come first, so only membership is checked.
		assertTrue(Arrays.asList(sea.getPath(), hill.getPath()).contains(images.getItemAtPosition(0)));
		// The album list and the opened image grid are each on the back stack.
		assertEquals(2, a.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void fillsAndClearsSlots() throws Exception {
		AlbumSelectActivity a = start(35, 9, 1, null);
		tap(open(a, "Holiday"), sea);
		assertNotNull(bitmap(a, 1));
		assertEquals(View.VISIBLE, view(a, "close", 1).getVisibility());
		assertEquals("1 photo selected  ( max 9 )", count(a));
		// Filling slot 1 moves the selection tint on to slot 2.
		assertEquals(tint(a, R.color.multiple_image_frame_selected), slot(a, 2).getBackground().getColorFilter());

		view(a, "close", 1).performClick();
		assertNull(bitmap(a, 1));
		assertEquals(View.GONE, view(a, "close", 1).getVisibility());
		assertEquals("0 photos selected  ( max 9 )", count(a));

		// Back pops the image grid to the album list; idling lets the swap finish before open()
		// looks for the Camera album.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The undecodable file leaves slot 1 empty and shows the toast.
		tap(open(a, "Camera"), broken);
		assertEquals("Image format not supported", ShadowToast.getTextOfLatestToast());
		assertNull(bitmap(a, 1));
	}

	@Test
	public void returnsTheChoice() throws Exception {
		AlbumSelectActivity a = start(35, 9, 1, null);
		tap(open(a, "Holiday"), hill);
		// The fab id has no slot number, so view() is called with 0, which uses the bare name.
		view(a, "fab", 0).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<SelectedImage> images = shadowOf(a).getResultIntent().getParcelableArrayListExtra("images");
		// The result always holds limit entries: a filled slot gives its path and 1-based slot
		// number, and an empty one gives "no_path_selected" and 0.
		assertEquals(9, images.size());
		assertEquals(hill.getPath(), images.get(0).path);
		assertEquals(1, images.get(0).position);
		for (int i = 1; i < 9; i++) {
			assertEquals("no_path_selected", images.get(i).path);
			assertEquals(0, images.get(i).position);
		}

		// A second activity with nothing chosen; back finishes it with RESULT_CANCELED.
		AlbumSelectActivity b = start(35, 9, 1, null);
		b.onBackPressed();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}

	@Test
	public void restoresImagesIntoTheirSlotsWithoutMovingTheSelection() throws Exception {
		// Selection at slot 2 with images restored into slots 3 and 5; the restore fills those
		// slots but leaves the selection tint on slot 2, and slot 3 keeps the original tint.
		AlbumSelectActivity a = start(35, 9, 2, new ArrayList<>(Arrays.asList(
				new SelectedImage(sea.getPath(), 3), new SelectedImage(cat.getPath(), 5))));
		// Waits for the restore loads to close their progress dialogs.
		settle();
		assertNotNull(bitmap(a, 3));
		assertNotNull(bitmap(a, 5));
		assertEquals(View.VISIBLE, view(a, "close", 5).getVisibility());
		assertEquals("2 photos selected  ( max 9 )", count(a));
		assertEquals(tint(a, R.color.multiple_image_frame_selected), slot(a, 2).getBackground().getColorFilter());
		assertEquals(tint(a, R.color.multiple_image_frame_original), slot(a, 3).getBackground().getColorFilter());
	}

	@Test
	public void nextEmptySlotWrapsToTheLowestAndRefillsDoNotCount() throws Exception {
		// Grid 4, limit 3, selection on slot 3, cat in slot 1. Tapping sea fills slot 3, and the
		// search for the next empty slot wraps to the lowest one, slot 2. Hill fills slot 2,
		// giving 3 of 3. A further tap when every slot is full replaces an image without raising
		// the count.
		AlbumSelectActivity a = start(4, 3, 3, new ArrayList<>(Arrays.asList(new SelectedImage(cat.getPath(), 1))));
		settle();
		GridView images = open(a, "Holiday");
		tap(images, sea);
		assertNotNull(bitmap(a, 3));
		assertEquals(tint(a, R.color.multiple_image_frame_selected), slot(a, 2).getBackground().getColorFilter());
		tap(images, hill);
		assertEquals("3 photos selected  ( max 3 )", count(a));
		tap(images, sea);
		assertEquals("3 photos selected  ( max 3 )", count(a));
	}

	@Test
	public void closeCountsDownAndTheClosedSlotTakesTheNextImage() throws Exception {
		// Slots 1 and 2 filled, selection on 3. Closing slot 1 makes it the target, so cat lands
		// there, the tint moves to slot 3 and the result lists cat first and hill second.
		AlbumSelectActivity a = start(35, 9, 3, new ArrayList<>(Arrays.asList(
				new SelectedImage(sea.getPath(), 1), new SelectedImage(hill.getPath(), 2))));
		settle();
		view(a, "close", 1).performClick();
		assertEquals("1 photo selected  ( max 9 )", count(a));
		tap(open(a, "Camera"), cat);
		assertEquals("2 photos selected  ( max 9 )", count(a));
		assertEquals(tint(a, R.color.multiple_image_frame_selected), slot(a, 3).getBackground().getColorFilter());
		view(a, "fab", 0).performClick();
		ArrayList<SelectedImage> result = shadowOf(a).getResultIntent().getParcelableArrayListExtra("images");
		assertEquals(cat.getPath(), result.get(0).path);
		assertEquals(hill.getPath(), result.get(1).path);
	}

	private static File png(File folder, String name) throws Exception {
		File file = new File(folder, name);
		// A blank RGB image is enough to give a valid PNG the decoder accepts.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static AlbumSelectActivity start(int gridNo, int limit, int frameNo, ArrayList<SelectedImage> images) {
		// The extras grid_no, limit, frame_no and, when given, images are what the activity reads
		// at start.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.alnoza.cutecam", AlbumSelectActivity.class.getName())
				.putExtra("grid_no", gridNo).putExtra("limit", limit).putExtra("frame_no", frameNo);
		if (images != null) {
			intent.putParcelableArrayListExtra("images", images);
		}
		return Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Polls every 5 ms, idling the main looper each time so that callbacks from background
		// work run; fails after 10 s.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		fail("timed out");
	}

	// Waits until every load task has closed its progress dialog.
	private static void settle() throws Exception {
		// getShownDialogs also returns dismissed dialogs, so each one is checked with isShowing;
		// with no dialog ever shown the wait ends at once.
		idleUntil(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	private static GridView albums(AlbumSelectActivity a) throws Exception {
		// Waits for the adapter and for both installed albums to be listed.
		idleUntil(() -> grid(a).getAdapter() != null && grid(a).getCount() == 2);
		return grid(a);
	}

	private static GridView open(AlbumSelectActivity a, String album) throws Exception {
		GridView albums = albums(a);
		for (int i = 0; i < albums.getCount(); i++) {
			if (((Album) albums.getItemAtPosition(i)).name.equals(album)) {
				// Clicks with a null view, using the position as the id.
				albums.performItemClick(null, i, i);
			}
		}
		// The image grid reuses the id grid_view_album_select in a new view, so grid() returns a
		// different GridView once the album opens; the wait checks for that object change.
		idleUntil(() -> grid(a) != albums);
		return grid(a);
	}

	private static void tap(GridView images, File image) throws Exception {
		for (int i = 0; i < images.getCount(); i++) {
			// Items of the image grid are file path strings.
			if (images.getItemAtPosition(i).equals(image.getPath())) {
				images.performItemClick(null, i, i);
			}
		}
		settle();
	}

	private static GridView grid(AlbumSelectActivity a) {
		return (GridView) a.findViewById(R.id.grid_view_album_select);
	}

	private static ImageView slot(AlbumSelectActivity a, int n) {
		return (ImageView) view(a, "iv", n);
	}

	private static Bitmap bitmap(AlbumSelectActivity a, int n) {
		Drawable drawable = slot(a, n).getDrawable();
		// An empty slot has no drawable or a drawable that is not a BitmapDrawable, and both give
		// null.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static View view(AlbumSelectActivity a, String name, int n) {
		// With n 0 the bare name is used; otherwise the number is appended, e.g. "close1" or
		// "iv3".
		return a.findViewById(a.getResources().getIdentifier(n == 0 ? name : name + n, "id", a.getPackageName()));
	}

	private static String count(AlbumSelectActivity a) {
		return ((TextView) view(a, "tvimage_count", 0)).getText().toString();
	}

	private static PorterDuffColorFilter tint(AlbumSelectActivity a, int color) {
		// Rebuilds the filter a slot is expected to carry from the colour resource, with MULTIPLY
		// mode.
		return new PorterDuffColorFilter(ContextCompat.getColor(a, color), PorterDuff.Mode.MULTIPLY);
	}
}
