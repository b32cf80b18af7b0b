package com.bratevia.game.engine.snapshot;

import android.graphics.PointF;

/**
 * 绘图项快照: one drawable item that a DrawableSource hands DrawEngine. x and y are the world
 * centre, width and height the drawn size (negative draws the bitmap at its own size), rotation is
 * in radians. With text set, image names the font paint instead of a bitmap.
 */
public final class ObjectSnapshot
{
	public String id = "";

	public String image = null;

	public float x = 0.0f;

	public float y = 0.0f;

	public float width = 0.0f;

	public float height = 0.0f;

	public float rotation = 0.0f;

	public int alpha = 255;

	public PointF pivot = null;

	public String text = null;

	public int textColor = 0xFFFFFFFF;

	public boolean flipX = false;

	public boolean flipY = false;

	public boolean penAction = false;

	public float worldOffsetX = 0.0f;

	public float worldOffsetY = 0.0f;

	public float parallaxX = 1.0f;

	public float parallaxY = 1.0f;

	public float screenX = 0.0f;

	public float screenY = 0.0f;

	public boolean visible = true;

	public boolean collidable = false;

	public boolean sensor = false;
}
