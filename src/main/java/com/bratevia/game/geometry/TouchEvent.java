package com.bratevia.game.geometry;

/**
 * One touch in game coordinates; exactly one of down, move and up is set.
 */
public final class TouchEvent
{
	public boolean down = false;

	public boolean move = false;

	public boolean up = false;

	public int x = 0;

	public int y = 0;
}
