package com.bratevia.game.display.item;

/**
 * One path step: a velocity, and the duration that the path time is compared with.
 */
public final class Keyframe
{
	public float vx = 0.0f;

	public float vy = 0.0f;

	public float duration = 0.0f;
}
