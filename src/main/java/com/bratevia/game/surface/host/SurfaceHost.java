/*
 * Creates a GameSurface and makes it the activity's entire content view. Calls for the renderer,
 * the elapsed time and thread stopping are forwarded to that surface. A Canvas reference is held
 * separately, and the host only stores whatever callers set.
 */
package com.bratevia.game.surface.host;

import android.graphics.Canvas;
import android.view.ViewGroup;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.surface.GameSurface;
import com.bratevia.game.surface.GameSurfaceListener;

/**
 * 游戏表面宿主
 */
public final class SurfaceHost {

	//游戏主表面
	private GameSurface surface = null;
	//每次进行渲染时使用的canvas
	private Canvas canvas = null;

	/**
	 * 初始化
	 */
	public SurfaceHost(GameSurfaceActivity activity) {
		surface = new GameSurface(activity, null);
		// FILL_PARENT on both axes gives the surface all the space the activity provides.
		activity.setContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 获取要渲染的canvas
	 */
	public final Canvas getCanvas() {
		// Returns null until setCanvas is called.
		return canvas;
	}

	/**
	 * 设置要渲染的canvas
	 */
	public final void setCanvas(Canvas _canvas) {
		this.canvas = _canvas;
	}

	/**
	 * 设置surface的渲染器
	 */
	public final void setRenderer(GameSurfaceListener listener) {
		this.surface.setListener(listener);
	}

	/**
	 * 获取遍历时间比例
	 */
	public final float getDeltaTime() {
		return surface.getElapsed();
	}

	/**
	 * 刷新surface
	 */
	public final void refresh() {
		// Delegates only to the surface's stopThread.
		surface.stopThread();
	}
}
