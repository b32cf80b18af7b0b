package com.bratevia.game.engine.service.script.config;

import java.util.ArrayList;

/**
 * 路径配置: keyframes holds the Keyframes in order, passes the number of passes (0 loops).
 *
 */
public final class BodyParams extends ConfigItem
{
	public ArrayList keyframes = new ArrayList();

	public int passes = 0;
}
