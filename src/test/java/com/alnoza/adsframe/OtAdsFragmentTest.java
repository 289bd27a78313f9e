/*
 * These Robolectric tests run the cross-promotion fragment against the stub servers, which are
 * started before each test. Each test hosts the fragment in OtAdsExampleActivity and waits for its
 * load to end. It then checks the list's row count, the title's visibility and the toasts that the
 * host's callbacks show for clicks.
 */
package com.alnoza.adsframe;

import static com.evnonex.stickerlib.StickerTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class OtAdsFragmentTest {

	@Before
	public void setUp() {
		StubServers.start();
	}

	/** The strip's list once its load has ended. */
	private static RecyclerView loaded(OtAdsFragment fragment) throws Exception {
		final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.adsListView);
		// Either end state counts, so the helper serves both a filled list and a failed load that
		// never sets an adapter.
		waitFor(() -> list.getAdapter() != null || fragment.getView().findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return list;
	}

	private static RecyclerView show(OtAdsExampleActivity host, String hostPackage, String file) throws Exception {
		OtAdsFragment fragment = OtAdsFragment.newInstance(hostPackage, file, 0, 0, "#FFFFFF", "#000000");
		// commitNow creates the fragment's view immediately, so loaded() can look it up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return loaded(fragment);
	}

	@Test
	public void stripShowsTheListWithoutTheHostsOwnAppAndReportsClicks() throws Exception {
		OtAdsExampleActivity host = Robolectric.buildActivity(OtAdsExampleActivity.class).setup().get();
		RecyclerView list = loaded((OtAdsFragment) host.getSupportFragmentManager().getFragments().get(0));
		assertEquals(2, list.getAdapter().getItemCount());
		View root = (View) list.getParent();
		assertEquals(View.VISIBLE, root.findViewById(R.id.ads_title_textTag).getVisibility());

		// Measuring and laying out at 1080x400 creates the row views; before layout, getChildAt
		// has no children to return.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 400);
		list.getChildAt(1).findViewById(R.id.rcyclelayout).performClick();
		assertEquals("Face Mask", ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.ads_see_more).performClick();
		// The more button hands the host a class name, which the host toasts as given.
		assertEquals("Ads FrameWork", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entryMissingAFieldIsSkippedAndAMissingListShowsNothing() throws Exception {
		OtAdsExampleActivity host = Robolectric.buildActivity(OtAdsExampleActivity.class).setup().get();
		RecyclerView list = show(host, "com.alnoza.cutecam", "partial_ads.json");
		assertEquals(1, list.getAdapter().getItemCount());

		RecyclerView none = show(host, "com.alnoza.cutecam", "no_such_file.json");
		// A missing file leaves the adapter unset, and the title is INVISIBLE rather than GONE.
		assertTrue(none.getAdapter() == null);
		assertEquals(View.INVISIBLE, ((View) none.getParent()).findViewById(R.id.ads_title_textTag).getVisibility());
	}

	@Test
	public void stripBackFromTheBackStackShowsEachAdOnce() throws Exception {
		OtAdsExampleActivity host = Robolectric.buildActivity(OtAdsExampleActivity.class).setup().get();
		OtAdsFragment fragment = (OtAdsFragment) host.getSupportFragmentManager().getFragments().get(0);
		loaded(fragment);
		// Replacing the fragment on the back stack destroys the strip's view. Popping it rebuilds
		// the view on the same fragment instance, whose new load must not add the ads a second
		// time.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(2, loaded(fragment).getAdapter().getItemCount());
	}
}
