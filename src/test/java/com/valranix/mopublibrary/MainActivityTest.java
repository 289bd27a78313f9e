/*
 * Starts MainActivity through its full lifecycle and checks that its content root is of the same
 * view class as a fresh inflation of activity_main, and that a support action bar is set.
 */
package com.valranix.mopublibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithItsLayout() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		View root = content.getChildAt(0);
		assertNotNull(root);
		// Inflating makes a new view, so the classes are compared rather than the instances.
		assertEquals(activity.getLayoutInflater().inflate(R.layout.activity_main, null).getClass(), root.getClass());
		assertNotNull(activity.getSupportActionBar());
	}
}
