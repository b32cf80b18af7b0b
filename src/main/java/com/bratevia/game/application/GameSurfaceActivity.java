/*
 * Sets up a full-screen landscape game activity and routes input from the system to the current
 * screen. setup() must run first, before any content view is set, because it requests window
 * features and creates the SurfaceHost that getEngine returns. setScreen then attaches a
 * DrawListener, which gets touch down, move and up events with integer coordinates, and gets
 * accelerometer readings only if it also implements SensorListener. The running, paused and
 * exiting flags are public and are read here by the Back-key handler to choose between ignoring
 * the key, marking an exit, or shutting the process down.
 */
package com.bratevia.game.application;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bratevia.game.surface.host.SurfaceHost;
import com.bratevia.game.render.source.DrawListener;
import com.bratevia.game.render.source.SensorListener;
import com.bratevia.game.surface.GameSurfaceListener;

public class GameSurfaceActivity extends Activity implements
		SensorEventListener
{
	private SurfaceHost       engine     = null;
	private DrawListener      screen     = null;
	/**
	 * Set only by setScreen, and only when the screen also implements SensorListener, so
	 * accelerometer readings are dropped while it is null.
	 */
	private SensorListener    sensorListener = null;

	// Handle to the system sensor
	private SensorManager  sensorManager = null;

	// Handle to the accelerometer sensor
	private Sensor         sensor        = null;	
	
	/**
	 * Together with paused, this picks the Back-key branch in onKeyDown.
	 */
	public boolean running = false;
	
	public boolean paused = false;
	
	/**
	 * Set only when Back is pressed while not running and paused.
	 */
	public boolean exiting = false;	

	public final void setup()
	{
		this.running = false;
		this.paused = false;
		this.exiting = false;
		
		// Window features must be requested before any content is added to the window, which is
		// why setup has to run before setContentView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Makes the hardware volume keys adjust the music stream, which is the stream
		// SoundEngine's pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.engine = new SurfaceHost(this);
				
		//get handle to sensor service
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);				
		// Devices without an accelerometer get null here, and the activity then just never
		// receives sensor callbacks.
		if (this.sensor != null)
		{
			this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
	}

	/**
	 * The same object serves as the touch target and, through the instanceof check, as the
	 * accelerometer target.
	 */
	public final void setScreen(DrawListener screen)
	{
		this.screen = screen;
		if (screen instanceof SensorListener)
		{
			this.sensorListener = (SensorListener) screen;
		}
	}	
	
	public final SurfaceHost getEngine()
	{
		return this.engine;
	}			
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first key-down counts, so holding Back, which raises the repeat count, does not
		// trigger the branches more than once.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0 )
		{
			// With nothing running and nothing paused, Back is consumed and does nothing.
			if ( !running && !paused )
				return true;
			else if ( !running && paused )
			{
				this.exiting = true;
				return true;
			}
			else if ( running && !paused )
			{
				this.running = false;
				this.paused = false;
				this.exiting = false;
				this.engine.refresh();
				if ( this.screen instanceof GameSurfaceListener )
					( (GameSurfaceListener) this.screen ).onExit();
				
				// System.exit ends the process right after finish, so the super call below is
				// never reached on this path. Running and paused together fall through to super.
				this.finish();
				System.gc();
				System.exit(0);
			}
		}		
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Many sensors return 3 values, one for each axis.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// For a 3-axis sensor, values[0] to values[2] hold the x, y and z axes.
		if (this.sensorListener != null)
		{
			this.sensorListener.onAccelerometer(x, y, z);
		}
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The raw action is compared without a mask, so other actions, such as cancel or
		// extra-pointer events, match no case and are ignored.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (this.screen != null)
			{
				// Coordinates are cut to whole pixels, so 12.7 becomes 12.
				this.screen.onTouchDown((int)event.getX(),(int)event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.screen != null)
			{
				this.screen.onTouchMove((int)event.getX(),(int)event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (this.screen != null)
			{
				this.screen.onTouchUp((int)event.getX(),(int)event.getY());
			}

			break;
		}
		return super.onTouchEvent(event);
	}
}
