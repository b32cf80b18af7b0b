/*
 * Mutable three-component float vector with public fields that start at zero.
 */
package com.bratevia.game.geometry;

public final class Vector3
{
	public float x = 0;

	public float y = 0;

	public float z = 0;
}
