package com.bratevia.watchdog.scene2;

import android.util.Log;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.error.GameException;
import com.bratevia.game.geometry.TouchEvent;
import com.bratevia.game.input.TouchListener;
import com.bratevia.watchdog.menu.MenuEngine;

public final class MenuScene implements TouchListener {

	/** The menu engine driven by this scene */
	MenuEngine menu = null;

	/**
	 * One reused event: only the latest down or move since the last frame reaches the menu, and
	 * earlier ones are overwritten. Touch up is never recorded.
	 */
	TouchEvent pendingTouch;

	boolean touchPending;

	/**
	 * Creates the menu scene.
	 * 
	 * @param activity
	 *            The application activity.
	 * @throws GameException
	 */
	public MenuScene(GameSurfaceActivity activity) throws GameException {

		Log.d("GameMenu", "new GameMenu");
		pendingTouch = new TouchEvent();
		touchPending = false;
		menu = new MenuEngine(activity);
		menu.init();
	}

	/**
	 * Updates the menu with the pending touch, if any.
	 */
	@Override
	public final void onFrame() {

		// The flag is cleared first so each touch is passed once. Frames without a touch still
		// update the menu, with null.
		if (touchPending) {
			touchPending = false;
			menu.update(pendingTouch);
		} else {
			menu.update(null);
		}

	}

	/**
	 * Notify accelerometer values.
	 * 
	 * @see TouchListener#onAccelerometer(float, float, float)
	 */
	@Override
	public final void onAccelerometer(float x, float y, float z) {
		/** Not used */
	}

	/**
	 * Touch down events.
	 * 
	 * @param x
	 *            Point x.
	 * @param y
	 *            Point y.
	 * @see TouchListener#onTouchDown(int, int)
	 */
	@Override
	public final boolean onTouchDown(int x, int y) {

		pendingTouch.down = true;
		pendingTouch.move = false;
		pendingTouch.up = false;
		pendingTouch.x = x;
		pendingTouch.y = y;

		touchPending = true;
		return true;
	}

	/**
	 * Stops the menu music.
	 */
	@Override
	public final void onPause() {
		// A failure to stop the music is ignored.
		try {
			SoundEngine.getInstance().stopMusic();
		} catch (GameException e) {

		}
	}

	/**
	 * Touch move events.
	 * 
	 * @param x
	 *            Point x.
	 * @param y
	 *            Point y.
	 * @see TouchListener#onTouchMove(int, int)
	 */
	@Override
	public final boolean onTouchMove(int x, int y) {

		pendingTouch.move = true;
		pendingTouch.down = false;
		pendingTouch.up = false;
		pendingTouch.x = x;
		pendingTouch.y = y;

		touchPending = true;
		return true;
	}

	/**
	 * Touch up events.
	 * 
	 * @param x
	 *            Point x.
	 * @param y
	 *            Point y.
	 * @see TouchListener#onTouchUp(int, int)
	 */
	@Override
	public final boolean onTouchUp(int x, int y) {

		return true;
	}

	/**
	 * Has Game finished.
	 * 
	 * @see TouchListener#isFinished()
	 */
	@Override
	public final boolean isFinished() {
		return menu.isFinished();
	}

	/**
	 * Cleanup.
	 * 
	 * @see TouchListener#onDispose()
	 */
	@Override
	public final void onDispose() {
		/** Dispose all resources currently taken */
		Log.d("GameMenu", "dispose");
		menu.release();
	}

	/**
	 * Restarts the menu music.
	 */
	@Override
	public final void onResume() {
		try {
			SoundEngine.getInstance().playMusic("music_bg1");
		} catch (GameException e) {

		}
	}

	/**
	 * Returns "start" or "help" once one of them is picked in the menu, otherwise the empty
	 * string.
	 */
	public final String getSelectedScreen() {
		return menu.getSelectedName();
	}
}
