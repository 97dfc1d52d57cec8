/*
 * Exercises the image-angle screen by launching it through the home list's third row, moving its
 * three markers with real touch events and reading back what the overlay draws. start fills the
 * shared _screen field that every other helper reads, so it must run first in each test. overlay
 * redraws the overlay view on each call, so marker rectangles and texts follow the latest moves.
 */
package com.norroNor.Program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norroNor.anglesandlevels.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AngleFromImageTest {
	private AngleFromImage _screen;

	private AngleFromImage start(boolean camera) {
		Host.addSensorsAndCamera(camera);
		_screen = Robolectric.buildActivity(AngleFromImage.class, Host.tapHomeRow(2)).setup().get();
		return _screen;
	}

	private RecordingCanvas overlay() {
		// The overlay's drawing is the first child of the overlay frame; the tests take bitmap n
		// in draw order as marker n.
		return new RecordingCanvas(((FrameLayout) _screen.findViewById(R.id.overlay_view)).getChildAt(0));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		_screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags a marker by its left quarter to (x, y). */
	private void drag(int marker, float x, float y) {
		Rect at = overlay().bitmaps.get(marker);
		touch(MotionEvent.ACTION_DOWN, at.left + at.width() / 4, at.centerY());
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Drags a marker so that its measuring point, three quarters across, lands on (x, y). */
	private void place(int marker, float x, float y) {
		// The grab point sits half a width left of the measuring point, so ending the drag half a
		// width short lands that point on x: for a 40-pixel marker the press starts at left + 10
		// and the drag ends at 130 to put left + 30 on 150.
		drag(marker, x - overlay().bitmaps.get(marker).width() / 2, y);
	}

	@Test
	public void previewFillsTheCameraViewMarkersGiveTheAngleAndPauseAndFocusWork() {
		start(true);
		assertTrue(((FrameLayout) _screen.findViewById(R.id.camera_view)).getChildAt(0) instanceof CameraView);
		// One end straight above the vertex at (150, 150) and the other straight to its right, so
		// the arms meet at a right angle.
		place(0, 150, 50);
		place(1, 150, 150);
		place(2, 250, 150);
		// The overlay draws four texts: the right angle and 270, the rest of a full turn, each
		// twice.
		assertEquals(Arrays.asList("90.0", "270.0", "90.0", "270.0"), overlay().texts);

		// The camera sits in a private field, read by reflection to check the preview state the
		// buttons drive.
		Camera camera = ReflectionHelpers.getField(_screen, "_cam");
		Button pause = (Button) _screen.findViewById(R.id.FreezeCamera);
		pause.performClick();
		assertEquals("Unpause", pause.getText().toString());
		assertFalse(shadowOf(camera).isPreviewing());
		pause.performClick();
		assertEquals("Pause", pause.getText().toString());
		assertTrue(shadowOf(camera).isPreviewing());

		Host.allowMacroFocus(camera);
		Button focus = (Button) _screen.findViewById(R.id.Angle_MacroAuto);
		focus.performClick();
		assertEquals("Set Auto Focus", focus.getText().toString());
		assertEquals("macro", camera.getParameters().getFocusMode());
		focus.performClick();
		assertEquals("auto", camera.getParameters().getFocusMode());

		// Handing the preview a newly opened camera must start previewing on that camera.
		Camera reopened = Camera.open();
		((CameraView) ((FrameLayout) _screen.findViewById(R.id.camera_view)).getChildAt(0)).updateCamera(reopened);
		assertTrue(shadowOf(reopened).isPreviewing());
	}

	@Test
	public void noAngleUntilAllThreeArePlacedAndAQuestionMarkWhenAnEndSitsOnTheVertex() {
		start(true);
		place(0, 150, 50);
		place(1, 150, 150);
		assertEquals(Collections.emptyList(), overlay().texts);
		place(2, 250, 150);
		// Moving the first end onto the vertex leaves an arm of zero length, so the angle is
		// undefined and shown as question marks.
		place(0, 150, 150);
		assertEquals(Arrays.asList("?", "?", "?", "?"), overlay().texts);
	}

	@Test
	public void aMoveThatPutsAMarkerUnderThePauseButtonIsUndone() {
		start(true);
		View pause = _screen.findViewById(R.id.FreezeCamera);
		place(0, 150, 50);
		place(1, 150, 150);
		place(2, 250, 150);
		Rect before = overlay().bitmaps.get(2);
		// The drop point lies 10 pixels inside the pause button's top-left corner, so the marker
		// would end under the button.
		drag(2, pause.getX() + 10, pause.getY() + 10);
		assertEquals(before, overlay().bitmaps.get(2));
		assertEquals("90.0", overlay().texts.get(0));
	}

	@Test
	public void withNoCameraTheScreenFinishes() {
		assertTrue(start(false).isFinishing());
	}
}
