/*
 * Full-screen activity that overlays three draggable marker bitmaps on a live camera preview and
 * measures the angle they form. Touch events move the held marker. Its measuring point goes into
 * _targetPositions, and once all three points exist, updateAngle uses the law of cosines to find
 * the angle at the middle marker. The overlay view then draws the two arms and both angle
 * readings. A pause button freezes the preview and a second button switches between macro and auto
 * focus. The camera is opened in onCreate and onResume and closed in onPause and onDestroy.
 */
package com.norroNor.Program;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norroNor.anglesandlevels.R;

import java.io.InputStream;

public class AngleFromImage extends Activity
{
	protected boolean _cameraEnabled = false;
	/**
	 * Index 1 is the middle marker, at the vertex of the angle. Indices 0 and 2 are the ends of
	 * the arms.
	 */
	private Bitmap[] _bmp;
	private Rect[] _bmpPositions;

	protected FrameLayout _cameraLayout; 
	protected CameraView _cameraView;
	private Camera _cam;
	private int _width, _height;
	/**
	 * Text of the measured angle and of its reflex angle, or "?" until the angle can be computed.
	 */
	private String _result, _result2;
	

	protected boolean _cameraFrozen = false;
	private Button _button, _focusButton;
	private boolean _autoFocus;

	/**
	 * An entry stays null until its marker has been dropped where the move is kept, so a null
	 * entry means the angle cannot be computed yet.
	 */
	private Point[] _targetPositions;
	/**
	 * Index of the marker being dragged, or -1 when none is held.
	 */
	private int _heldBmp = -1;
	protected float _aAngle = 0f, _oAngle = 0f;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		AngleFromImageView frame = new AngleFromImageView(this);
		_height = getResources().getDisplayMetrics().heightPixels;
		_width = getResources().getDisplayMetrics().widthPixels;
		loadBitmaps(getAssets(), _width, _height);
		
		// Stacks the markers down the left edge at twice the marker height apart. With a 180x90
		// marker, they sit at y = 0, 180 and 360.
		setRectPos(_bmpPositions[1], 0, _bmpPositions[0].height() * 2);
		setRectPos(_bmpPositions[2], 0, _bmpPositions[0].height() * 4);
		
		setContentView(R.layout.anglelayout);
		FrameLayout preview = (FrameLayout) findViewById(R.id.overlay_view);
		preview.addView(frame);
		_cameraLayout = (FrameLayout)findViewById(R.id.camera_view);
		// Must be set before openFullCamera, which opens nothing while this is false.
		_cameraEnabled = true;

		this.openFullCamera();

		Button pauseButton = (Button)findViewById(R.id.FreezeCamera);
		pauseButton.setText("Pause");
		pauseButton.setOnClickListener(getButtonListener());
		pauseButton.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		_button = pauseButton;

