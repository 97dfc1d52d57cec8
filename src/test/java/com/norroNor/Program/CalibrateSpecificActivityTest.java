/*
 * Drives a single-axis calibration run with gravity events sent through the sensor service. The
 * run takes a side once its reading stays steady for about two seconds of real time and vibrates,
 * and after both sides are taken it stores them and finishes, so tests wait on the wall clock.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroNor.anglesandlevels.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class CalibrateSpecificActivityTest {
	/** Starts the run for one axis with the Intent that the calibration list sends. */
	private static CalibrateSpecificActivity start(int axis) {
		Host.addSensorsAndCamera(false);
		CalibrateActivity list = Robolectric.buildActivity(CalibrateActivity.class, Host.tapHomeRow(3)).setup().get();
		list.findViewById(new int[] { R.id.x_Axis_Button, R.id.y_Axis_Button, R.id.z_Axis_Button }[axis]).performClick();
		Intent run = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(CalibrateSpecificActivity.class, run).setup().get();
	}

	/** Holds the device still, with reading z on the z axis, for a little over two seconds. */
	private static void holdZ(float z) throws InterruptedException {
		// 2.3 seconds of wall time, a margin over the two seconds a steady reading needs, with an
		// event every 50 ms.
		long end = System.nanoTime() + 2300000000L;
		while (System.nanoTime() < end) {
			// Small X and Y keep the sample to one axis over 0.6, so it is not dropped.
			Host.send(Host.GRAVITY, 0.1f, 0.1f, z);
			Thread.sleep(50);
		}
	}

	@Test
	public void upThenDownHeldSteadyVibratesEachTimeStoresBothAndFinishes() throws Exception {
		CalibrateSpecificActivity screen = start(2);
		assertEquals(screen._text[2], ((TextView) screen.findViewById(R.id.calibrate_instructions)).getText().toString());
		ImageView image = (ImageView) screen.findViewById(R.id.calibrate_image);
		assertEquals(R.drawable.z_image, shadowOf(image.getDrawable()).getCreatedFromResId());

		holdZ(9.7f);
		// A taken side vibrates for 500 ms; with one side done the run keeps going.
		assertEquals(500, shadowOf(screen.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		assertFalse(screen.isFinishing());
		ShadowVibrator.reset();
		holdZ(-9.9f);
		assertEquals(500, shadowOf(screen.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		assertTrue(screen.isFinishing());
		// The negative side is stored as its magnitude in slot 0 and the positive side in slot 1.
		assertEquals(9.9, AngleHandler._calibrations[2][0], 1e-5);
		assertEquals(9.7, AngleHandler._calibrations[2][1], 1e-5);
		// Six doubles of eight bytes each: both sides for all three axes.
		assertEquals(48, new File(screen.getFilesDir(), "calibrations.bin").length());
	}

	@Test
	public void cancelFinishesAndAStartWithoutIdFinishesAtOnce() {
		CalibrateSpecificActivity screen = start(0);
		screen.findViewById(R.id.calibrate_cancel).performClick();
		assertTrue(screen.isFinishing());
		Intent noId = new Intent(Host.app(), CalibrateSpecificActivity.class);
		// Without the Id extra the run finishes already in create.
		assertTrue(Robolectric.buildActivity(CalibrateSpecificActivity.class, noId).create().get().isFinishing());
	}

	@Test
	public void aSampleWithMoreThanOneAxisOver0_6IsDropped() {
		CalibrateSpecificActivity screen = start(2);
		// X at 0.7 and Z at 9 are two axes over 0.6, so _previousValue stays at 0.
		Host.send(Host.GRAVITY, 0.7f, 0f, 9f);
		assertEquals(0f, screen._previousValue, 0f);
		Host.send(Host.GRAVITY, 0.5f, 0f, 9f);
		assertEquals(9f, screen._previousValue, 0f);
	}

	@Test
	public void aJumpOfOver10PercentRestartsTheTwoSeconds() throws Exception {
		CalibrateSpecificActivity screen = start(2);
		Host.send(Host.GRAVITY, 0f, 0f, 9.5f);
		Host.send(Host.GRAVITY, 0f, 0f, 9.5f);
		long since = screen._milliTime;
		// The pause lets a restarted _milliTime come out larger than the saved one.
		Thread.sleep(20);
		// 9.0 is about 5 percent below 9.5, inside the limit, so the timer is kept.
		Host.send(Host.GRAVITY, 0f, 0f, 9.0f);
		assertEquals(since, screen._milliTime);
		Thread.sleep(20);
		// 8.0 is about 11 percent below 9.0 and 16 below 9.5, so the timer restarts.
		Host.send(Host.GRAVITY, 0f, 0f, 8.0f);
		assertTrue(screen._milliTime > since);
	}

	@Test
	public void aSideAlreadyDoneDoesNotCountAgain() throws Exception {
		CalibrateSpecificActivity screen = start(2);
		holdZ(9.7f);
		ShadowVibrator.reset();
		// 9.4 falls on the positive side, already taken at 9.7, so neither the value nor the
		// vibration changes.
		holdZ(9.4f);
		assertEquals(9.7, screen._posValue, 1e-5);
		assertEquals(0, shadowOf(screen.getSystemService(android.os.Vibrator.class)).getMilliseconds());
	}
}
