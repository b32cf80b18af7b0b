/*
 * Parsed game settings filled by GameConfigParser; its int fields are truncated from floats, so
 * "480.9" gives 480.
 */
package com.bratevia.game.engine.service.script.config;

/**
 * 游戏配置: 虚拟画面大小与各脚本文件
 *
 */
public final class GameConfig extends ConfigItem
{
	public int width = 0;

	public int height = 0;

	public int designWidth = 0;

	public int designHeight = 0;

	public int scale = 0;

	public String pathFile = "";

	public String animationFile = "";

	public String levelFile = "";

	public String menuFile = "";

	public String resourceFile = "";
}
