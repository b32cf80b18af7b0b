package com.bratevia.game.render.source;

/**
 * The screen that takes the activity's touches, in screen pixels.
 */
public interface DrawListener
{
	boolean onTouchDown(int x, int y);

	boolean onTouchUp(int x, int y);

	boolean onTouchMove(int x, int y);
}
