/*
 * Checks that the home screen lists its four tools above the banner, each row fully shown and
 * starting its own screen, and that starting home loads the calibration, here falling back to 9.8
 * with no file.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norroNor.anglesandlevels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void fourToolsShowBesideTheBannerAndEachRowStartsItsTool() {
		// Cleared first so the final check proves the home screen filled it.
		AngleHandler._calibrations = null;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.angles_list);
		View ad = home.findViewById(R.id.angles_ad);
		String[] names = { "Standard Level", "Table Level", "Angle From Image", "Calibrate" };
		Class<?>[] tools = { StandardLevel.class, TableLevel.class, AngleFromImage.class, CalibrateActivity.class };

		assertEquals(4, list.getChildCount());
		// The banner has a height and the list ends at or above its top, so they do not overlap.
		assertTrue(ad.getHeight() > 0 && list.getBottom() <= ad.getTop());
		for (int row = 0; row < 4; row++) {
			TextView view = (TextView) list.getChildAt(row);
			assertEquals(names[row], view.getText().toString());
			assertTrue(view.getBottom() <= list.getHeight());
			list.performItemClick(view, row, row);
			assertEquals(tools[row].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(9.8, AngleHandler._calibrations[2][1], 1e-6);
	}
}
