package com.alnoza.adsframe;

import static com.evnonex.stickerlib.StickerTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.alnoza.data.AppAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class OtAdsFragmentTest {

	/** A host app screen: nothing in the app hosts the strip. */
	public static class Host extends FragmentActivity implements OtAdsFragment.OtAdsListener {
		final List<String> events = new ArrayList<>();
		int frameId;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frameId = View.generateViewId();
			frame.setId(frameId);
			setContentView(frame);
		}

		@Override
		public void onAppAdClickInteraction(AppAdInfo ad) {
			events.add("ad " + ad.getImageUrl());
		}

		@Override
		public void onClickMoreInteraction(String className) {
			events.add("more " + className);
		}
	}

	@Before
	public void setUp() {
		StubServers.start();
	}

	private static RecyclerView show(Host host, String hostPackage, String file) throws Exception {
		OtAdsFragment fragment = OtAdsFragment.newInstance(hostPackage, file, 0, 0, "#FFFFFF", "#000000");
		host.getSupportFragmentManager().beginTransaction().add(host.frameId, fragment).commitNow();
		final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.adsListView);
		waitFor(() -> list.getAdapter() != null || fragment.getView().findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void stripShowsTheListWithoutTheHostsOwnAppAndReportsClicks() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		RecyclerView list = show(host, "com.alnoza.cutecam", "mobilecases_ads.json");
		assertEquals(2, list.getAdapter().getItemCount());
		View root = (View) list.getParent();
		assertEquals(View.VISIBLE, root.findViewById(R.id.ads_title_textTag).getVisibility());

		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 400);
		list.getChildAt(1).findViewById(R.id.rcyclelayout).performClick();
		root.findViewById(R.id.ads_see_more).performClick();
		assertEquals("ad https://ads.example/sdk/mobilecases/ot_ads_json/images/banner_2.png", host.events.get(0));
		assertEquals("more Ads FrameWork", host.events.get(1));
	}

	@Test
	public void entryMissingAFieldIsSkippedAndAMissingListShowsNothing() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		RecyclerView list = show(host, "com.alnoza.cutecam", "partial_ads.json");
		assertEquals(1, list.getAdapter().getItemCount());

		RecyclerView none = show(host, "com.alnoza.cutecam", "no_such_file.json");
		assertTrue(none.getAdapter() == null);
		assertEquals(View.INVISIBLE, ((View) none.getParent()).findViewById(R.id.ads_title_textTag).getVisibility());
	}
}
