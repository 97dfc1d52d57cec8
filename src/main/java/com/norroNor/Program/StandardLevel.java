package com.norroNor.Program;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norroNor.anglesandlevels.R;

import java.io.InputStream;

//------------------------------------------------------------------------------//
public class StandardLevel extends Activity implements SensorEventListener {
	// a few objects we need for sensor management
	protected SensorManager _sensorManager;
	protected Sensor _gravity, _accel; 

	//------------------------------------------------------------------------------//
	//need to be able to update the sensor data to the ui and the bubble view
	// so need a reference to all these objects
	protected StandardLevelView _slv;
	protected CameraView _cameraView;
	
	// camera information (part of the view, but this code needs to know about them)
	protected FrameLayout _cameraLayout;		// the actual camera preview
	
	// the angle handler
	protected AngleHandler _angleHandler; 	

	// screen view
	protected FrameLayout _layout;

	//------------------------------------------------------------------------------//
	// camera vars
	private Camera _cam;		// the actual camera
	protected boolean _cameraEnabled = false;
	
	// display metrics
	private int _height;	// screen dimensions
	private int _width;

	private Button _focusButton;
	private Button _button;
	private boolean _focus;

	//------------------------------------------------------------------------------//
	// called when the activity is first created. this is where you should do all of you normal setup.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// enter fullscreen mode
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//------------------------------------------------------------------------------//
		// create the view objects and store them for future usage
		_angleHandler = new AngleHandler();					// allocate this so we can share it with _slv
		_slv = new StandardLevelView(this, _angleHandler);		// the bubble screen
		setContentView(R.layout.cameralayout);

		// get dimensions for camera preview
		_height = getResources().getDisplayMetrics().heightPixels;
		_width = getResources().getDisplayMetrics().widthPixels;

		// set the main screen view (overall layout) and all its elements
		_layout = (FrameLayout) this.findViewById(R.id.view_overlay);					// get the overall layout
		// The bubble view is created before setContentView, but its _xOffset is read below to
		// place the buttons, so it must exist before they are positioned.
		_layout.addView(_slv);

		_cameraLayout = (FrameLayout) this.findViewById(R.id.camera_preview);
		_cameraEnabled = false;
		
		// set up the camera toggle button
		Button newButton = (Button) this.findViewById(R.id.EnableCamera);		
		// _xOffset puts the button just right of the vertical pipe: width/2 + bubbleSize/2 + 1,
		// e.g. 1080 wide and 1920 high gives 540 + 96 + 1 = 637.
		newButton.setX(_slv._xOffset);
		newButton.setText("Enable Camera");
		newButton.setOnClickListener(this.getButtonListener());
		_button = newButton;
		
		newButton = (Button) this.findViewById(R.id.Level_FocusButton);
		newButton.setX(_slv._xOffset);
		newButton.setText("Set Macro Focus");
		newButton.setGravity(Gravity.TOP);
		newButton.setOnClickListener(this.getFocusButtonListener());
		_focusButton = newButton;
		// _focus true means auto focus is active, so the first press of the focus button switches
		// to macro.
		_focus = true;
		// The focus button is only shown while the camera is on; the camera toggle listener flips
		// this visibility.
		_focusButton.setVisibility(View.INVISIBLE);
		
