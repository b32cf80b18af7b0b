package com.bratevia.game.engine.snapshot;

/**
 * 刚体快照: the report of a body handed to a Collider. type is the body's own config type,
 * partner the id of the body it touched; x, y and velocity are in pixels.
 */
public final class BodySnapshot
{
	public String type = "";

	public String id = "";

	public String partner = "";

	public float angle = 0.0f;

	public float x = 0.0f;

	public float y = 0.0f;

	public float vx = 0.0f;

	public float vy = 0.0f;
}
