package com.bratevia.game.display.item;

/**
 * 声音资源: name and the asset file it is read from
 */
public final class SoundResource
{
	public String name = "";

	public String assetPath = "";
}
