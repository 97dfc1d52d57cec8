/*
 * Test helper: the host's part that Robolectric leaves out (sensors, the camera feature) and the
 * way the app is entered, through a tap on the home screen's list.
 */
package com.norroNor.Program;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.norroNor.anglesandlevels.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

final class Host {
	static final Sensor GRAVITY = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void addSensorsAndCamera(boolean camera) {
		AngleHandler._gravityData = false;
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(GRAVITY);
		shadowOf(sm).addSensor(ACCELEROMETER);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
	}

	/** Gives the camera a macro mode beside auto, which is all the default one has. */
	static void allowMacroFocus(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFocusModes("auto", "macro");
		camera.setParameters(parameters);
	}

	/** Sends one reading twice, as a held device repeats it; AngleHandler keeps the second. */
	static void hold(Sensor sensor, float x, float y, float z) {
		send(sensor, x, y, z);
		send(sensor, x, y, z);
	}

	static void send(Sensor sensor, float x, float y, float z) {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build());
	}

	/** Starts the home screen, taps one of its rows and returns the Intent that the tap sent. */
	static Intent tapHomeRow(int row) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.angles_list);
		list.performItemClick(list.getChildAt(row), row, row);
		return shadowOf(home).getNextStartedActivity();
	}
}
