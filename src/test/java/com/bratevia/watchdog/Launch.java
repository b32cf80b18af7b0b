package com.bratevia.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.a.e.resource.ResourceEngine;
import com.bratevia.game.engine.service.script.config.ResourceConfig;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.surface.DisplayStandIn;
import com.bratevia.game.surface.GameSurface;
import com.bratevia.game.surface.host.DrawEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.security.Permission;

/**
 * Starts Watchdog in Robolectric as a device would: the activity is created and resumed, the
 * display stand-in goes under its surface and the surface callbacks start the engines and the
 * game's own render thread. Touches and keys go to the activity; idle runs the main looper.
 */
public final class Launch
{
	public final ActivityController<Watchdog> controller;

	public final Watchdog activity;

	public final GameSurface surface;

	public final DisplayStandIn display;

	/** Thrown instead of ending the process when the game calls System.exit. */
	public static final class ExitCalled extends SecurityException
	{
		public final int status;

		ExitCalled(int status)
		{
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	public Launch(File frames, int every)
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		trapExit();
		this.controller = Robolectric.buildActivity(Watchdog.class).setup();
		this.activity = this.controller.get();
		ViewGroup content = this.activity.findViewById(android.R.id.content);
		this.surface = (GameSurface) content.getChildAt(0);
		this.display = new DisplayStandIn(800, 480, frames, every);
		this.display.attach(this.surface);
	}

	/** Lets frames render for the given time while the main looper runs the handler's messages. */
	public void run(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	public void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch in screen pixels; action is MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP. */
	public void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		this.activity.onTouchEvent(event);
		event.recycle();
	}

	/** A tap: down, then up a few frames later. */
	public void tap(float x, float y) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(MotionEvent.ACTION_UP, x, y);
		run(100);
	}

	public boolean back()
	{
		return this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Stops the render thread, as the back key does, so that a test can end cleanly. */
	public void stop()
	{
		this.activity.getEngine().refresh();
	}

	/** Stops the render thread and releases the engines, so that the next test starts anew. */
	public void close()
	{
		stop();
		release();
	}

	/**
	 * Without a surface: builds the activity, starts the engines on an 800x480 screen as the
	 * surface callback does and loads the shipped resources as the splash does, every bitmap
	 * included.
	 */
	public static Watchdog engines() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		release();
		Watchdog activity = Robolectric.buildActivity(Watchdog.class).setup().get();
		ScriptsEngine.init(activity, "scripts/configs", "config1");
		DrawEngine.init(720, 480, 800, 480);
		ResourceEngine.init(activity.getApplication(), DrawEngine.getInstance().getScaleX(), DrawEngine.getInstance().getScaleY());
		SoundEngine.init(activity);
		ScriptsEngine.getInstance().loadResources();
		for (Object item : ScriptsEngine.getInstance().getResourceMap().values())
		{
			ResourceConfig config = (ResourceConfig) item;
			ResourceEngine.getInstance().registerAssets(config.assetFolders);
			ResourceEngine.getInstance().loadFonts(config.fonts);
			SoundEngine.getInstance().loadSounds(config.sounds);
			SoundEngine.getInstance().loadMusic(config.music);
		}
		ResourceEngine.getInstance().loadBitmapsMatching("data");
		return activity;
	}

	/** Releases whichever engines are running. */
	public static void release()
	{
		try
		{
			ScriptsEngine.getInstance().release();
		}
		catch (Exception e)
		{
		}
		try
		{
			DrawEngine.getInstance().release();
		}
		catch (Exception e)
		{
		}
		try
		{
			ResourceEngine.getInstance().release();
		}
		catch (Exception e)
		{
		}
		try
		{
			SoundEngine.getInstance().release();
		}
		catch (Exception e)
		{
		}
	}

	@SuppressWarnings("removal")
	private static void trapExit()
	{
		if (System.getSecurityManager() == null)
		{
			System.setSecurityManager(new SecurityManager()
			{
				@Override
				public void checkExit(int status)
				{
					// Only the game's own exit is trapped; the test runner's goes through.
					for (StackTraceElement frame : Thread.currentThread().getStackTrace())
					{
						if (frame.getClassName().startsWith("com.bratevia.game"))
						{
							throw new ExitCalled(status);
						}
					}
				}

				@Override
				public void checkPermission(Permission perm)
				{
				}

				@Override
				public void checkPermission(Permission perm, Object context)
				{
				}
			});
		}
	}
}