		Button focusButton = (Button)findViewById(R.id.Angle_MacroAuto);
		focusButton.setText("Set Macro Focus");
		focusButton.setOnClickListener(getFocusButtonListener());
		focusButton.setGravity(Gravity.TOP | Gravity.RIGHT);
		_focusButton = focusButton;
	}

	protected View.OnClickListener getButtonListener()
	{
		return new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The button text always names the action the next press performs.
				if(_cameraFrozen)
				{
					_cameraFrozen = false;
					_button.setText("Pause");
					unFreezeCamera();
				}
				else
				{
					_cameraFrozen = true;
					_button.setText("Unpause");
					freezeCamera();
				}
			}
		};
	}
	
	protected View.OnClickListener getFocusButtonListener()
	{
		return new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Auto focus is on, so this press switches to macro, and the button then offers
				// auto focus again.
				if(_autoFocus)
				{
					_autoFocus = false;
					_focusButton.setText("Set Auto Focus");
					CameraView.setMacroFocus(_cam);
				}
				else
				{
					_autoFocus = true;
					_focusButton.setText("Set Macro Focus");
					CameraView.setAutoFocus(_cam);
				}
			}
		};
	}

	protected void freezeCamera()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				togglePauseCamera(true);
			}
		});
	}

	protected void unFreezeCamera()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				togglePauseCamera(false);
			}
		});
	}

	protected void togglePauseCamera(boolean pause)
	{
		// Resuming calls the Android Camera startPreview directly.
		if(pause)
			_cameraView.freezePreview();
		else
			_cam.startPreview();
	}

	private void closeFullCamera()
	{
		if(_cam != null)
			CameraView.closeCamera(_cam);

		// Clearing the field lets the next openFullCamera open a fresh camera.
		_cam = null;
		_cameraLayout.removeView(_cameraView);
	}

	private void openFullCamera()
	{
		// onResume runs right after onCreate, so this second call closes the camera opened in
		// onCreate and opens it again.
		if(_cam != null)
			closeFullCamera();

		if(_cam == null && _cameraEnabled)
		{
			_cam = CameraView.getCamera(this);
			// Without a camera the activity cannot work, so it finishes.
			if(_cam == null)
				finish();
			else
			{
				CameraView.setCameraViewSize(_cameraLayout, _cam, _width, _height);
				CameraView.setAutoFocus(_cam);
				// Matches the focus button's starting text, "Set Macro Focus".
				_autoFocus = true;
				_cameraView = new CameraView(this, _cam);
				_cameraLayout.addView(_cameraView);
			}
		}
	}

	/**
	 * The helpers below move a rectangle without changing its size. Each one places a different
	 * reference point at (x, y): top-left here, bottom-left, left edge with vertical centre, or
	 * the centre. A null rectangle is ignored.
	 */
	protected void setRectPos(Rect r, int x, int y)
	{
		if(r != null)
		{
			int offsetX = x - r.left;
			int offsetY = y - r.top;
			r.left += offsetX;
			r.right += offsetX;
			r.bottom += offsetY;
			r.top += offsetY;
		}
	}
	protected void setRectPosBottom(Rect r, int x, int y)
	{
		if(r != null)
		{
			int offsetX = x - r.left;
			int offsetY = y - r.bottom;
			r.left += offsetX;
			r.right += offsetX;
			r.bottom += offsetY;
			r.top += offsetY;
		}
	}
	protected void setRectPosYCentered(Rect r, int x, int y)
	{
		if(r != null)
		{
			int offsetX = x - r.left;
			int offsetY = y - r.centerY();
			r.left += offsetX;
			r.right += offsetX;
			r.bottom += offsetY;
			r.top += offsetY;
		}
	}
	protected void setRectPosCentered(Rect r, int x, int y)
	{
		if(r != null)
		{
			int offsetX = x - r.centerX();
			int offsetY = y - r.centerY();
			r.left += offsetX;
			r.right += offsetX;
			r.bottom += offsetY;
			r.top += offsetY;
		}
	}
	/**
	 * Moves marker pos so that the point at fractions (ox, oy) of its width and height lands on
	 * (x, y). With a 180x90 marker at (0,0), a touch at (100,200) and (0.25, 0.5): offsetX = 100 -
	 * 45 = 55 and offsetY = 200 - 45 = 155, giving (55,155)-(235,245).
	 */
	protected void setRectPosOffset(int pos, int x, int y, float ox, float oy)
	{
		Rect r = _bmpPositions[pos];
		if(r != null)
		{
			int offsetX = x - (int) (r.left + (r.right - r.left) * ox);
			int offsetY = y - (int) (r.top + (r.bottom - r.top) * oy);
			r.left += offsetX;
			r.right += offsetX;
			r.bottom += offsetY;
			r.top += offsetY;
			// Moves that would put the marker under the pause button are undone
			if(_button.getX() > r.right ||
					_button.getY() > r.bottom)
			{
				if(_targetPositions[pos] == null)
					_targetPositions[pos] = new Point();
				
				// The measuring point is three quarters across and centred vertically, so a finger
				// on the left quarter does not cover it. In the example it is (190, 200).
				_targetPositions[pos].x = (int)(r.left + (r.right - r.left) * 0.75f);
				_targetPositions[pos].y = r.centerY();
			}
			else
			{
				r.left -= offsetX;
				r.right -= offsetX;
				r.bottom -= offsetY;
				r.top -= offsetY;
			}
		}
	}
	
	protected Point getRectPoint(Rect rect)
	{
		// Gives the same three-quarter-width, mid-height point that setRectPosOffset stores as a
		// measuring point.
		return new Point((int)(rect.left + (rect.right - rect.left) * 0.75f), (int)(rect.top + (rect.bottom - rect.top) * 0.5f));
	}

	private void loadBitmaps(AssetManager assets, int width, int height)
	{
		// Markers scale with the shorter screen side. Each is a quarter of it wide and an eighth
		// of it high, so 720x1280 gives 180x90.
		int size = height < width? height : width;
		int num = 8;
		try
		{
			_targetPositions = new Point[3];
			_bmpPositions = new Rect[3];
			_bmpPositions[0] = new Rect(0, 0, size * 2 / num, size / num);
			_bmpPositions[1] = new Rect(0, 0, size * 2 / num, size / num);
			_bmpPositions[2] = new Rect(0, 0, size * 2 / num, size / num);
			_bmp = new Bitmap[3];
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;

			InputStream stream = assets.open("Angle_P1.png");
			_bmp[0] = BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			stream = assets.open("Angle_P2.png");
			// The middle marker uses a different image from the two ends, so the files are loaded
			// out of index order.
			_bmp[2] = BitmapFactory.decodeStream(stream, null, o);
			stream.close();

			stream = assets.open("Angle.png");
			_bmp[1] = BitmapFactory.decodeStream(stream, null, o);
			stream.close();
		}
		catch(Exception e)
		{
			// Any failure while opening or decoding an image leaves _bmp null.
			_bmp = null;
		}
	}

	protected void updateRectPosition(int x, int y)
	{
		if(_heldBmp != -1 && _bmpPositions[_heldBmp] != null)
		{
			// Grabbing at the left quarter keeps the finger away from the measuring point.
			setRectPosOffset(_heldBmp, x, y, 0.25f, 0.5f);
			updateAngle();
		}
	}
	protected void updateAngle()
	{
		if(_targetPositions[0] == null || _targetPositions[1] == null || _targetPositions[2] == null)
		{
			_result = "?";
			_result2 = "?";
		}
		else
		{
			// Side b runs between the two end markers and lies opposite the vertex at marker 1.
			float a = lineLength(_targetPositions[0], _targetPositions[1]);
			float b = lineLength(_targetPositions[0], _targetPositions[2]);
			float c = lineLength(_targetPositions[1], _targetPositions[2]);
			
			// Stops a division by zero when an end marker sits on the vertex.
			if(a * c == 0.0f)
			{
				_result = "?";
				_result2 = "?";
			}
			else
			{
				// Law of cosines: angle at the middle marker
				_aAngle = (float) Math.toDegrees(Math.acos((a*a + c*c - b*b)/(2 * a * c)));
				_oAngle = 360.0f - _aAngle;
				_result = String.format("%.1f", _aAngle);
				_result2 = String.format("%.1f", _oAngle);
			}
		}
	}
	protected float lineLength(Point pt1, Point pt2)
	{
		return (float) Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y) );
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The scan runs from the highest index because onDraw paints index 2 last, so the
				// marker on top gets picked first.
				for(int count = 2; count >= 0; count--)
				{
					if(_bmpPositions[count].contains(x, y))
					{
						_heldBmp = count;
						break;
					}
					updateRectPosition(x, y);
					if(_heldBmp != -1)
						return true;
				}
			break;
			case MotionEvent.ACTION_UP:
				// Applies the final drop position before the marker is released.
				updateRectPosition(x, y);
				_heldBmp = -1;
			break;
			case MotionEvent.ACTION_MOVE:
				if(_heldBmp != -1)
				{
					updateRectPosition(x, y);
				}
			break;
		}
		return false;
	}
	class AngleFromImageView extends View
	{
		private Paint _paint = new Paint();
		private int i;
		private boolean display;
		public AngleFromImageView(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			display = true;
			for(i = 0; i < 3; i++)
			{
				// Later indices are painted over earlier ones, which is why touch testing goes in
				// reverse.
				if(_bmp[i] != null)
					canvas.drawBitmap(_bmp[i], null, _bmpPositions[i], null);
				if(_targetPositions[i] == null)
					display = false;
			}
			if(display)
			{
				// Each arm is drawn as a 4px black line with a 2px white line on top, so it stays
				// visible over both light and dark images.
				_paint.setStyle(Paint.Style.STROKE);
				_paint.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
				_paint.setStrokeWidth(4.0f);
				// Text is one sixth of the view height and right-aligned at the right edge. The
				// first baseline is at one text height and the second at two.
				_paint.setTextSize(getHeight() / 6);
				canvas.drawLine(_targetPositions[0].x, _targetPositions[0].y, _targetPositions[1].x, _targetPositions[1].y, _paint);
				canvas.drawLine(_targetPositions[2].x, _targetPositions[2].y, _targetPositions[1].x, _targetPositions[1].y, _paint);

				_paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				_paint.setStrokeWidth(2.0f);
				canvas.drawLine(_targetPositions[0].x, _targetPositions[0].y, _targetPositions[1].x, _targetPositions[1].y, _paint);
				canvas.drawLine(_targetPositions[2].x, _targetPositions[2].y, _targetPositions[1].x, _targetPositions[1].y, _paint);

				_paint.setStyle(Paint.Style.FILL);
				_paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				_paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(_result, getWidth(), _paint.getTextSize(), _paint);
				canvas.drawText(_result2, getWidth(), _paint.getTextSize() * 2f, _paint);

				// A black stroke over the white fill outlines the digits.
				_paint.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawText(_result, getWidth(), _paint.getTextSize(), _paint);
				canvas.drawText(_result2, getWidth(), _paint.getTextSize() * 2f, _paint);
			}
			// Asks for another draw after every frame, so marker moves show without any other code
			// invalidating the view.
			invalidate();
		}
	}
	@Override
	protected void onResume()
	{
		this.openFullCamera();
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		this.closeFullCamera();
		if(_button != null)
		{
			// The camera is closed here, so the pause state and its button text go back to
			// unpaused, and the focus button offers macro again since onResume reopens it with
			// auto focus.
			_cameraFrozen = false;
			_button.setText("Pause");
			_focusButton.setText("Set Macro Focus");
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		this.closeFullCamera();
		super.onDestroy();
	}
}
