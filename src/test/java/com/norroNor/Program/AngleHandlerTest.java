/*
 * Checks how AngleHandler scales raw readings by the stored per-axis calibration, reads and writes
 * that calibration file, and turns readings into angles. Its calibration array and gravity flag
 * are static and shared by every handler and screen, so each test sets or clears them first.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;

import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class AngleHandlerTest {
	/**
	 * Calls setLastAngle directly, bypassing the sensor service, with the same reading twice.
	 */
	private static void hold(AngleHandler handler, Sensor sensor, float x, float y, float z) {
		for (int i = 0; i < 2; i++)
			handler.setLastAngle(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, z }).build());
	}

	private static AngleHandler unscaledHandler() {
		// With the calibration cleared the tests expect angles from the raw components; clearing
		// the gravity flag lets accelerometer readings count again.
		AngleHandler._calibrations = null;
		AngleHandler._gravityData = false;
		return new AngleHandler();
	}

	private static void assertAll9_8() {
		for (double[] axis : AngleHandler._calibrations)
			assertArrayEquals(new double[] { 9.8, 9.8 }, axis, 1e-6);
	}

	@Test
	public void theStoredCalibrationIsReadBackOnTheNextStartAndScalesEveryReading() {
		AngleHandler._calibrations = new double[][] { { 9.8, 4.9 }, { 9.8, 9.8 }, { 9.8, 9.8 } };
		AngleHandler.saveCalibration(Host.app());
		AngleHandler._calibrations = null;
		Host.addSensorsAndCamera(false);
		TableLevel level = Robolectric.buildActivity(TableLevel.class, Host.tapHomeRow(1)).setup().get();
		assertEquals(4.9, AngleHandler._calibrations[0][1], 0);

		// Scaled, X is 4.9 / 4.9 times ten, so 10, and Z is 4.9 / 9.8 times ten, so 5; atan of 10
		// / 5 is about 63.4 degrees.
		Host.hold(Host.GRAVITY, 4.9f, 0.5f, 4.9f);
		// Unscaled the X angle would be 45; 4.9 on the positive X side counts as a whole 1 g.
		assertEquals("-63", new RecordingCanvas(level._tlv).texts.get(0));
	}

	@Test
	public void eachAnglePairTakesItsTwoComponentsInOrder() {
		AngleHandler handler = unscaledHandler();
		hold(handler, Host.GRAVITY, 1, 2, 3);
		int[] types = { AngleHandler.ANGLE_XY, AngleHandler.ANGLE_YX, AngleHandler.ANGLE_XZ, AngleHandler.ANGLE_ZX,
				AngleHandler.ANGLE_YZ, AngleHandler.ANGLE_ZY };
		// Each pair gives the components in the order atan2 takes them for the matching type, from
		// the reading (1, 2, 3).
		double[][] pairs = { { 1, 2 }, { 2, 1 }, { 1, 3 }, { 3, 1 }, { 2, 3 }, { 3, 2 } };
		for (int i = 0; i < 6; i++)
			assertEquals(Math.atan2(pairs[i][0], pairs[i][1]), handler.getAngle(types[i]), 1e-6);
	}

	@Test
	public void negativeAndPositiveReadingsAreScaledByTheirOwnStoredValue() {
		AngleHandler._calibrations = new double[][] { { 4.9, 19.6 }, { 1, 1 }, { 2, 8 } };
		// Negative readings divide by the first stored value and positive ones by the second, then
		// scale by ten: -9.8 / 4.9 is -2, giving -20, and 9.8 / 19.6 is 0.5, giving 5.
		assertEquals(-20.0, AngleHandler.calibrated(-9.8f, 0), 1e-5);
		assertEquals(5.0, AngleHandler.calibrated(9.8f, 0), 1e-5);
		assertEquals(-49.0, AngleHandler.calibrated(-9.8f, 2), 1e-5);
		assertEquals(12.25, AngleHandler.calibrated(9.8f, 2), 1e-5);
	}

	@Test
	public void aMissingOrShortFileGives9_8EverywhereAndASaveReadsBackInOrder() throws Exception {
		Context context = Host.app();
		AngleHandler.loadCalibration(context);
		assertAll9_8();

		double[][] saved = { { 1, 2 }, { 3, 4 }, { 5, 6 } };
		AngleHandler._calibrations = saved;
		AngleHandler.saveCalibration(context);
		AngleHandler.loadCalibration(context);
		assertArrayEquals(saved, AngleHandler._calibrations);

		// Three doubles are fewer than the six a full file holds, and the whole load falls back to
		// 9.8.
		DataOutputStream shortFile = new DataOutputStream(context.openFileOutput("calibrations.bin", Context.MODE_PRIVATE));
		shortFile.writeDouble(1);
		shortFile.writeDouble(2);
		shortFile.writeDouble(3);
		shortFile.close();
		AngleHandler.loadCalibration(context);
		assertAll9_8();
	}

	@Test
	public void onceAGravityEventHasComeAccelerometerEventsAreIgnored() {
		AngleHandler handler = unscaledHandler();
		hold(handler, Host.ACCELEROMETER, 1, 1, 1);
		assertEquals(Math.atan2(1, 1), handler.getAngle(AngleHandler.ANGLE_XY), 1e-6);
		hold(handler, Host.GRAVITY, 2, 3, 4);
		// After the gravity event this later accelerometer reading leaves the angle at the gravity
		// values.
		hold(handler, Host.ACCELEROMETER, 5, 7, 9);
		assertEquals(Math.atan2(2, 3), handler.getAngle(AngleHandler.ANGLE_XY), 1e-6);
	}

	@Test
	public void rotateAngleWrapsIntoMinus180To180() {
		assertEquals(10, AngleHandler.rotateAngle(10, 0));
		// 200 is past 180, so a full turn comes off: 200 - 360 = -160.
		assertEquals(-160, AngleHandler.rotateAngle(200, 0));
	}
}
