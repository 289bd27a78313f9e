/*
 * Drives the share screen's product grid end to end under Robolectric with native graphics. Both
 * tests get the share activity from the gallery helper, click the share button and idle the main
 * looper before looking up the grid fragment by its tag. The first test then taps the first
 * product card and checks the intent that opens the shop. It builds the shop activity from that
 * same intent and waits for it to start the editor for a result whose extras carry the saved
 * file's path and the product data. The second test binds the grid twice and checks that the first
 * card's mask holds exactly one child.
 */
package com.alnoza.stylebaby;

import static com.evnonex.stickerlib.StickerTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.alnoza.cutecam.share.FragmentMainActivity;
import com.alnoza.cutecam.share.PhotoEditorTest;
import com.alnoza.sdkphonecasemaker.PhoneSDKMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SDKMasterPreviewProFragmentTest {

	@Test
	public void aTapOnAProductOpensTheShopWhichOpensTheEditorWithTheSavedPhoto() throws Exception {
		FragmentMainActivity share = PhotoEditorTest.gallery();
		share.findViewById(R.id.share_button).performClick();
		// Idling runs the work posted by the click, so the saved file and the grid fragment exist
		// before the next lines read them.
		shadowOf(Looper.getMainLooper()).idle();
		File saved = new File(Environment.getExternalStorageDirectory(), "CuteCam").listFiles()[0];
		// The fragment is registered under its simple class name, and its root view is the grid
		// itself, hence the cast.
		RecyclerView grid = (RecyclerView) share.getSupportFragmentManager()
				.findFragmentByTag(SDKMasterPreviewProFragment.class.getSimpleName()).getView();
		// A RecyclerView creates view holders only during layout, so an exact 320×2000 measure and
		// layout is needed before position 0 has a holder; without it
		// findViewHolderForAdapterPosition returns null.
		grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 320, 2000);
		grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdk_sshare_product_ly).performClick();

		// getNextStartedActivity removes the intent from the shadow's queue, so it is read once
		// and reused below.
		Intent shop = shadowOf(share).getNextStartedActivity();
		assertEquals(PhoneSDKMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("productSelection", shop.getStringExtra("callerType"));

		// The shop is given the phone-state permission and a device id on the shadow
		// TelephonyManager before it is built, so its startup can read a device id.
		shadowOf(share.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) share.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Building from the captured intent hands the shop the same extras the grid sent,
		// including callerType.
		PhoneSDKMainActivity main = Robolectric.buildActivity(PhoneSDKMainActivity.class, shop).setup().get();
		// peekNextStartedActivityForResult leaves the entry in place, so the next line can still
		// take it; waitFor idles for at most 20 s.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EditorFirstActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(8080, editor.requestCode);
		assertEquals(saved.getPath(), editor.intent.getStringExtra("EDITOR_EDIT_ORG_IMAGE_URL"));
		assertEquals("editor_case_mask", editor.intent.getStringExtra("MASK_IMAGE"));
		assertEquals("PHONE_CASE", editor.intent.getStringExtra("product_type"));
		assertEquals("599", editor.intent.getStringExtra("EDITOR_EDIT_PRODUCT_ORG_PRICE"));
		// The shop's launch fragment is still attached after it has started the editor.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SDKLaunchFragment"));
	}

	@Test
	public void aCardBoundAgainKeepsOnePhotoInItsMask() throws Exception {
		FragmentMainActivity share = PhotoEditorTest.gallery();
		share.findViewById(R.id.share_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = (RecyclerView) share.getSupportFragmentManager()
				.findFragmentByTag(SDKMasterPreviewProFragment.class.getSimpleName()).getView();
		// Each pass calls notifyDataSetChanged and then lays the grid out again, which binds the
		// visible cards again; after the second bind the child count below shows whether binding
		// replaces the photo view or adds one more.
		for (int bind = 0; bind < 2; bind++) {
			grid.getAdapter().notifyDataSetChanged();
			grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 320, 2000);
		}
		// frame1 is the card's mask container; one child means one photo.
		ViewGroup mask = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame1);
		assertEquals(1, mask.getChildCount());
	}
}
