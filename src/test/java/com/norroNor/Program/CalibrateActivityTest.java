/*
 * Tests the calibration list screen: its rows print each axis's stored negative and positive
 * values, each axis button starts a run for that axis and the row refreshes on return, and Reset
 * asks first and then stores 9.8 everywhere. The file is written before launching so the screen's
 * load finds it.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norroNor.anglesandlevels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalibrateActivityTest {
	/**
	 * Both arrays are indexed by axis, 0 for X through 2 for Z.
	 */
	private static final int[] ROWS = { R.id.x_Axis_Text, R.id.y_Axis_Text, R.id.z_Axis_Text };
	private static final int[] BUTTONS = { R.id.x_Axis_Button, R.id.y_Axis_Button, R.id.z_Axis_Button };

	private static CalibrateActivity start() {
		return Robolectric.buildActivity(CalibrateActivity.class, Host.tapHomeRow(3)).setup().get();
	}

	private static String row(Activity screen, int axis) {
		return ((TextView) screen.findViewById(ROWS[axis])).getText().toString();
	}

	@Test
	public void rowsShowStoredValuesEachAxisStartsItsRunAndResetAsksThenSets9_8() {
		AngleHandler._calibrations = new double[][] { { 9.5, 9.6 }, { 9.7, 9.9 }, { 10.1, 10.2 } };
		AngleHandler.saveCalibration(Host.app());
		CalibrateActivity screen = start();
		// The first stored value is shown negated, and both with five decimals.
		assertEquals("X Axis: -9.50000, 9.60000", row(screen, 0));
		assertEquals("Y Axis: -9.70000, 9.90000", row(screen, 1));
		assertEquals("Z Axis: -10.10000, 10.20000", row(screen, 2));

		for (int axis = 0; axis < 3; axis++) {
			screen.findViewById(BUTTONS[axis]).performClick();
			Intent run = shadowOf(screen).getNextStartedActivity();
			assertEquals(CalibrateSpecificActivity.class.getName(), run.getComponent().getClassName());
			assertEquals(axis, run.getIntExtra("Id", -1));
			// Changing the stored value before the result arrives shows the row is redrawn from
			// the calibration array even when the run was cancelled.
			AngleHandler._calibrations[axis][1] = 11;
			shadowOf(screen).receiveResult(run, Activity.RESULT_CANCELED, null);
			assertEquals(", 11.00000", row(screen, axis).substring(row(screen, axis).indexOf(',')));
		}

		screen.findViewById(R.id.calibrate_reset).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset", shadowOf(confirm).getTitle());
		assertEquals(", 11.00000", row(screen, 0).substring(row(screen, 0).indexOf(',')));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the confirmed reset has taken effect before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int axis = 0; axis < 3; axis++)
			assertEquals(": -9.80000, 9.80000", row(screen, axis).substring(6));
		// Reloading from the file shows the reset was saved as well.
		AngleHandler.loadCalibration(screen);
		for (double[] axis : AngleHandler._calibrations)
			assertArrayEquals(new double[] { 9.8, 9.8 }, axis, 1e-6);
	}

	@Test
	public void aSecondTapWhileARunIsOpenStartsNothing() {
		CalibrateActivity screen = start();
		screen.findViewById(R.id.x_Axis_Button).performClick();
		assertNotNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.y_Axis_Button).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
