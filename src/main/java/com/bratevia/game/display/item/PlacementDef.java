package com.bratevia.game.display.item;

/**
 * One object placed in a level: its name (the created object's id), position, angle in degrees,
 * the object config key and the optional path key.
 */
public final class PlacementDef
{
	public String name = "";

	public float x = 0.0f;

	public float y = 0.0f;

	public float angle = 0.0f;

	public String objectKey = null;

	public String bodyParamsKey = null;
}
