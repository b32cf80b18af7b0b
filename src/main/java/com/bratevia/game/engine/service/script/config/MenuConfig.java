package com.bratevia.game.engine.service.script.config;

/**
 * 菜单配置
 *
 */
public final class MenuConfig extends ConfigItem
{
}
