/*
 * Callbacks a screen implements to receive touch, accelerometer, per-frame and lifecycle events.
 */
package com.bratevia.game.input;

public interface TouchListener
{	
	boolean onTouchDown(int x, int y);
	
	boolean onTouchUp(int x, int y);
	
	boolean onTouchMove(int x, int y);	
   
	boolean isFinished();
	
	void onFrame();
	
	void onAccelerometer(float pitch, float roll, float azimuth);
	
	void onResume();
	
	void onDispose();
	
	void onPause();
	
}
