/*
 * Holds drag position state for the view. getEndX and getEndY add origin and offset into the pan
 * that DrawEngine subtracts, weighted by each item's parallax, from every item it places. reset
 * restores every field except the two bounds to its starting value, so the bounds set by the
 * constructor outlive any number of resets.
 */
package com.bratevia.game.surface.host;

import android.graphics.PointF;

/**
 * 拖拽状态
 * 
 */
public final class DragState {
	public final float getEndX() {
		return this.offsetX + this.originX;
	}

	public final float getEndY() {
		return this.offsetY + this.originY;
	}

	/**
	 * 构造函数 初始化边界信息
	 * 
	 * @param gameWidth
	 * @param gameHeight
	 */
	public DragState(int gameWidth, int gameHeight) {
		// Integer arithmetic runs before the float store, so width 800 gives 800 * 2 / 5 = 320 and
		// width 7 gives 14 / 5 = 2.
		boundRight = gameWidth * 2 / 5;
		boundOffset = gameHeight / 2;
		// Starts at (-1, -1), the same value reset writes back.
		anchor = new PointF(-1, -1);
	}

	private float boundRight = 0.0f;
	private float boundOffset = 0.0f;
	private float originX = 0.0f;
	private float originY = 0.0f;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private float deltaX = 0.0f;
	private float deltaY = 0.0f;
	private String item = null;
	protected PointF anchor = null;
	private float startX = 0.0f;
	private float startY = 0.0f;

	public final void reset() {
		startX = 0.0f;
		startY = 0.0f;
		absorbed = false;
		pointerDown = false;
		// Same value as the field initializer, so a reset object matches a new one.
		alpha = 1.5f;
		originX = 0.0f;
		originY = 0.0f;
		offsetX = 0.0f;
		offsetY = 0.0f;
		lastX = 0.0f;
		lastY = 0.0f;
		deltaX = 0.0f;
		deltaY = 0.0f;
		item = null;
		anchor.x = -1;
		anchor.y = -1;
		
	}

	private boolean absorbed = false;
	private boolean pointerDown = false;
	private float alpha = 1.5f;
}
