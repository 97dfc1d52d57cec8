package com.norroNor.Program;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStream;

//------------------------------------------------------------------------------//
public class TableLevel extends Activity implements SensorEventListener {
	// a few objects we need for sensor management
	protected SensorManager _sensorManager;
	protected Sensor _gravity, _accel; 

	//------------------------------------------------------------------------------//
	//need to be able to update the sensor data to the ui and the bubble view
	// so need a reference to all these objects
	protected TableLevelView _tlv;
	
	// the angle handler
	protected AngleHandler _angleHandler; 	
  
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
		// level has no camera, so no camera layout
		_angleHandler = new AngleHandler();					// allocate this so we can share it with _tlv
		_tlv = new TableLevelView(this, _angleHandler);		// the bubble screen
		
		// This screen has no camera or buttons, so the view is the whole content.
		setContentView(_tlv);

		//------------------------------------------------------------------------------//
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get an instance of the SensorManager and Accel and Grav Sensors
		_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		// get the gravity and accelerometer sensors and register for updates
		_gravity = _sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		_accel = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both sensors report to this one listener, so onSensorChanged gets events of either type.
		_sensorManager.registerListener(this, _gravity, SensorManager.SENSOR_DELAY_GAME);
		_sensorManager.registerListener(this, _accel, SensorManager.SENSOR_DELAY_GAME);
	}

	//------------------------------------------------------------------------------//
	// clean up on app exit
	@Override
	protected void onDestroy() {
		_sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	//------------------------------------------------------------------------------//
	// called when the user is about to leave our app
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering without a sensor argument removes this listener from both sensors at once.
		_sensorManager.unregisterListener(this);
	}

	//------------------------------------------------------------------------------//
	// resume your Activity after an onPause
	@Override
	protected void onResume() {
		super.onResume();
		// Calibration is reloaded on every resume so changes made elsewhere take effect when
		// returning.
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
		// The stored reading has to be set before the two getAngle calls, which read from it.
		_angleHandler.setLastAngle(event);
		// ANGLE_XZ drives the bubble on the vertical pipe and ANGLE_YZ the one on the horizontal
		// pipe, matching updateAngleX and updateAngleY.
		_tlv.updateAngleX(_angleHandler.getAngle(AngleHandler.ANGLE_XZ));
		_tlv.updateAngleY(_angleHandler.getAngle(AngleHandler.ANGLE_YZ));
	}

	//------------------------------------------------------------------------------//
	// View that draws the two-axis bubble level and the angle readouts
	class TableLevelView extends View {
		//------------------------------------------------------------------------------//
		// store a pointer to the drawing context as well as the drawing object itself
		private Context _context;
		private Paint _paint;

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

		// global vars
		private boolean _showBubbles = true;
		private float _angleX;
		private float _angleY;

		//------------------------------------------------------------------------------//
		public TableLevelView(Context context, AngleHandler angleHandler) {
			super(context);

			// get metrics so we can size the level
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			_context = context;

			// alloc graphics objects
			_paint = new Paint();

			loadBitmaps(_context.getAssets());

			// Pipe thickness is a tenth of the screen height, the same sizing as the standard
			// level.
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
		}

		//------------------------------------------------------------------------------//
		public void updateAngleX(float angle) {
			// smooth the value just a bit
			if(_angleX*angle < 0) {
				_angleX = (4*_angleX - angle)/5;
			}
			else {
				_angleX = -angle;
			}
			
			// Depends on the laid out height, so the bubble rect is empty until the view has been
			// measured.
			int radius = (int)(this.getHeight()*0.09f);
			int delta = radius/2;

			
			float x = getWidth()/2;
			float y = getHeight()/2;
			
			// convert the angle to degrees, and get it onto the [-90 90] range
			int angleDegrees = (int)Math.toDegrees(_angleX);
			// Folds angles past vertical back into range, e.g. -120 becomes -60.
			if(angleDegrees < -90) {
				angleDegrees = -180-angleDegrees;
			}
			else if(angleDegrees > 90) {
				angleDegrees =180 -angleDegrees;
			}

			// The X angle moves the bubble vertically: -90..90 maps onto 0..height, e.g. 45
			// degrees with y = 960 gives 1440.
			y = (int)(angleDegrees/90.0f*y + (y));
			_bubble2Rect.set((int)x-delta, (int)y-delta, (int)x+delta, (int)y+delta);
		}
		
		//------------------------------------------------------------------------------//
		public void updateAngleY(float angle) {
			// smooth the value just a bit
			if(_angleY*angle < 0) {
				_angleY = (4*_angleY - angle)/5;
			}
			else {
				_angleY = -angle;
			}
			
			int radius = (int)(this.getHeight()*0.09f);
			int delta = radius/2;

			
			float x = getWidth()/2;
			float y = getHeight()/2;

			// convert the angle to degrees, and get it onto the [-90 90] range
			int angleDegrees = (int)Math.toDegrees(_angleY);
			if(angleDegrees < -90) {
				angleDegrees = -180-angleDegrees;
			}
			else if(angleDegrees > 90) {
				angleDegrees =180 -angleDegrees;
			}

			// The Y angle moves the bubble horizontally across 0..width.
			x = (int)(angleDegrees/90.0f*x + (x));
			_bubble1Rect.set((int)x-delta, (int)y-delta, (int)x+delta, (int)y+delta);
		}

		//------------------------------------------------------------------------------//
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			float x = getWidth()/2;

			// draw the pipes and the bubbles
				if(_bubble != null) {
					canvas.drawBitmap(_pipeHorizontal, null, _horizontalRect, null);
					canvas.drawBitmap(_pipeVertical, null, _verticalRect, null);
					canvas.drawBitmap(_pipeJunction, null, _junctionRect, null);
					canvas.drawBitmap(_bubble, null, _bubble1Rect, null);
					canvas.drawBitmap(_bubble, null, _bubble2Rect, null);
				}

			// set up the paint for the angle text
			_paint.setColor(Color.argb(255, 255, 255, 255));
			_paint.setStrokeWidth(1);
			_paint.setTextSize(getWidth()/10);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setTextAlign(Paint.Align.CENTER);
			
			int angleX = (int)Math.toDegrees(_angleX);
			int angleY = (int)Math.toDegrees(_angleY);

			// draw the angles along each screen edge
			canvas.drawText(String.format("%d", angleX), x, this.getHeight(), _paint);

			canvas.save();
			
			// Each -90 rotation moves the readout to the next edge; opposite edges show the
			// negated angle.
			canvas.rotate(-90, getWidth()/2, getHeight()/2);				
			// The offset shifts the baseline to the side edge after rotation, where width and
			// height differ.
			canvas.drawText(String.format("%d", angleY), x, _paint.getTextSize()*0.5f + (getWidth()*2 - getHeight())/2, _paint);

			canvas.rotate(-90, getWidth()/2, getHeight()/2);
			canvas.drawText(String.format("%d", -angleX), x, this.getHeight(), _paint);

			canvas.rotate(-90, getWidth()/2, getHeight()/2);
			canvas.drawText(String.format("%d", -angleY), x, _paint.getTextSize()*0.5f + (getWidth()*2 - getHeight())/2, _paint);
			
			canvas.restore();

			// redraw
			this.invalidate();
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
