/*
 * Plain mutable holder for one drawable item: position, alpha, rotation, text, resource id, size
 * and duration. It has no behaviour of its own.
 */
package com.bratevia.game.display.item;

public final class DisplayItem
{
	public float posX = 0.0f;
	
	public float posY = 0.0f;

	/**
	 * Starts at 255.0f, not at zero like the other numeric fields.
	 */
	public float alpha = 255.0f;

	public float rotation = 0.0f;
	
	public String text = "";	

	public String resourceId = "";

	public float width = 0.0f;

	public float height = 0.0f;

	public float duration = 0.0f;

}
