package com.bratevia.game.render.source;

/**
 * Receives the accelerometer readings that the activity gets.
 */
public interface SensorListener
{
	void onAccelerometer(float x, float y, float z);
}
