/*
 * Tracks the device's gravity vector, taken from gravity-sensor events or from accelerometer
 * events when no gravity data has arrived, and scales each axis by a static calibration. getAngle
 * turns a chosen pair of components into a tilt angle in radians. Calibration holds a
 * negative-side and a positive-side divisor for each of the three axes. It is read from the
 * private file calibrations.bin, with 9.8 as the fallback, and can be written back. Callers feed
 * events to setLastAngle and then read getAngle.
 */
package com.norroNor.Program;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AngleHandler
{
	private SensorManager _sm;
	private double[] _gravity = new double[3];
	private double[] _lastGravity = new double[3];
	/**
	 * Indexed [axis][0] for negative readings and [axis][1] for positive readings. It stays null
	 * until loadCalibration runs, and reset needs it to be non-null.
	 */
	public static double[][] _calibrations;
	public static final int ANGLE_XY = 0;
	public static final int ANGLE_YX = 1;
	public static final int ANGLE_XZ = 2;
	public static final int ANGLE_ZX = 3;
	public static final int ANGLE_YZ = 4;
	public static final int ANGLE_ZY = 5;
	
	public float getAngle(int angleType)
	{
		if(_gravity == null)
			return 0f;
		
		double val1, val2;
		switch(angleType)
		{
			case ANGLE_YX:
				val1 = _gravity[1];
				val2 = _gravity[0];
			break;
			case ANGLE_XZ:
				val1 = _gravity[0];
				val2 = _gravity[2];
			break;
			case ANGLE_ZX:
				val1 = _gravity[2];
				val2 = _gravity[0];
			break;
			case ANGLE_YZ:
				val1 = _gravity[1];
				val2 = _gravity[2];
			break;
			case ANGLE_ZY:
				val1 = _gravity[2];
				val2 = _gravity[1];
			break;
			case ANGLE_XY:
			default:
				val1 = _gravity[0];
				val2 = _gravity[1];
			break;
		}
		
		// atan2 returns radians in -π..π. For ANGLE_XY, gravity (0, 9.8, 0) gives 0 and (9.8, 0,
		// 0) gives π/2.
		return (float)Math.atan2(val1, val2);
	}

	/**
	 * Static, so once any instance sees a gravity event, accelerometer events are ignored by every
	 * instance.
	 */
	public static boolean _gravityData;

	/**
	 * Returns true when the two values differ by at least 0.01, and false when they are closer.
	 */
	private boolean differs(double val1, double val2)
	{
		if(Math.abs(val1 - val2) < .01f)
			return false;

		return true;
	}

	/**
	 * Shifts the angle by initialAngle + 180 and wraps it into -180..179. With initial 0, current
	 * 10 gives 190 mod 360 - 180 = 10, current 200 gives 380 mod 360 - 180 = -160, and current
	 * -180 gives -180.
	 */
	public static int rotateAngle(int currentAngle, int initialAngle)
	{
		int angle = currentAngle + initialAngle + 180;
		angle = Math.floorMod(angle, 360);
		angle -= 180;
		return angle;
	}

	public void setLastAngle(SensorEvent event)
	{
		switch(event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				// Accelerometer is only used while no gravity sensor data has arrived
				if(!_gravityData)
				{
					// The stored gravity is replaced only when the previous reading differs from
					// it by at least 0.01 on every axis. The previous reading is updated on every
					// event either way.
					if(differs(_lastGravity[0], _gravity[0]) && differs(_lastGravity[1], _gravity[1]) &&
							differs(_lastGravity[2], _gravity[2]))
					{
						_gravity[0] = calibrated(event.values[0], 0);
						_gravity[1] = calibrated(event.values[1], 1);
						_gravity[2] = calibrated(event.values[2], 2);
					}
					_lastGravity[0] = calibrated(event.values[0], 0);
					_lastGravity[1] = calibrated(event.values[1], 1);
					_lastGravity[2] = calibrated(event.values[2], 2);
				}
			break;
			case Sensor.TYPE_GRAVITY:
				_gravityData = true;
				if(differs(_lastGravity[0], _gravity[0]) && differs(_lastGravity[1], _gravity[1]) &&
						differs(_lastGravity[2], _gravity[2]))
				{
					_gravity[0] = calibrated(event.values[0], 0);
					_gravity[1] = calibrated(event.values[1], 1);
					_gravity[2] = calibrated(event.values[2], 2);
				}
				_lastGravity[0] = calibrated(event.values[0], 0);
				_lastGravity[1] = calibrated(event.values[1], 1);
				_lastGravity[2] = calibrated(event.values[2], 2);
			break;
			default:
			break;

		}

	}

	public static double calibrated(float value, int component)
	{
		if(_calibrations == null)
			return value;
		
		// Scales each reading so that the calibrated 1 g becomes 10. With the 9.8 default, a
		// reading of -9.8 becomes -10.0.
		if(value < 0)
			return value * 10.0 / _calibrations[component][0];
		else
			return value * 10.0 / _calibrations[component][1];
	}

	public static void saveCalibration(Context context)
	{
		try
		{
			FileOutputStream fos = context.openFileOutput("calibrations.bin", Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// Writes six doubles, negative divisor then positive divisor for x, y and z.
			// loadCalibration reads them back in the same order.
			for(int i = 0; i < 3; i++)
			{
				dos.writeDouble(_calibrations[i][0]);
				dos.writeDouble(_calibrations[i][1]);
			}
			fos.close();
			dos.close();
		}
		catch(Exception e)
		{
			Toast.makeText(context, "Calibration could not be saved", Toast.LENGTH_LONG).show();
		}
	}

	public static void loadCalibration(Context context)
	{
		_calibrations = new double[3][2];
		try
		{
			FileInputStream fis = context.openFileInput("calibrations.bin");
			DataInputStream dis = new DataInputStream(fis);
			for(int i = 0; i < 3; i++)
			{
				_calibrations[i][0] = dis.readDouble();
				_calibrations[i][1] = dis.readDouble();
			}
			fis.close();
			dis.close();
		}
		catch(Exception e)
		{
			// A missing or short file resets all six divisors, including any already read, so no
			// axis is left half-loaded.
			for(int i = 0; i < 3; i++)
			{
				_calibrations[i][0] = 9.8f;
				_calibrations[i][1] = 9.8f;
			}			
		}
	}

	public static void reset()
	{
		for(int i = 0; i < 3; i++)
		{
			_calibrations[i][0] = 9.8f;
			_calibrations[i][1] = 9.8f;
		}
	}
}
