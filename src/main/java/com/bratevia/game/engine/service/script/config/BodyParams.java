package com.bratevia.game.engine.service.script.config;

import java.util.ArrayList;

/**
 * 路径配置: friction holds the Keyframes in order, bodyType the number of passes (0 loops).
 *
 */
public final class BodyParams extends ConfigItem
{
	public ArrayList friction = new ArrayList();

	public int bodyType = 0;
}
