/*
 * Runs the whole game through Launch with its render thread and checks each stage from launch to
 * exit. Tests steer the game only as a player would: by taps at screen coordinates, the back key,
 * and hiding or showing the surface. Results are read from pixels of the latest frame, the save
 * file, logs, started intents and private fields reached by reflection. toMenu and toGame chain
 * the usual steps, and await keeps the game running until a condition holds. tearDown closes the
 * launch when there is one and always releases the engines.
 */
package com.bratevia.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.a.e.resource.ResourceEngine;
import com.bratevia.game.geometry.Vector3;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.surface.host.DrawEngine;
import com.bratevia.watchdog.scene.GamingScene;
import com.bratevia.watchdog.scene2.LoopScene;
import com.bratevia.watchdog.score.ScoreStore;
import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ScoreloopManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Watchdog run with its render thread from launch through the menu, its screens and events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchdogTest
{
	/**
	 * Opaque ARGB colour of the background at the sampled points; a pixel that differs means
	 * something is drawn over it there.
	 */
	private static final int SKY = 0xFF87CEEB;

	/**
	 * Null in tests that build the activity directly, which is why tearDown checks it.
	 */
	private Launch game;

	@After
	public void tearDown()
	{
		if (this.game != null)
		{
			this.game.close();
		}
		// Called even after close, for engines started without a Launch; release ignores engines
		// that are not running.
		Launch.release();
	}

	private void await(String what, BooleanSupplier condition, long ms) throws InterruptedException
	{
		// The condition is checked before the timeout, so a condition that is already true returns
		// at once. Otherwise the game runs 20 ms per round, letting frames render and main-looper
		// messages go through.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			this.game.run(20);
		}
	}

	/** Launches, waits for the title menu and touches it, so that the four buttons show. */
	private void toMenu() throws InterruptedException
	{
		this.game = new Launch(null, 0);
		// running turns true once the splash has reached the menu. A tap in the middle then starts
		// the title slide, and 800 ms lets the buttons fade in.
		await("the menu", () -> this.game.activity.running, 15000);
		this.game.run(300);
		this.game.tap(400, 240);
		this.game.run(800);
	}

	private void toGame() throws InterruptedException
	{
		toMenu();
		// (495, 107) is the start button.
		this.game.tap(495, 107);
		await("the game", this::inGame, 5000);
		this.game.run(300);
	}

	private int pixel(int x, int y)
	{
		// The coordinates are in the 800x480 frame the display received last.
		Bitmap frame = this.game.display.latest();
		return frame.getPixel(x, y);
	}

	static Object field(Object target, String name) throws Exception
	{
		// Walks up from the runtime class, so fields declared in a superclass are found too; the
		// first class that declares the name wins.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	private static Object get(Object target, String name)
	{
		try
		{
			return field(target, name);
		}
		catch (Exception e)
		{
			// The checked exception is wrapped as an AssertionError, so this helper can be used
			// inside lambdas, which cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	private boolean inGame()
	{
		// The surface's listener holds the scene being shown; the game is running once that scene
		// is a LoopScene.
		return get(get(this.game.surface, "listener"), "currentScene") instanceof LoopScene;
	}

	private Object scene() throws Exception
	{
		return field(field(this.game.surface, "listener"), "currentScene");
	}

	@Test
	public void launchStartsTheEnginesInOrderAndTheRenderThreadDraws() throws Exception
	{
		this.game = new Launch(null, 0);
		this.game.display.awaitFrames(3, 5000);
		assertTrue(this.game.display.frames() >= 3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, this.game.activity.getRequestedOrientation());
		assertEquals(720, ScriptsEngine.getInstance().getGameConfig().width);
		// The 720-wide game config on the 800-pixel screen is expected at scale 1 with a 40-pixel
		// offset, half of the 80 pixels left over.
		assertEquals(40f, DrawEngine.getInstance().getOffsetX(), 0f);
		assertEquals(1f, DrawEngine.getInstance().getScaleX(), 0f);
		assertNotNull(ResourceEngine.getInstance());
		// The first analytics entry and the first entry of the high-score manager come from
		// launch.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("-> started"));
		assertTrue(ShadowLog.getLogsForTag("ScoreloopManager").get(0).msg.startsWith("init"));
	}

	@Test
	public void splashLoadsEverythingWritesTheSaveAndReachesTheMenu() throws Exception
	{
		this.game = new Launch(null, 0);
		this.game.run(1000);
		// One second in, the splash is still loading, so running is still false.
		assertFalse(this.game.activity.running);
		await("the menu", () -> this.game.activity.running, 15000);
		// The splash has written the save in its default form by the time the menu shows.
		assertEquals("000000000_000000001", GamingScene.readFile(this.game.activity, "PersonelHD"));
		assertNotNull(ResourceEngine.getInstance().getBitmap("title"));
		assertNotNull(ResourceEngine.getInstance().getBitmap("wolf_11_fall1"));
		assertNotNull(ResourceEngine.getInstance().getPaint("game_touch_font"));
		this.game.run(300);
		// the title is drawn over the background
		assertEquals(SKY, pixel(60, 240));
		assertTrue(pixel(400, 200) != SKY);
	}

	@Test
	public void titleTouchSlidesTheTitleAndFadesInTheButtonsOverTheDemoWorld() throws Exception
	{
		this.game = new Launch(null, 0);
		await("the menu", () -> this.game.activity.running, 15000);
		this.game.run(300);
		// Before the touch, the start button's spot is still sky and the analytics session is not
		// paused.
		assertEquals(SKY, pixel(495, 107));
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().noneMatch(l -> l.msg.endsWith("-> paused")));
		this.game.tap(400, 240);
		this.game.run(800);
		// the start button is drawn, the title moved left to x 230
		assertTrue(pixel(495, 107) != SKY);
		assertTrue(pixel(270, 200) != SKY);
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.endsWith("-> paused")));
		// The demo world running behind the menu is not a new game.
		Object demo = field(field(scene(), "menu"), "gameEngine");
		assertFalse((Boolean) field(demo, "newGame"));
	}

	@Test
	public void optionsOverlayResetsTheSaveOrJustCloses() throws Exception
	{
		toMenu();
		// A save that differs from the default lets the two boxes be told apart.
		GamingScene.writeFile(this.game.activity, "PersonelHD", "000004000_000000007");
		// (495, 386) opens the options overlay, which covers the middle of the screen.
		this.game.tap(495, 386);
		this.game.run(200);
		int overlay = pixel(400, 240);
		assertTrue(overlay != SKY);
		// right box: closes, the save stays
		this.game.tap(480, 330);
		this.game.run(200);
		assertEquals("000004000_000000007", GamingScene.readFile(this.game.activity, "PersonelHD"));
		// With the overlay closed, the start button shows again.
		assertTrue(pixel(495, 107) != SKY);
		// left box: rewrites the save to its default
		this.game.tap(495, 386);
		this.game.run(200);
		this.game.tap(310, 330);
		this.game.run(200);
		assertEquals("000000000_000000001", GamingScene.readFile(this.game.activity, "PersonelHD"));
	}

	@Test
	public void helpShowsFourPagesOneTouchEachThenReturnsToTheMenu() throws Exception
	{
		toMenu();
		// (495, 293) opens help. Each touch anywhere advances one page, and every page is centred
		// at y 240.
		this.game.tap(495, 293);
		this.game.run(800);
		Object menu = field(scene(), "menu");
		for (int page = 1; page <= 4; page++)
		{
			assertEquals(page, field(menu, "teachStep"));
			assertEquals(240f, ((ScoreStore) field(menu, "tutorial")).getY("teach" + page), 0f);
			this.game.tap(400, 240);
			this.game.run(200);
		}
		DrawEngine draw = DrawEngine.getInstance();
		// After the fourth page the screen fades back to the menu, and the help state is cleared
		// only once that fade ends.
		await("the fade back", () -> !draw.isFadingOut(), 3000);
		this.game.run(200);
		assertFalse((Boolean) field(menu, "helpOpen"));
		assertTrue(((ScoreStore) field(menu, "tutorial")).getItems().isEmpty());
		assertTrue(pixel(495, 107) != SKY);
	}

	@Test
	public void highscoreButtonOpensTheScoreScreenWithTheSubmittedScores() throws Exception
	{
		toMenu();
		// A score submitted before the screen opens shows as its first entry.
		ScoreloopManager.submitScore(4321, 0, ScoreloopManager.getSubmitObserver());
		this.game.tap(495, 200);
		// Robolectric only records started activities, so the score screen is built below from the
		// recorded intent.
		Intent intent = shadowOf(this.game.activity).getNextStartedActivity();
		assertEquals(HighscoresActivity.class.getName(), intent.getComponent().getClassName());
		HighscoresActivity scores = Robolectric.buildActivity(HighscoresActivity.class, intent).setup().get();
		ViewGroup content = scores.findViewById(android.R.id.content);
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("1. 4321"));
	}

	@Test
	public void startLoadsTheGameAndOpensTheSavedWave() throws Exception
	{
		this.game = new Launch(null, 0);
		// The save is written right after launch, before the splash reaches the menu, and the game
		// opens from it, as the asserted score and wave show.
		GamingScene.writeFile(this.game.activity, "PersonelHD", "000000500_000000003");
		await("the menu", () -> this.game.activity.running, 15000);
		this.game.run(300);
		this.game.tap(400, 240);
		this.game.run(800);
		this.game.tap(495, 107);
		await("the game", this::inGame, 5000);
		this.game.run(300);
		Object screen = field(scene(), "engine");
		assertEquals(500, field(screen, "score"));
		assertEquals(3, field(screen, "waveNumber"));
		assertNotNull(ResourceEngine.getInstance().getBitmap("gaming_p"));
		assertNotNull(ResourceEngine.getInstance().getBitmap("direct_left"));
		// the pause button is drawn at the left edge
		assertTrue(pixel(60, 80) != SKY);
	}

	@Test
	public void backKeyIsConsumedWhenIdleFlagsExitingInAGameAndTearsDownTheMenu() throws Exception
	{
		this.game = new Launch(null, 0);
		this.game.run(200);
		// During the splash, back is consumed without flagging an exit.
		assertTrue(this.game.back());
		assertFalse(this.game.activity.exiting);
		await("the menu", () -> this.game.activity.running, 15000);
		this.game.run(300);
		this.game.tap(400, 240);
		this.game.run(800);
		this.game.tap(495, 107);
		await("the game", this::inGame, 5000);
		assertTrue(this.game.back());
		// In a game, back is consumed too, but it flags exiting.
		assertTrue(this.game.activity.exiting);
		// pause, then back to the menu, where the back key ends everything
		Object screen = field(scene(), "engine");
		this.game.tap(60, 80);
		// (60, 80) is the pause button; the dialog counts as open once its height reaches 326.
		await("the pause dialog", () -> (float) get(screen, "pauseHeight") == 326f, 5000);
		// (402, 358) leads from the pause dialog back to the menu.
		this.game.tap(402, 358);
		await("the menu again", () -> this.game.activity.running, 10000);
		try
		{
			// In the menu, back calls System.exit(0), which the trap in Launch turns into
			// ExitCalled.
			this.game.back();
			fail("the process was not ended");
		}
		catch (Launch.ExitCalled exit)
		{
			assertEquals(0, exit.status);
		}
		int frames = this.game.display.frames();
		this.game.run(200);
		// No frames come after the exit, because the render thread has stopped.
		assertEquals(frames, this.game.display.frames());
		assertTrue(this.game.activity.isFinishing());
		try
		{
			// getInstance throws once the engine has been released.
			ScriptsEngine.getInstance();
			fail("ScriptsEngine still running");
		}
		catch (Exception released)
		{
		}
	}

	@Test
	public void surfaceLostStopsTheMusicOrMarksTheGameInterruptedAndBothResume() throws Exception
	{
		toMenu();
		MediaPlayer music = (MediaPlayer) field(SoundEngine.getInstance(), "mediaPlayer");
		// Music plays in the menu; losing the surface there stops the music without marking the
		// game interrupted.
		assertTrue(music.isPlaying());
		this.game.display.hide(this.game.surface);
		this.game.run(200);
		assertFalse(music.isPlaying());
		assertFalse(this.game.activity.interrupted);
		this.game.display.show(this.game.surface);
		this.game.run(200);
		assertTrue(music.isPlaying());
		this.game.tap(495, 107);
		await("the game", this::inGame, 5000);
		this.game.run(300);
		// Losing the surface in a game marks it interrupted and stops the frames, which resume
		// when the surface returns.
		this.game.display.hide(this.game.surface);
		this.game.run(300);
		assertTrue(this.game.activity.interrupted);
		int frames = this.game.display.frames();
		this.game.run(300);
		assertEquals(frames, this.game.display.frames());
		this.game.display.show(this.game.surface);
		this.game.display.awaitFrames(5, 3000);
		assertTrue(this.game.display.frames() >= frames + 5);
		// a render thread stopped as the back key stops it is made anew when the surface returns
		this.game.stop();
		frames = this.game.display.frames();
		this.game.display.show(this.game.surface);
		this.game.display.awaitFrames(5, 3000);
		assertTrue(this.game.display.frames() >= frames + 5);
	}

	@Test
	public void accelerometerReadingsReachTheCurrentScene() throws Exception
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		// The accelerometer must exist before launch so that the activity can register for it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		toGame();
		assertTrue(shadowOf(sensors).hasListener(this.game.activity));
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { 1.5f, -2f, 9.8f }).build();
		// The shadow delivers the event to its listeners synchronously, so the scene holds the
		// reading straight away.
		shadowOf(sensors).sendSensorEventToListeners(event);
		Vector3 reading = (Vector3) field(scene(), "acceleration");
		assertEquals(1.5f, reading.x, 0f);
		assertEquals(-2f, reading.y, 0f);
		assertEquals(9.8f, reading.z, 0f);
	}

	@Test
	public void handlerMessagesPauseAndResumeTheAnalyticsSession()
	{
		// No Launch here, only the activity without surface or engines; tearDown therefore only
		// releases.
		Watchdog activity = Robolectric.buildActivity(Watchdog.class).setup().get();
		activity.handler.sendEmptyMessage(1);
		activity.handler.sendEmptyMessage(2);
		activity.handler.sendEmptyMessage(3);
		// One idle runs the three messages in send order before the log is read.
		shadowOf(activity.getMainLooper()).idle();
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
		assertEquals(3, logs.size());
		assertTrue(logs.get(1).msg.endsWith("started -> paused"));
		assertTrue(logs.get(2).msg.endsWith("paused -> resumed"));
	}
}
