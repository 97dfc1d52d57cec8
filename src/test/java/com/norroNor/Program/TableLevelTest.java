/*
 * Tilts the device 20.5 degrees about one axis and 40.5 about the other with Z at 9, then checks
 * the edge readouts and where the two bubbles sit.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableLevelTest {
	@Test
	public void tiltMovesTheTwoBubblesAndShowsXAndYOnTheEdges() {
		Host.addSensorsAndCamera(false);
		TableLevel level = Robolectric.buildActivity(TableLevel.class, Host.tapHomeRow(1)).setup().get();
		float z = 9f;
		// X over Z is tan 20.5 and Y over Z is -tan 40.5, so the angles do not depend on Z.
		Host.hold(Host.GRAVITY, (float) (z * Math.tan(Math.toRadians(20.5))), (float) (-z * Math.tan(Math.toRadians(40.5))), z);

		RecordingCanvas screen = new RecordingCanvas(level._tlv);
		assertEquals(Arrays.asList("-20", "40", "20", "-40"), screen.texts);
		int x = level._tlv.getWidth() / 2, y = level._tlv.getHeight() / 2;
		// The horizontal bubble follows the 40 reading and stays on the centre line; the vertical
		// one follows -20.
		assertEquals((int) (40 / 90.0f * x + x), screen.bitmaps.get(3).centerX());
		assertEquals(y, screen.bitmaps.get(3).centerY());
		assertEquals((int) (-20 / 90.0f * y + y), screen.bitmaps.get(4).centerY());
		assertEquals(x, screen.bitmaps.get(4).centerX());
	}
}
