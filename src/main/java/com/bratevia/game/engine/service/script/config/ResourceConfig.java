package com.bratevia.game.engine.service.script.config;

import java.util.ArrayList;

/**
 * 资源配置: asset folders, FontConfigs, and sound and music SoundResources
 *
 */
public final class ResourceConfig extends ConfigItem
{
	public ArrayList assetFolders = new ArrayList();

	public ArrayList fonts = new ArrayList();

	public ArrayList sounds = new ArrayList();

	public ArrayList music = new ArrayList();
}
