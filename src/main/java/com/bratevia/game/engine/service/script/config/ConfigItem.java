/*
 * Parsed config base; id keys it in parse's map.
 */
package com.bratevia.game.engine.service.script.config;

/**
 * 配置项基类，所有配置按id存放
 *
 */
public class ConfigItem
{
	public String id = "";
}
