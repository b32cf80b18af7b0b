package com.bratevia.game.engine.service.script.config;

import java.util.ArrayList;

/**
 * 动画配置: frames holds DisplayItems in order
 *
 */
public final class AnimationConfig extends ConfigItem
{
	public String type = "";

	public boolean loop = false;

	public ArrayList frames = new ArrayList();
}
