package com.alnoza.stylebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SDKMasterPreviewProFragmentTest {
	/** The share screen's part: it opens what the panel asks for and closes its loading dialog. */
	public static class Host extends FragmentActivity implements SDKMasterPreviewProFragment.OnSDKPreviewFragmentInteractionListener {
		Intent started;
		boolean stopped;

		@Override
		public void startSDKForProduct(Intent intent) {
			started = intent;
		}

		@Override
		public void stopSDKAnimation() {
			stopped = true;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTapOnAProductOpensTheEditorWithTheSharedPhoto() throws Exception {
		File photo = tmp.newFile("shared.jpg");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, SDKMasterPreviewProFragment.newInstance(photo.getPath())).commitNow();
		assertTrue(host.stopped);
		RecyclerView grid = (RecyclerView) host.getSupportFragmentManager().getFragments().get(0).getView();
		grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 320, 2000);
		grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdk_sshare_product_ly).performClick();

		Intent editor = host.started;
		assertEquals(EditorFirstActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("editor_case_mask", editor.getStringExtra("MASK_IMAGE"));
		assertEquals("editor_case_cover", editor.getStringExtra("PHONE_IMAGE"));
		assertEquals("PHONE_CASE", editor.getStringExtra("product_type"));
		assertEquals("editorCallBack", editor.getStringExtra("callbacktype"));
		assertEquals(photo.getPath(), editor.getStringExtra("EDITOR_EDIT_ORG_IMAGE_URL"));
		assertEquals("0", editor.getStringExtra("EDITOR_EDIT_PRODUCT_ID"));
		assertEquals("599", editor.getStringExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE"));
	}
}
