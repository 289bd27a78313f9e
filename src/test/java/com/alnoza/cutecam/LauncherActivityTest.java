/*
 * These Robolectric tests cover LauncherActivity's two routes into the editor. Each test installs
 * FakeMediaStore, starts the activity from the app's launch intent, taps a button and checks the
 * request it sent. It then returns an answer with receiveResult and reads the Intent that started
 * FragmentMainActivity. A gallery answer must resolve to a real path under "image", whether it is
 * a content: or a file: uri. A capture must end up in the file named by EXTRA_OUTPUT and go on
 * under "file_cap". A cancelled answer starts nothing.
 */
package com.alnoza.cutecam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnoza.cutecam.share.FragmentMainActivity;
import com.alnoza.cutecam.share.PhotoEditorTest;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

import stubs.device.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

	/** The launcher as the app starts it, its button tapped: the request that it sent to another app. */
	private static ShadowActivity.IntentForResult tap(Activity launcher, int button) {
		assertTrue(launcher.findViewById(button).performClick());
		// Clearing after reading makes the editor Intent, started by a later result, the next
		// started activity rather than this request.
		ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).clearNextStartedActivities();
		return request;
	}

	private static Activity launch() {
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(LauncherActivity.class, start).setup().get();
	}

	/** The editor that the answer started, with the path that it was handed under the key. */
	private static String editorPath(Activity launcher, String key) {
		// This consumes the next started activity, so each call pairs with one receiveResult.
		Intent editor = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), editor.getComponent().getClassName());
		return editor.getStringExtra(key);
	}

	@Test
	public void galleryPickOpensTheEditorOnThePickedFile() throws Exception {
		File photo = PhotoEditorTest.image("picked.png", 60, 40);
		FakeMediaStore.install(photo);
		Activity launcher = launch();
		ShadowActivity.IntentForResult pick = tap(launcher, R.id.gallery_button);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// The media store's uri for the photo, then a file: uri: both give the photo's path.
		Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(stored));
		assertEquals(photo.getAbsolutePath(), editorPath(launcher, "image"));
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(photo.getAbsolutePath(), editorPath(launcher, "image"));
	}

	@Test
	public void cameraCaptureOpensTheEditorOnTheCapturedFile() throws Exception {
		// No photo is registered here, because the test itself writes the captured bytes through
		// the output uri.
		FakeMediaStore.install();
		File photo = PhotoEditorTest.image("shot.png", 60, 40);
		Activity launcher = launch();
		ShadowActivity.IntentForResult capture = tap(launcher, R.id.camera_button);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test does what a camera app would: it writes the PNG's bytes through the resolver to
		// the uri the launcher asked for.
		try (OutputStream out = launcher.getContentResolver().openOutputStream(output)) {
			out.write(FileUtils.readFileToByteArray(photo));
		}
		// A camera app given EXTRA_OUTPUT may answer with no data, so null is passed and the
		// launcher must rely on the uri it created.
		shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_OK, null);

		String path = editorPath(launcher, "file_cap");
		// Byte equality shows the editor received the very file written through the uri.
		assertArrayEquals(FileUtils.readFileToByteArray(photo), FileUtils.readFileToByteArray(new File(path)));
	}

	@Test
	public void cancelledPickOrCaptureStartsNothing() {
		FakeMediaStore.install();
		Activity launcher = launch();
		for (int button : new int[] { R.id.gallery_button, R.id.camera_button }) {
			ShadowActivity.IntentForResult request = tap(launcher, button);
			shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
			// Each button gets a fresh request from tap(), and the launcher must stay open after
			// the cancel.
			assertNull(shadowOf(launcher).getNextStartedActivity());
			assertFalse(launcher.isFinishing());
		}
	}
}
