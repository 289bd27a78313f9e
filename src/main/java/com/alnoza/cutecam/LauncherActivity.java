/*
 * Two buttons each start another activity for a result. onActivityResult then chooses the editor
 * extra by the request code and always hands the editor a file path, not a uri. The camera path is
 * fixed before the capture starts and kept in capture, because the camera writes to that file and
 * returns no path of its own.
 */
package com.alnoza.cutecam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.alnoza.cutecam.share.FragmentMainActivity;
import com.alnoza.cutecam.utils.RealImagePathUtil;

import java.io.File;

/**
 * The app's start: a photo from the gallery ("image") or a back camera's plain capture ("file_cap")
 * opens the photo editor. A cancelled pick or capture leaves this screen as it is.
 */
public class LauncherActivity extends Activity {

	/**
	 * Request codes that tell onActivityResult which button started the result.
	 */
	private static final int PICK_IMAGE = 1;
	private static final int CAPTURE_IMAGE = 2;

	private File capture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutecam_launcher);
		findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						PICK_IMAGE);
			}
		});
		findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each capture gets a new name from the current time in milliseconds, in the app's
				// own pictures folder, so earlier captures are not overwritten.
				capture = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"capture_" + System.currentTimeMillis() + ".jpg");
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capture)), CAPTURE_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Intent editor = new Intent(this, FragmentMainActivity.class);
		// A pick with no uri reaches the else branch and opens nothing. getRealPath can give null,
		// and the editor then gets a null "image".
		if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
			editor.putExtra("image", RealImagePathUtil.getRealPath(this, data.getData()));
		} else if (requestCode == CAPTURE_IMAGE && capture != null) {
			editor.putExtra("file_cap", capture.getPath());
		} else {
			return;
		}
		startActivity(editor);
	}
}
