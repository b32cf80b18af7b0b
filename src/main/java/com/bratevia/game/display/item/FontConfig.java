package com.bratevia.game.display.item;

/**
 * 字体配置: a blank assetPath selects the system family
 */
public final class FontConfig
{
	public String fontId = "";

	public String assetPath = "";

	public float textSize = 0.0f;

	public String family = "";
}
