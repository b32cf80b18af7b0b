/*
 * Parsed object script entry filled by ScriptReader; body holds the physics settings read from the
 * object's body element.
 */
package com.bratevia.game.engine.service.script.config;

/**
 * 物体配置
 *
 */
public final class ObjectConfig extends ConfigItem
{
	public String type = "";

	public String label = "";

	public String shape = "";

	public float width = 0;

	public float height = 0;

	public float scale = 0;

	public BodyConfig body = new BodyConfig();

	/**
	 * 物理属性
	 */
	public static final class BodyConfig
	{
		public String bodyType = "";

		public float density = 0;

		public float friction = 0;

		public float restitution = 0;

		public boolean sensor = false;

		/**
		 * Read through a float cast to short, so "-1" gives -1.
		 */
		public short groupIndex = 0;

		public boolean contactTracked = false;

		public boolean sensorTracked = false;

		public boolean timedTracked = false;
	}
}
