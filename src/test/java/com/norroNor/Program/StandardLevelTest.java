/*
 * Tests the standard level's response to gravity and its camera background; readouts, the yellow
 * line and the two bubbles are read from a redraw. Camera tests keep the controller so pause and
 * resume can be driven, and enabling the camera without the camera feature finishes the screen.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norroNor.anglesandlevels.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StandardLevelTest {
	private static ActivityController<StandardLevel> start(boolean camera) {
		Host.addSensorsAndCamera(camera);
		return Robolectric.buildActivity(StandardLevel.class, Host.tapHomeRow(0)).setup();
	}

	@Test
	public void gravityTurnsTheLineMovesBothBubblesAndSetsTheFourReadouts() {
		StandardLevel level = start(false).get();
		double tilt = Math.toRadians(30.5);
		// The reading lies in the X-Y plane at 30.5 degrees from X, with a small Z.
		Host.hold(Host.GRAVITY, (float) (9.8 * Math.cos(tilt)), (float) (9.8 * Math.sin(tilt)), 0.3f);

		RecordingCanvas screen = new RecordingCanvas(level._slv);
		// The readouts step by -90 degrees, wrapped into -180 to 180: 30, -60, -150, then -240
		// shown as 120.
		assertEquals(Arrays.asList("30", "-60", "-150", "120"), screen.texts);
		float[] line = screen.yellowLines.get(0);
		// Screen y grows downward, so a 30.5 degree tilt gives a line at -30.5 in screen
		// coordinates.
		assertEquals(-30.5, Math.toDegrees(Math.atan2(line[3] - line[1], line[2] - line[0])), 0.1);
		int x = level._slv.getWidth() / 2, y = level._slv.getHeight() / 2;
		Rect onHorizontalPipe = screen.bitmaps.get(3), onVerticalPipe = screen.bitmaps.get(4);
		// A bubble sits reading / 90 of the half-length from the centre: for -30 on a 480-wide
		// view, -80 + 240 = 160, a third of the way to the left edge.
		assertEquals((int) (-30 / 90.0f * x + x), onHorizontalPipe.centerX());
		assertEquals((int) (-60 / 90.0f * y + y), onVerticalPipe.centerY());
	}

	@Test
	public void cameraShowsBehindTheLevelClosesOnPauseReopensOnResumeAndSwitchesFocus() {
		ActivityController<StandardLevel> controller = start(true);
		StandardLevel level = controller.get();
		Button toggle = (Button) level.findViewById(R.id.EnableCamera);
		Button focus = (Button) level.findViewById(R.id.Level_FocusButton);
		FrameLayout preview = (FrameLayout) level.findViewById(R.id.camera_preview);

		toggle.performClick();
		assertEquals("Disable Camera", toggle.getText().toString());
		assertTrue(preview.getChildAt(0) instanceof CameraView);
		assertEquals(View.VISIBLE, focus.getVisibility());
		// While the camera shows, the level view draws no bitmaps.
		assertTrue(new RecordingCanvas(level._slv).bitmaps.isEmpty());

		Camera camera = ReflectionHelpers.getField(level, "_cam");
		Host.allowMacroFocus(camera);
		focus.performClick();
		assertEquals("Set Auto Focus", focus.getText().toString());
		assertEquals("macro", camera.getParameters().getFocusMode());
		focus.performClick();
		assertEquals("Set Macro Focus", focus.getText().toString());
		assertEquals("auto", camera.getParameters().getFocusMode());

		controller.pause();
		// Pausing releases the camera and empties the preview; resume builds a new one.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, preview.getChildCount());
		controller.resume();
		assertTrue(preview.getChildAt(0) instanceof CameraView);

		toggle.performClick();
		assertEquals("Enable Camera", toggle.getText().toString());
		assertEquals(0, preview.getChildCount());
		assertEquals(View.INVISIBLE, focus.getVisibility());
		assertEquals(5, new RecordingCanvas(level._slv).bitmaps.size());
	}

	@Test
	public void withNoCameraEnablingItFinishesTheScreen() {
		StandardLevel level = start(false).get();
		level.findViewById(R.id.EnableCamera).performClick();
		assertTrue(level.isFinishing());
	}
}
