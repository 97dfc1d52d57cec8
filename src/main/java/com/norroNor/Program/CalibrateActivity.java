/*
 * Shows the three axis calibrations held in the shared AngleHandler table and lets the user
 * recalibrate one axis or reset them all. An axis button records its index in _calibrationId and
 * starts CalibrateSpecificActivity for a result. When that screen returns, the pending index is
 * cleared and the labels are redrawn from the table it updated. While an index is pending, further
 * axis taps are ignored, so only one calibration screen is started at a time.
 */
package com.norroNor.Program;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norroNor.anglesandlevels.R;

public class CalibrateActivity extends Activity {
	/**
	 * Axis index of the calibration now running, or -1 when none is pending.
	 */
	private int _calibrationId = -1;
	/**
	 * Kept so the dialog and its inner-class listeners can pass this activity as their Context.
	 */
	private Activity _this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibrate_layout);
		_this = this;
		updateText();

		Button button = (Button) findViewById(R.id.x_Axis_Button);
		button.setOnClickListener(getButtonListener());

		button = (Button) findViewById(R.id.y_Axis_Button);
		button.setOnClickListener(getButtonListener());

		button = (Button) findViewById(R.id.z_Axis_Button);
		button.setOnClickListener(getButtonListener());

		button = (Button) findViewById(R.id.calibrate_reset);
		button.setOnClickListener(getResetButton());
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a pending calibration needs a redraw; any other result leaves the labels as they
		// are.
		if (_calibrationId != -1) {
			_calibrationId = -1;
			updateText();
		}

		Log.d("DebugLog", "Finished cal");
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Each row holds the negative-side magnitude at [0] and the positive-side value at [1]; the
	 * format prints the first with a leading minus, e.g. 9.75 shows as "-9.75000".
	 */
	protected void updateText() {
		TextView text = (TextView) findViewById(R.id.x_Axis_Text);
		text.setText("X Axis: "
				+ String.format("-%.5f, %.5f", AngleHandler._calibrations[0][0], AngleHandler._calibrations[0][1]));

		text = (TextView) findViewById(R.id.y_Axis_Text);
		text.setText("Y Axis: "
				+ String.format("-%.5f, %.5f", AngleHandler._calibrations[1][0], AngleHandler._calibrations[1][1]));

		text = (TextView) findViewById(R.id.z_Axis_Text);
		text.setText("Z Axis: "
				+ String.format("-%.5f, %.5f", AngleHandler._calibrations[2][0], AngleHandler._calibrations[2][1]));
	}

	protected OnClickListener getButtonListener() {
		return new OnClickListener() {
			public void onClick(View view) {
				// Tags "0", "1" and "2" pick the axis index and any other String tag does nothing;
				// each button needs a non-null String tag for equals to be called.
				if (((String) view.getTag()).equals("0")) {
					startupCalibration(0);
				} else if (((String) view.getTag()).equals("1")) {
					startupCalibration(1);
				} else if (((String) view.getTag()).equals("2")) {
					startupCalibration(2);
				}
			}
		};
	}

	protected OnClickListener getResetButton() {
		return new OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(_this).setTitle("Reset")
						.setMessage("Are you sure you want to reset the calibrations?").setPositiveButton("Yes", 
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Saved right away so the stored calibrations match
											// the reset table before the labels are redrawn from
											// it.
											AngleHandler.reset();
											AngleHandler.saveCalibration(_this);
											updateText();
											dialog.dismiss();
										}
									}).setNegativeButton("No",
											
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});		
				
				builder.create().show();
			}
		};
	}

	protected void startupCalibration(int id) {
		// A tap while a calibration is pending is dropped here.
		if (_calibrationId == -1) {
			_calibrationId = id;
			this.runOnUiThread(new Runnable() {
				public void run() {
					startCalibration();
				}
			});
		}
	}

	private void startCalibration() {
		final Intent intent = new Intent(this, CalibrateSpecificActivity.class);
		intent.putExtra("Id", _calibrationId);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
