/*
 * Plays Watchdog for a set time from system properties, feeding it scripted input and saving
 * frames, as a manual tool rather than a check. The events are parsed once into string arrays. A
 * loop then, every 10 ms, delivers the events now due, shows any high-score activity the game
 * started and lets the game run. The loop ends at the deadline, or when the game calls System.exit
 * and Launch turns that call into ExitCalled.
 */
package com.bratevia.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.bratevia.game.surface.DisplayStandIn;
import com.scoreloop.android.coreui.HighscoresActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs Watchdog in its host, Robolectric, on an 800x480 landscape screen for -Dseconds,
 * delivers the -Dinput events at their times and saves every -Devery'th frame under
 * target/screens. Not part of the normal test run. Events, separated by spaces:
 * SECONDS:down:X,Y, SECONDS:move:X,Y, SECONDS:up:X,Y, SECONDS:tap:X,Y, SECONDS:back,
 * SECONDS:hide and SECONDS:show (surface lost and back).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void run() throws Exception
	{
		double seconds = Double.parseDouble(System.getProperty("seconds", "20"));
		int every = Integer.parseInt(System.getProperty("every", "25"));
		List<String[]> events = new ArrayList<>();
		// An empty or blank property yields one empty string, which is skipped.
		for (String item : System.getProperty("input", "").trim().split("\\s+"))
		{
			if (!item.isEmpty())
			{
				// Splits on both separators: "1.5:tap:400,240" becomes ["1.5", "tap", "400",
				// "240"], and "3:back" becomes ["3", "back"].
				events.add(item.split("[:,]"));
			}
		}
		File dir = new File("target/screens");
		// listFiles returns null when the folder does not exist yet; old PNGs are removed so only
		// this run's frames remain.
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
		{
			old[i].delete();
		}
		Launch game = new Launch(dir, every);
		long start = System.currentTimeMillis();
		// For example, 2.5 seconds ends the run 2500 ms after the start.
		long end = start + (long) (seconds * 1000);
		int next = 0;
		try
		{
			while (System.currentTimeMillis() < end)
			{
				long now = System.currentTimeMillis() - start;
				// Events are taken in list order, so they must be listed by time. One listed after
				// a later time waits until that later one is due, and several events that are due
				// together all go out in one round.
				while (next < events.size() && Double.parseDouble(events.get(next)[0]) * 1000 <= now)
				{
					deliver(game, events.get(next++));
				}
				showStarted(game, dir);
				game.run(10);
			}
			// Skipped when ExitCalled is thrown, since the game has already ended itself.
			game.stop();
		}
		catch (Launch.ExitCalled exit)
		{
			System.out.println("Watchdog ended the process (" + exit.getMessage() + ")");
		}
		// Printed in both cases, with the number of frames the display rendered.
		System.out.println("Watchdog ran " + game.display.frames() + " frames; PNGs in " + dir.getAbsolutePath());
	}

	private static void deliver(Launch game, String[] event) throws InterruptedException
	{
		// event[1] is the verb; only the touch verbs read x and y, from event[2] and event[3].
		String what = event[1];
		System.out.println("input " + String.join(":", event));
		if (what.equals("back"))
		{
			System.out.println("back key consumed: " + game.back());
		}
		else if (what.equals("hide"))
		{
			game.display.hide(game.surface);
		}
		else if (what.equals("show"))
		{
			game.display.show(game.surface);
		}
		else
		{
			float x = Float.parseFloat(event[2]);
			float y = Float.parseFloat(event[3]);
			if (what.equals("tap"))
			{
				// A tap itself runs the game for about 200 ms, between its touches and after them.
				game.tap(x, y);
			}
			else
			{
				// Any verb other than down or move is sent as ACTION_UP.
				game.touch(what.equals("down") ? MotionEvent.ACTION_DOWN
						: what.equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y);
			}
		}
	}

	/** An activity that the game starts (the stand-in high-score screen) is shown and saved once. */
	private static void showStarted(Launch game, File dir)
	{
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// rendered once.
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		if (intent != null && intent.getComponent().getClassName().equals(HighscoresActivity.class.getName()))
		{
			HighscoresActivity scores = Robolectric.buildActivity(HighscoresActivity.class, intent).setup().get();
			View view = scores.getWindow().getDecorView();
			// The decor view is measured and laid out at exactly 800x480, so it has a size to draw
			// into the bitmap.
			view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 800, 480);
			Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			// The file is named by the frame count at that moment, which places it among the saved
			// frames.
			File file = new File(dir, "highscores_" + game.display.frames() + ".png");
			DisplayStandIn.save(bitmap, file);
			System.out.println("HighscoresActivity shown: " + file);
		}
	}
}
