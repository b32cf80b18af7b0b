package com.bratevia.game.engine.service.script.config;

import java.util.ArrayList;

/**
 * 资源配置: a asset folders, b FontConfigs, c sound and d music SoundResources
 *
 */
public final class ResourceConfig extends ConfigItem
{
	public ArrayList a = new ArrayList();

	public ArrayList b = new ArrayList();

	public ArrayList c = new ArrayList();

	public ArrayList d = new ArrayList();
}
