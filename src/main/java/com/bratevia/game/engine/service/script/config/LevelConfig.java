/*
 * Parsed level: its object script file and placements, appended by LevelParser in document order.
 */
package com.bratevia.game.engine.service.script.config;

import com.bratevia.game.display.item.PlacementDef;

import java.util.ArrayList;

/**
 * 关卡配置: 物体脚本文件与物体摆放列表
 *
 */
public final class LevelConfig extends ConfigItem
{
	public String objectFile = "";

	public ArrayList<PlacementDef> placements = new ArrayList<PlacementDef>();
}
