/*
 * Measures the gravity reading along one axis in both directions and stores the pair as that
 * axis's calibration. The axis index arrives in the "Id" extra and picks the instructions, the
 * image and which sensor value component is used. Each sensor event that is not tilted across
 * several axes feeds updateValues. That method waits for the reading to hold steady for over two
 * seconds, once on the positive side and once on the negative side, and vibrates after each. When
 * both sides are done it writes them into AngleHandler._calibrations, saves, and finishes, which
 * hands control back to the caller's onActivityResult.
 */
package com.norroNor.Program;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroNor.anglesandlevels.R;

public class CalibrateSpecificActivity extends Activity implements SensorEventListener {
	protected Vibrator _vib;
	protected Sensor _gravity;
	protected Sensor _accel;
	protected SensorManager _sensorManager;
	protected int _axisId;

	/**
	 * Instruction texts indexed by axis id 0 to 2; these and _instructionImages must stay in the
	 * same order as the axis indices.
	 */
	protected String _text[] = {
			"1) On a level surface, face the green arrow up.\n"
					+ "2) Wait until the phone vibrates.\n"
					+ "3) Point the arrow down.\n"
					+ "4) Wait until the phone vibrates.\n\n"
					+ "*Try to keep phone level while doing this*",

			"1) On a level surface, face the green arrow up.\n"
					+ "2) Wait until the phone vibrates.\n"
					+ "3) Point the arrow down.\n"
					+ "4) Wait until the phone vibrates.\n\n"
					+ "*Try to keep phone level while doing this*",

			"1) Place the phone with the screen facing up, on a level surface.\n"
					+ "2) Wait until the phone vibrates. \n"
					+ "3) Flip the phone over so the screen points down.\n"
					+ "4) Wait until the phone vibrates." };

	protected int _instructionImages[] = { R.drawable.x_image,
			R.drawable.y_image, R.drawable.z_image };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.calibrate_specific_layout);

		Intent intent = getIntent();
		_axisId = intent.getIntExtra("Id", -1);

		// A missing extra yields -1, which would index outside the tables, so the screen closes at
		// once.
		if (_axisId == -1) {
			this.finish();
			return;
		}

		_vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Button button = (Button) findViewById(R.id.calibrate_cancel);
		button.setOnClickListener(getButtonListener());

		TextView view = (TextView) findViewById(R.id.calibrate_instructions);
		view.setText(_text[_axisId]);

		ImageView image = (ImageView) findViewById(R.id.calibrate_image);
		image.setImageResource(_instructionImages[_axisId]);

		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		_gravity = _sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		_accel = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		_sensorManager.registerListener(this, _gravity,
				SensorManager.SENSOR_DELAY_GAME);
		_sensorManager.registerListener(this, _accel,
				SensorManager.SENSOR_DELAY_GAME);
	}

	protected OnClickListener getButtonListener() {
		return new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
	}

	protected void onResume() {
		super.onResume();
		// Reloads the saved calibrations so the table is current before this axis's row is
		// overwritten.
		AngleHandler.loadCalibration(this);

		_sensorManager.registerListener(this, _gravity,
				SensorManager.SENSOR_DELAY_GAME);
		_sensorManager.registerListener(this, _accel,
				SensorManager.SENSOR_DELAY_GAME);
	}

	protected void onPause() {
		_sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		_sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	protected double _posValue;
	protected double _negValue;
	/**
	 * Last reading, compared with the next one to detect movement.
	 */
	protected float _previousValue;
	protected boolean _calibratedPos = false;
	protected boolean _calibratedNeg = false;
	/**
	 * Start of the current steady period; any movement or jump moves it to now.
	 */
	protected long _milliTime;

	protected long getMilliTime() {
		return System.nanoTime() / 1000000;
	}

	protected void updateValues(float reading) {
		// A zero reading can't be used as a divisor, so it only restarts the steady period.
		if (reading == 0) {
			_milliTime = getMilliTime();
		} else {
			// A ratio outside 0.9 to 1.1 means the phone moved, e.g. 8.5 then 9.8 gives about 0.87
			// and restarts the wait. Because _previousValue starts at 0, the first event always
			// restarts the wait.
			float ratio = _previousValue / reading;

			_previousValue = reading;

			if (ratio < .9 || ratio > 1.1) {
				_milliTime = getMilliTime();
			} else {
				if (reading > 0) {
					// Once this side is done, its readings keep the timer at now, so after
					// flipping the other side must stay still for a full two seconds.
					if (_calibratedPos)  {
						_milliTime = getMilliTime();
						return;
					}

					// The starting value of 0 gives a ratio of 0, so the first positive reading
					// seeds the average. A jump of more than 30% also restarts it. Otherwise it is
					// a 4:1 moving average, e.g. 9.80 and a reading of 9.70 give 9.78.
					if ((_posValue / reading) > 1.3 || (_posValue / reading) < .7) {
						_milliTime = getMilliTime();
						_posValue = reading;
					} else {
						_posValue = (_posValue * 4 + reading) / 5.0;
					}

					if (getMilliTime() - _milliTime > 2000) {
						_vib.vibrate(500);
						_calibratedPos = true;
					}
				} else {
					if (_calibratedNeg) {
						_milliTime = getMilliTime();
						return;
					}

					// A negative average divided by a negative reading gives a positive ratio, so
					// the same 0.7 to 1.3 band applies on this side.
					if ((_negValue / reading) > 1.3 || (_negValue / reading) < .7) {
						_milliTime = getMilliTime();
						_negValue = reading;
					} else {
						_negValue = (_negValue * 4 + reading) / 5.0;
					}

					if (getMilliTime() - _milliTime > 2000) {
						_vib.vibrate(500);
						_calibratedNeg = true;
					}
				}

				if (_calibratedNeg && _calibratedPos) {
					// Negated so both stored values are positive magnitudes, e.g. an average of
					// -9.6 is stored as 9.6.
					AngleHandler._calibrations[_axisId][0] = -_negValue;
					AngleHandler._calibrations[_axisId][1] = _posValue;
					AngleHandler.saveCalibration(this);
					finish();
				}
			}
		}
	}

	public void onSensorChanged(SensorEvent event) {
		int cnt = 0;

		// Counts axes reading above 0.6 in magnitude; with more than one, the phone is tilted and
		// the event is skipped.
		if (Math.abs(event.values[0]) > .6F) {
			cnt++;
		}

		if (Math.abs(event.values[1]) > .6F) {
			cnt++;
		}

		if (Math.abs(event.values[2]) > .6F) {
			cnt++;
		}

		if (cnt > 1) {
			return;
		}

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// After any gravity event has set the shared flag, raw accelerometer events are
			// ignored so that only one source feeds the average.
			if (!AngleHandler._gravityData) {
				updateValues(event.values[_axisId]);
			}
			break;

		case Sensor.TYPE_GRAVITY:
			AngleHandler._gravityData = true;
			updateValues(event.values[_axisId]);
			break;
		}
	}
}
