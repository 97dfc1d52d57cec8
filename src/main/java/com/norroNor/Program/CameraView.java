/*
 * Wraps a camera preview in a SurfaceView and offers static helpers to open, close, focus and size
 * a camera. The surface callbacks attach the held camera to the surface and start its preview.
 * _initialized becomes true only after surfaceCreated succeeds, and becomes false on a later
 * failed restart or when the surface is destroyed. Callers open a camera with getCamera, pass it
 * to the constructor, can swap it with updateCamera and release it with closeCamera.
 */
package com.norroNor.Program;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Public so callers can check whether the preview is running.
	 */
	public boolean _initialized = false;

	private Camera _cam = null;
	private SurfaceHolder _holder = getHolder();

	public CameraView(Context context, Camera cam) {
		super(context);

		_holder.addCallback(this);
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		_cam = cam;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			_cam.setPreviewDisplay(holder);
			_cam.startPreview();
		}
		catch (Exception e) {
			return;
		}

		_initialized = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (_holder.getSurface() == null) {
			return;
		}

		// Stopping can fail if no preview was running; the failure is ignored so the restart below
		// still runs.
		try {
			_cam.stopPreview();
		}
		catch (Exception e) {
		}

		try {
			_cam.setPreviewDisplay(_holder);
			_cam.startPreview();
		}
		catch (Exception e) {
			_initialized = false;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		_initialized = false;
	}

	public void updateCamera(Camera newCam) {
		// A null camera leaves the current one in place.
		if (newCam == null) {
			return;
		}

		_cam = newCam;
		try {
			_cam.setPreviewDisplay(_holder);
			_cam.startPreview();
		}
		catch (Exception e) {
			_initialized = false;
		}
	}

	public void freezePreview() {
		if (_cam != null) {
			_cam.stopPreview();
		}
	}

	public void startPreview() {
		if (_cam != null) {
			try {
                _cam.setPreviewDisplay(_holder);
                _cam.startPreview();
            }
            catch (Exception e) {
            	_initialized = false;
           	}
		}
	}

	public static boolean checkForCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Returns null when the device reports no camera or Camera.open throws, so callers must check
	 * the result.
	 */
	public static Camera getCamera(Context context) {
		if (!checkForCamera(context)) {
			return null;
		}

		Camera cam = null;

		try {
			cam = Camera.open();
		}
		catch (Exception e) {
		}

		return cam;
	}

	public static void closeCamera(Camera cam) {
		if (cam != null) {
			cam.stopPreview();
			cam.release();
		}
	}

	/**
	 * Skips sizes wider than w or taller than h. Each remaining size scores w times h scaled by
	 * w/width, and the score closest to w*h wins, so only width matters. For w=1000 and h=800,
	 * 1000x750 scores 800000 (difference 0) and beats 800x600 at 1000000 (difference 200000). The
	 * first listed size is kept when no size fits or no difference is below 1000000.
	 */
	private static Size getSize(final Parameters params, final int w, final int h) {
		final int currentArea = w * h;

		float min = 1000000;
		
		final List<Size> list = params.getSupportedPreviewSizes();
		Size retSize = list.get(0);
		
		for (final Size size : list) {
			if (size.width > w || size.height > h) {
				continue;
			}
			
			final float testHeight = ((float)w / size.width) *  h;
			
			final float area = testHeight * w;

			if (Math.abs(area - currentArea) < min) {
				min = Math.abs(area - currentArea);
				retSize = size;
			}
		}
		
		return retSize;
	}

	public static void setAutoFocus(Camera cam) {
		Parameters params = cam.getParameters();		
		
		// Logs the focus mode in effect before any change.
		Log.d("DebugLog", params.getFocusMode());
		
        // A mode is set only when it is supported, otherwise the camera keeps its current mode;
        // the parameters are written back either way.
        if (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO)) {
        	params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        }

        cam.setParameters(params);
	}
	
	public static void setMacroFocus(Camera cam) {
		Parameters params = cam.getParameters();

		if (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_MACRO)) {
			params.setFocusMode(Parameters.FOCUS_MODE_MACRO);
		}
		
		cam.setParameters(params);
	}

	public static void setCameraViewSize(FrameLayout layout, Camera cam, int w, int h) {
		Parameters params = cam.getParameters();
		
		Size size = getSize(params, w, h);

		// The chosen size is written into both the layout's existing parameters object and the
		// camera's preview size.
		ViewGroup.LayoutParams param = layout.getLayoutParams();

        param.width = size.width;
        param.height = size.height;
        
        params.setPreviewSize(size.width, size.height);
        
        cam.setParameters(params);
	}
}