		//------------------------------------------------------------------------------//
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get an instance of the SensorManager and Accel and Grav Sensors
		_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		// get the gravity and accelerometer sensors and register for updates
		_gravity = _sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		_accel = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both sensors feed the same listener, so onSensorChanged receives events of either type
		// and AngleHandler has to tell them apart.
		_sensorManager.registerListener(this, _gravity, SensorManager.SENSOR_DELAY_GAME);
		_sensorManager.registerListener(this, _accel, SensorManager.SENSOR_DELAY_GAME);
	}
	
	protected View.OnClickListener getButtonListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The order matters when disabling: the flag is cleared before removeCameraView so
				// a pending open sees the camera as off. When enabling, the flag must be set
				// before addCameraView because openFullCamera only opens while _cameraEnabled is
				// true.
				if( true == _cameraEnabled)
				{
					_cameraEnabled = false;
					_button.setText("Enable Camera");
					_focusButton.setVisibility(View.INVISIBLE);
					removeCameraView();
					_slv._showBubbles = true;
				}
				else
				{
					_cameraEnabled = true;
					_button.setText("Disable Camera");
					addCameraView();
					_focusButton.setVisibility(View.VISIBLE);
					_focusButton.setText("Set Macro Focus");
					// Hiding the bubbles keeps the camera preview visible behind the angle line;
					// onDraw still draws the crosses and text.
					_slv._showBubbles = false;
				}
			}
		};
	}
	
	protected View.OnClickListener getFocusButtonListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if( true == _focus)
				{
					_focus = false;
					_focusButton.setText("Set Auto Focus");
					// Passes the current camera, which can be null if the camera failed to open or
					// was closed during onPause.
					CameraView.setMacroFocus(_cam);
				}
				else
				{
					_focus = true;
					_focusButton.setText("Set Macro Focus");
					CameraView.setAutoFocus(_cam);
				}
			}
		};
	}
	
	//------------------------------------------------------------------------------//
	// Camera helper functions
		private void closeFullCamera() {
			// make sure we have an open camera and close it / remove it if we do
			if( _cam != null ) {
				CameraView.closeCamera(_cam);
			}
			// Cleared even when no camera was open, so openFullCamera can rely on null meaning
			// closed.
			_cam = null;
			
			// Runs even when nothing was added; removing a view that is not a child leaves the
			// layout unchanged.
			_cameraLayout.removeView(_cameraView);
		}
		
		/**
		 * Reopens from scratch on every call, so calling it from onResume and from the toggle
		 * never leaves two cameras open.
		 */
		private void openFullCamera() {
			if( _cam != null )
			{
				closeFullCamera();
			}
			
			// only open the camera if it is enabled
			if( _cam == null && _cameraEnabled) {
				// alloc a new camera
				_cam = CameraView.getCamera(this);
				if(_cam == null) {
					// Without a camera the activity ends instead of leaving the toggle in the
					// enabled state with no preview.
					finish();
				}
				else {									
					// set the size of the camera preview
					CameraView.setCameraViewSize(_cameraLayout, _cam, _width, _height);

					// set to auto focus
					CameraView.setAutoFocus(_cam);
					// Auto focus is applied on every open, so the flag and the button text are
					// reset to match even if macro was chosen before a pause.
					_focus = true;
					_focusButton.setText("Set Macro Focus");

					// create the preview view
					_cameraView = new CameraView(StandardLevel.this, _cam);
					_cameraLayout.addView(_cameraView);
				}
			}
		}
		
	//------------------------------------------------------------------------------//
	// function to remove the camera view from the view
	protected void removeCameraView() {
		// Posted to the UI thread because it changes the view hierarchy.
		runOnUiThread(new Runnable() {
			public void run() {
				removeCameraViewUI();
			}
		});
	}

	protected void removeCameraViewUI() {
		closeFullCamera();
	}

	//------------------------------------------------------------------------------//
	// function to add the camera view to the view
	protected void addCameraView() {
		runOnUiThread(new Runnable() {
			public void run() {
				addCameraViewUI();
			}
		});
	}

	protected void addCameraViewUI() {
		openFullCamera();
	}

	//------------------------------------------------------------------------------//
	// clean up on app exit
	@Override
	protected void onDestroy() {
		// Unregistering with no sensor argument drops this listener from both sensors at once.
		_sensorManager.unregisterListener(this);
		closeFullCamera();
		super.onDestroy();
	}

	//------------------------------------------------------------------------------//
	// called when the user is about to leave our app
	@Override
	protected void onPause() {
		// The camera is released on pause so other apps can use it; onResume reopens it only if
		// _cameraEnabled is still set.
		closeFullCamera();
		_sensorManager.unregisterListener(this);
		super.onPause();
	}

	//------------------------------------------------------------------------------//
	// resume your Activity after an onPause
	@Override
	protected void onResume() {
		super.onResume();
		openFullCamera();
		// Calibration is reloaded on each resume so changes made in another screen apply when
		// returning here.
		_angleHandler.loadCalibration(this);
		_sensorManager.registerListener(this,_gravity, SensorManager.SENSOR_DELAY_GAME);
		_sensorManager.registerListener(this,_accel, SensorManager.SENSOR_DELAY_GAME);
	}

	//------------------------------------------------------------------------------//
	@Override
	// called on a change in accuracy for the sensor
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// we don't care
	}

	//------------------------------------------------------------------------------//
	@Override
	// called on a sensor change event (happens frequently)
	public void onSensorChanged(SensorEvent event) {
		// The stored reading must be updated before getAngle is read, or the view lags one event
		// behind.
		_angleHandler.setLastAngle(event);
		_slv.updateAngle(_angleHandler.getAngle(AngleHandler.ANGLE_YX));
	}

	//------------------------------------------------------------------------------//
	// View that draws the bubble level, the angle line and the angle readouts
	class StandardLevelView extends View {
		//------------------------------------------------------------------------------//
		// store a pointer to the drawing context as well as the drawing object itself
		private Context _context;
		private Paint _paint;

		// store a pointer to the main angle handler
		private AngleHandler _angleHandler;

		// store global bitmaps
		private Bitmap _bubble;
		private Bitmap _pipeVertical;
		private Bitmap _pipeHorizontal;
		private Bitmap _pipeJunction;

		// rects for drawing
		private Rect _horizontalRect;
		private Rect _verticalRect;
		private Rect _junctionRect;
		private Rect _bubble1Rect;
		private Rect _bubble2Rect;

		// alloc global points
		private PointF _start;
		private PointF _stop;
		protected int _xOffset;

		// global vars
		private float _maxLength;	// max length for ruler segment
		/**
		 * Toggled from the activity's button listener to hide the pipes while the camera preview
		 * is shown.
		 */
		private boolean _showBubbles = true;
		private float _angle;

		//------------------------------------------------------------------------------//
		public StandardLevelView(Context context, AngleHandler angleHandler) {
			super(context);

			// get metrics so we can size the level
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			_context = context;

			// get the max size for the rule segment, add 10% extra so it spans the entire screen
			_maxLength = (float)Math.sqrt((width*width + height*height));
			// The diagonal is the longest line that fits the screen; 1.1 adds margin so the
			// rotated line always reaches the edges, e.g. 1080x1920 gives about 2203 times 1.1,
			// about 2423 pixels.
			_maxLength *= 1.1f;

			// alloc graphics objects
			_paint = new Paint();
			_angleHandler = angleHandler;

			// alloc points
			_start = new PointF();
			_stop = new PointF();

			loadBitmaps(_context.getAssets());

			// Pipe thickness is a tenth of the screen height, e.g. 192 pixels on a 1920 high
			// screen.
			int bubbleSize = (int)(height*0.1f);

			// generate rects in which we will draw objects
			_horizontalRect = new Rect();
			_horizontalRect.set(0, height/2 - bubbleSize/2, width, height/2 + bubbleSize/2);
			_verticalRect = new Rect();
			_verticalRect.set(width/2 - bubbleSize/2, 0, width/2 + bubbleSize/2, height);
			_junctionRect = new Rect();
			_junctionRect.set(width/2 - bubbleSize, height/2 - bubbleSize, width/2 + bubbleSize, height/2 + bubbleSize);
			_bubble1Rect = new Rect();
			_bubble2Rect = new Rect();
			
			_xOffset = width/2 + (bubbleSize/2) + 1;
		}

		//------------------------------------------------------------------------------//
		public void updateAngle(float angle) {
			// smooth the value just a bit
			if(_angle*angle < 0) {
				_angle = (4*_angle - angle)/5;
			}
			else {
				_angle = -angle;
			}

			// grab center point
			float x = getWidth()/2;
			float y = getHeight()/2;
			
			// Uses the current view height, which is 0 before the first layout, giving zero sized
			// bubble rects until then.
			int radius = (int)(this.getHeight()*0.09f);
			int delta = radius/2;

			// calculate new line end points
			float xs = (float)Math.cos(_angle+Math.PI);
			float ys = (float)Math.sin(_angle+Math.PI);

			_start.x = x - _maxLength/2*xs;
			_start.y = y - _maxLength/2*ys;

			_stop.x = x + _maxLength/2*xs;
			_stop.y = y + _maxLength/2*ys;

			// make sure start is leftmost point, if not then swap
			if(_start.x > _stop.x) {
				PointF tmp = new PointF();
				tmp.x = _start.x;
				tmp.y = _start.y;

				_start.x = _stop.x;
				_start.y = _stop.y;

				_stop.x = tmp.x;
				_stop.y = tmp.y;
			}

			// convert the angle to degrees, and get it onto the [-90 90] range
			int angleDegrees = (int)Math.toDegrees(_angle);
			// Folds angles past vertical back into range, e.g. -120 becomes -60 and 135 becomes
			// 45.
			if(angleDegrees < -90) {
				angleDegrees = -180-angleDegrees;
			}
			else if(angleDegrees > 90) {
				angleDegrees =180 -angleDegrees;
			}

			// Maps -90..90 degrees onto 0..width, e.g. 45 degrees with x = 540 puts the bubble at
			// 810.
			int bubblePos = (int)(angleDegrees/90.0f*x + x);
			_bubble1Rect.set(bubblePos-delta, (int)y-delta, bubblePos+delta, (int)y+delta);

			// rotate 270 deg for the other one
			angleDegrees = (int)Math.toDegrees(_angle);
			// The second bubble uses the angle rotated by 270 degrees so it moves along the
			// vertical pipe instead.
			angleDegrees = AngleHandler.rotateAngle(angleDegrees, 270);
			if(angleDegrees < -90) {
				angleDegrees = -180-angleDegrees;
			}
			else if(angleDegrees > 90) {
				angleDegrees =180 -angleDegrees;
			}

			bubblePos = (int)(angleDegrees/90.0f*y + y);
			_bubble2Rect.set((int)x-delta, bubblePos-delta, (int)x+delta, bubblePos+delta);
		}

		//------------------------------------------------------------------------------//
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			float x = getWidth()/2;
			float y = getHeight()/2;

			// draw the pipes and the bubbles
			if(_showBubbles) {
				if(_bubble != null) {
					// Only _bubble is checked, which is enough because loadBitmaps nulls all four
					// together on failure.
					canvas.drawBitmap(_pipeHorizontal, null, _horizontalRect, null);
					canvas.drawBitmap(_pipeVertical, null, _verticalRect, null);
					canvas.drawBitmap(_pipeJunction, null, _junctionRect, null);
					canvas.drawBitmap(_bubble, null, _bubble1Rect, null);
					canvas.drawBitmap(_bubble, null, _bubble2Rect, null);
				}
			}

			// draw the red background cross
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setColor(Color.argb(255, 255, 0, 0));
			_paint.setStrokeWidth(3);

			canvas.drawLine(0, y, getWidth(), y, _paint);
			canvas.drawLine(x, 0, x, getHeight(), _paint);

			// draw the black foreground cross
			_paint.setColor(Color.argb(255, 0, 0, 0));
			_paint.setStrokeWidth(1);

			canvas.drawLine(0, y, getWidth(), y, _paint);
			canvas.drawLine(x, 0, x, getHeight(), _paint);

			// draw the line
			_paint.setColor(Color.argb(255, 255, 255, 0));
			_paint.setStrokeWidth(3);

			canvas.drawLine(_start.x, _start.y, _stop.x, _stop.y, _paint);

			_paint.setColor(Color.argb(255, 0, 0, 0));
			_paint.setStrokeWidth(1);

			canvas.drawLine(_start.x, _start.y, _stop.x, _stop.y, _paint);

			// set up the paint for the angle text
			_paint.setColor(Color.argb(255, 255, 255, 255));
			_paint.setStrokeWidth(1);
			// Text size tracks the width, e.g. 135 pixels on a 1080 wide screen.
			_paint.setTextSize(getWidth()/8);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setTextAlign(Paint.Align.RIGHT);

			int angle = (int)Math.toDegrees(_angle);

			// draw the angle along each screen edge
			canvas.drawText(String.format("%d", -angle), getWidth(), _paint.getTextSize(), _paint);

			canvas.save();
			// Each further -90 rotation places the next readout on the next screen edge, each
			// showing the angle as seen from that side; restore returns the canvas to unrotated.
			canvas.rotate(-90, getWidth()/2, getHeight()/2);				
			// The offsets shift the text so it lands on the side edge after the rotation,
			// accounting for width differing from height.
			canvas.drawText(String.format("%d", -AngleHandler.rotateAngle(angle, 90)), getWidth()/2 + getHeight()/2, _paint.getTextSize()-((getWidth()-getHeight())/2), _paint);

			canvas.rotate(-90, getWidth()/2, getHeight()/2);
			canvas.drawText(String.format("%d", -AngleHandler.rotateAngle(angle, 180)), getWidth(), _paint.getTextSize(), _paint);

			canvas.rotate(-90, getWidth()/2, getHeight()/2);
			canvas.drawText(String.format("%d", -AngleHandler.rotateAngle(angle, 270)), getWidth()/2 + getHeight()/2, _paint.getTextSize()-((getWidth()-getHeight())/2), _paint);
			canvas.restore();

			// redraw
			if( false == StandardLevel.this._cameraEnabled )
			{
				// Invalidating from onDraw keeps the view redrawing every frame.
				this.invalidate();
			}
			else
			{
				// outline the text so it stays readable over the camera preview
				_paint.setColor(Color.GRAY);
				_paint.setStyle(Paint.Style.STROKE);
				_paint.setStrokeWidth(2);
				// draw the angle along each screen edge
				canvas.drawText(String.format("%d", -angle), getWidth(), _paint.getTextSize(), _paint);

				canvas.save();
				canvas.rotate(-90, getWidth()/2, getHeight()/2);				
				canvas.drawText(String.format("%d", -AngleHandler.rotateAngle(angle, 90)), getWidth()/2 + getHeight()/2, _paint.getTextSize()-((getWidth()-getHeight())/2), _paint);

				canvas.rotate(-90, getWidth()/2, getHeight()/2);
				canvas.drawText(String.format("%d", -AngleHandler.rotateAngle(angle, 180)), getWidth(), _paint.getTextSize(), _paint);

				canvas.rotate(-90, getWidth()/2, getHeight()/2);
				canvas.drawText(String.format("%d", -AngleHandler.rotateAngle(angle, 270)), getWidth()/2 + getHeight()/2, _paint.getTextSize()-((getWidth()-getHeight())/2), _paint);
				canvas.restore();

				// redraw
				this.invalidate();	
			}
		}

		//------------------------------------------------------------------------------//
		private void loadBitmaps(AssetManager am){
			// get bitmap from assests
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				InputStream is = null;

				is = am.open("Pipe_Junction.png");
				_pipeJunction = BitmapFactory.decodeStream(is, null, opts);
				is.close();
				
				is = am.open("Pipe_Vertical.png");
				_pipeVertical = BitmapFactory.decodeStream(is, null, opts);
				is.close();

				is = am.open("Pipe_Horizontal.png");
				_pipeHorizontal = BitmapFactory.decodeStream(is, null, opts);
				is.close();

				is = am.open("Bubble.png");
				_bubble = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			}

			// if it fails, make all the textures null and log an error
			catch(Exception e) {
				Log.d("DebugLog", "Failed to load Images");
				_pipeJunction = null;
				_pipeVertical = null;
				_pipeHorizontal = null;
				_bubble = null;
			}
		}

	}
}
