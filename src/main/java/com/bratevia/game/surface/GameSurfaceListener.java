/*
 * Callbacks that let a game screen react to surface lifecycle events, draw onto a canvas, and act
 * on exit.
 */
package com.bratevia.game.surface;

import android.graphics.Canvas;

public interface GameSurfaceListener
{
	void onSurfaceCreated();
	
	void onSurfaceDestroyed();
	
	void onSurfaceChanged();
	
	void draw(Canvas c);
	
	void onExit();
}
