package com.bratevia.watchdog.scene2;

import android.util.Log;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.error.GameException;
import com.bratevia.game.geometry.TouchEvent;
import com.bratevia.game.geometry.Vector3;
import com.bratevia.game.input.TouchListener;
import com.bratevia.watchdog.level.GameScreen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class LoopScene implements TouchListener {

	/** The game screen driven by this scene */
	GameScreen engine = null;

	/**
	 * Touch events in arrival order. The synchronized wrapper makes each single add or remove
	 * atomic.
	 */
	List<TouchEvent> events = null;

	Vector3 acceleration = null;

	/**
	 * Creates the game loop scene.
	 * 
	 * @param activity
	 *            The application activity.
	 * @throws GameException
	 */
	public LoopScene(GameSurfaceActivity activity) throws GameException {

		Log.d("GameLoop", "new GameLoop");

		events = Collections.synchronizedList(new LinkedList<TouchEvent>());
		engine = new GameScreen(activity, true);
	}

	/**
	 * Passes the oldest queued touch event (or null) to the game screen.
	 */
	@Override
	public final void onFrame() {

		TouchEvent event = null;
		// At most one event is taken per frame, so a burst of moves is delivered over several
		// frames. When the queue is empty the screen is still called, with null.
		if (events.size() > 0) {
			event = events.remove(0);
		}

		engine.onTouch(event);
	}

	/**
	 * Notify accelerometer values.
	 * 
	 * @see TouchListener#onAccelerometer(float, float, float)
	 */
	@Override
	public final void onAccelerometer(float x, float y, float z) {

		// Each reading gets a new vector, so a reference taken earlier keeps the old values.
		acceleration = new Vector3();
		acceleration.x = x;
		acceleration.y = y;
		acceleration.z = z;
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

		TouchEvent event = new TouchEvent();
		event.down = true;
		event.move = false;
		event.up = false;
		event.x = x;
		event.y = y;

		events.add(event);

		return true;
	}

	@Override
	public final void onPause() {
		/** Not used */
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

		TouchEvent event = new TouchEvent();
		event.move = true;
		event.down = false;
		event.up = false;
		event.x = x;
		event.y = y;

		events.add(event);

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

		TouchEvent event = new TouchEvent();
		event.up = true;
		event.down = false;
		event.move = false;
		event.x = x;
		event.y = y;

		events.add(event);

		return true;
	}

	/**
	 * Has Game finished.
	 * 
	 * @see TouchListener#isFinished()
	 */
	@Override
	public final boolean isFinished() {
		// The scene ends when the game screen asks to return to the menu.
		return engine.isToMenuRequested();
	}

	/**
	 * Cleanup.
	 * 
	 * @see TouchListener#onDispose()
	 */
	@Override
	public final void onDispose() {

		/** Dispose all resources currently taken */
		engine.dispose();
		Log.d("GameLoop", "dispose");
	}

	@Override
	public final void onResume() {
	}
}
