/*
 * Drives GameScreen frame by frame under Robolectric, starting from a save file written before
 * each test, and checks movement, aiming, scoring, wave endings, saving and the pause dialog. Each
 * test reads and sets private fields by reflection through f, feeds touches through touch, and
 * advances time with frames, which calls onTouch with null once per frame. reopen disposes the
 * current screen and builds a fresh one over the same activity, so one test can replay several
 * wave endings. place moves physics bodies in game pixels so that collisions can be staged
 * directly.
 */
package com.bratevia.watchdog.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.badlogic.gdx.physics.box2d.Body;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.engine.world.anim.Animator;
import com.bratevia.game.geometry.TouchEvent;
import com.bratevia.game.nonphysics.NonPhysicsWorld;
import com.bratevia.game.nonphysics.SceneObject;
import com.bratevia.game.physics.PhysicsWorld;
import com.bratevia.game.render.source.DrawableSource;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.watchdog.Launch;
import com.bratevia.watchdog.Watchdog;
import com.bratevia.watchdog.dog.DogController;
import com.bratevia.watchdog.scene.GamingScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/** The game played frame by frame through GameScreen on wave 1 of a fresh save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest
{
	/**
	 * Touch kinds for touch: DOWN sets only event.down, UP sets only event.up, and any other value
	 * sets neither.
	 */
	private static final int DOWN = 0, UP = 2;

	/**
	 * Kept across reopen calls, so the save file and the sound settings carry over between screens
	 * in one test.
	 */
	private Watchdog activity;

	private GameScreen screen;

	@Before
	public void open() throws Exception
	{
		// The 800 by 480 bitmap matches the w800dp-h480dp mdpi qualifiers, so the touch
		// coordinates in the tests are canvas pixels.
		activity = Launch.engines();
		activity.getEngine().setCanvas(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		// Written before the first screen opens, in the same nine-digit, underscore, nine-digit
		// layout that the won-wave test reads back after saving.
		GamingScene.writeFile(activity, "PersonelHD", "000000000_000000001");
		reopen();
	}

	@After
	public void close()
	{
		Launch.release();
	}

	@Test
	public void leftZoneWalksTheDogWhichPicksUpABone() throws Exception
	{
		DogController dog = f(screen, "dog");
		Animator animator = f(screen, "animations");
		NonPhysicsWorld items = f(screen, "itemWorld");
		float x = dog.getPosition().x;
		SceneObject bone = (SceneObject) items.getObjectsByType("item_bone").get(0);
		bone.setBox(x - 13, 26, 30, 15, "item_bone");
		// The bone box sits 13 pixels left of the dog, so one frame of walking left overlaps it
		// and the dog picks it up.
		touch(DOWN, 50, 240);
		assertTrue(dog.getPosition().x < x);
		assertEquals("anim_dog_left_walk", animator.getAnimation("dog").id);
		assertFalse(dog.isHoldingBone());
		frames(1);
		assertTrue(dog.isHoldingBone());
		assertNull(items.getObject(bone.getId()));
		touch(UP, 50, 240);
		assertNull(animator.getAnimation("dog"));
		x = dog.getPosition().x;
		frames(3);
		// With the touch released and no animation running, three more frames must leave x exactly
		// unchanged.
		assertEquals(x, dog.getPosition().x, 0f);
		dog.setHoldingBone(false);
		assertEquals("dog_left_walk1", ((NonPhysicsWorld) f(screen, "wolfWorld")).getObject("dog").toSnapshot().image);
	}

	@Test
	public void shortMissingOrUnopenableSaveStillGivesAFullWave() throws Exception
	{
		// A short save still parses: this one gives 8 water and 2 wolves, while a missing file
		// below falls back to 4 and 1.
		GamingScene.writeFile(activity, "PersonelHD", "120_2");
		assertEquals("120_2", GamingScene.readFile(activity, "PersonelHD"));
		reopen();
		assertEquals(8, (int) f(screen, "waterCount"));
		assertEquals(2, (int) f(screen, "wolvesLeft"));

		activity.deleteFile("PersonelHD");
		reopen();
		assertEquals(4, (int) f(screen, "waterCount"));
		assertEquals(1, (int) f(screen, "wolvesLeft"));
		assertFalse(f(screen, "levelOver"));

		// a folder in the file's place cannot be opened: both calls fail quietly
		assertTrue(activity.getFileStreamPath("PersonelHD").mkdir());
		GamingScene.writeFile(activity, "PersonelHD", "000000000_000000001");
		assertNull(GamingScene.readFile(activity, "PersonelHD"));
	}

	@Test
	public void middleHoldAimsAndReleaseFiresWater() throws Exception
	{
		PhysicsWorld world = f(screen, "physicsWorld");
		touch(DOWN, 420, 300);
		assertEquals("direct_right", item(f(screen, "foregroundSprites"), "direct").image);
		float power = item(f(screen, "foregroundSprites"), "direct_p").width;
		frames(5);
		// The aim power bar grows by one pixel of width per frame while the touch is held, so five
		// frames add exactly 5.
		assertEquals(power + 5, item(f(screen, "foregroundSprites"), "direct_p").width, 0f);
		touch(UP, 420, 300);
		assertEquals(3, (int) f(screen, "waterCount"));
		List<Body> water = world.getBodiesByType("water");
		assertEquals(1, water.size());

		Body wolf = wolf();
		String id = PhysicsWorld.getBodyId(wolf);
		place(water.get(0), 600, 300);
		place(wolf, 600, 280);
		int score = f(screen, "score");
		frames(1);
		// The award depends on the wolf id: 100 for ids starting with wolf_11>, and 150 for any
		// other.
		assertEquals(score + (id.startsWith("wolf_11>") ? 100 : 150), (int) f(screen, "score"));
		assertTrue(((List) f(f(screen, "wolfLevel"), "wetWolves")).contains(id));
		assertTrue(world.getBodiesByType("water").isEmpty());
		float y = world.getPosition(id).y;
		frames(80);
		assertTrue(world.getPosition(id).y > y);

		touch(DOWN, 420, 300);
		touch(UP, 420, 300);
		Body drop = (Body) world.getBodiesByType("water").get(0);
		// Each pass puts the drop at y 19, near the ground, for one frame and then lifts it clear,
		// so it makes four separate contacts; it must still exist before each one and be gone
		// after the fourth.
		for (int contact = 1; contact <= 4; contact++)
		{
			assertTrue(world.getBodiesByType("water").contains(drop));
			place(drop, 200, 19);
			frames(1);
			place(drop, 200, 100);
			frames(1);
		}
		assertTrue(world.getBodiesByType("water").isEmpty());
	}

	@Test
	public void carriedBoneIsThrownAndScoresOnWolves() throws Exception
	{
		PhysicsWorld world = f(screen, "physicsWorld");
		DogController dog = f(screen, "dog");
		Body wolf = wolf();
		Body bone = throwBone();
		assertFalse(dog.isHoldingBone());
		place(wolf, 600, 300);
		place(bone, 600, 300);
		int score = f(screen, "score");
		frames(1);
		// A bone hit on a falling wolf adds 50 and sets its hit flag; the hit on a walker below
		// adds 70 and pins it, so it tips over on the next frame.
		assertEquals(score + 50, (int) f(screen, "score"));
		assertTrue(PhysicsWorld.getBodyData(wolf).hit);

		SceneObject walker = walker();
		bone = throwBone();
		place(bone, walker.getPosition().x, walker.getPosition().y);
		score = f(screen, "score");
		frames(1);
		assertEquals(score + 70, (int) f(screen, "score"));
		assertNotNull(walker.getPivot());
		frames(1);
		assertTrue(walker.getAngle() < 0f);
		assertFalse(world.getBodiesByType("bone").contains(bone));
	}

	@Test
	public void wolvesFallWalkAndEndTheWave() throws Exception
	{
		PhysicsWorld world = f(screen, "physicsWorld");
		String id = PhysicsWorld.getBodyId(wolf());
		assertTrue(id, id.matches("wolf_1[12]>1"));
		float y = world.getPosition(id).y;
		frames(5);
		assertTrue(world.getPosition(id).y < y);
		SceneObject walker = walker();
		assertEquals(id, walker.getId());
		assertNull(world.getBody(id));
		float x = walker.getPosition().x;
		frames(2);
		assertTrue(walker.getPosition().x > x);
		// Moving the walker to x 800 lets it reach the dog's side in one frame, which ends the
		// wave as a wolf win.
		walker.setBox(800, walker.getPosition().y, 59, 54, "");
		frames(1);
		assertTrue(f(screen, "wolfWon"));
		assertTrue(f(screen, "levelOver"));
		frames(1);
		assertEquals("result_wolfwin", ((ObjectSnapshot) f(screen, "resultPanel")).image);

		reopen();
		// Here the wolf is dropped beside the dog, so it catches the dog; the wave only ends after
		// 20 more frames.
		place(wolf(), 360, 46);
		frames(1);
		assertTrue(((DogController) f(screen, "dog")).isCaught());
		assertFalse(f(screen, "levelOver"));
		frames(20);
		assertTrue(f(screen, "levelOver"));
		frames(1);
		assertEquals("result_die", ((ObjectSnapshot) f(screen, "resultPanel")).image);

		reopen();
		// At y 620, below the screen, the wolf counts as gone, so the wave is won with no wolves
		// left.
		place(wolf(), 200, 620);
		frames(1);
		assertEquals(0, (int) f(screen, "wolvesLeft"));
		assertTrue(f(screen, "levelOver"));
		assertFalse(f(screen, "wolfWon"));
	}

	@Test
	public void wonWaveShowsResultSavesAndOffersItsButtons() throws Exception
	{
		f(screen, "wolvesLeft", 0);
		// Expected final score: 10 per unused water and 100 per unused bone; for example, score 0
		// with 4 water and 1 bone gives 140.
		int total = (int) f(screen, "score") + (int) f(screen, "waterCount") * 10 + (int) f(screen, "boneCount") * 100;
		frames(25);
		ObjectSnapshot panel = f(screen, "resultPanel");
		assertEquals(240f, panel.y, 0f);
		assertEquals("result", panel.image);
		assertEquals(total, (int) f(screen, "score"));
		assertEquals(String.format("%09d_%09d", total, 2), GamingScene.readFile(activity, "PersonelHD"));

		// Result panel buttons: submit at x 358, menu at 237 and next wave at 480; the next wave
		// gives 8 water, as the 120_2 save did.
		touch(DOWN, 358, 142);
		assertTrue(ShadowLog.getLogsForTag("ScoreloopManager").stream().anyMatch(l -> l.msg.equals("score " + total + " submitted for mode 0")));
		touch(DOWN, 237, 142);
		assertTrue(screen.isToMenuRequested());
		touch(DOWN, 480, 142);
		assertFalse(f(screen, "levelOver"));
		assertEquals(8, (int) f(screen, "waterCount"));
	}

	@Test
	public void pauseDialogButtonsActAfterTheirDelay() throws Exception
	{
		// Sets the private elapsed field on the activity's first content view before the pause
		// dialog is used.
		f(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "elapsed", 0.2f);
		PhysicsWorld world = f(screen, "physicsWorld");
		String id = PhysicsWorld.getBodyId(wolf());
		pause();
		ObjectSnapshot dialog = item(f(screen, "pauseLayer"), "pause_id");
		assertEquals(406f, dialog.width, 0f);
		assertEquals(326f, dialog.height, 0f);
		float y = world.getPosition(id).y;
		frames(3);
		assertEquals(y, world.getPosition(id).y, 0f);

		for (String image : new String[] { "pause_soundmute", "pause_soundunmute" })
		{
			boolean sfx = SoundEngine.getInstance().isSfxEnabled();
			touch(DOWN, 362, 173);
			assertEquals(image, item(f(screen, "pauseLayer"), "pause_sound_id").image);
			assertEquals(sfx, SoundEngine.getInstance().isSfxEnabled());
			frames(1);
			assertEquals(!sfx, SoundEngine.getInstance().isSfxEnabled());
		}

		f(screen, "score", 999);
		// Restart button: the screen stays paused until the next frame, which then clears paused
		// and resets the score.
		touch(DOWN, 362, 226);
		assertTrue(f(screen, "paused"));
		frames(1);
		assertFalse(f(screen, "paused"));
		assertEquals(0, (int) f(screen, "score"));

		pause();
		touch(DOWN, 362, 279);
		frames(1);
		assertFalse(f(screen, "paused"));

		pause();
		touch(DOWN, 362, 122);
		assertFalse(screen.isToMenuRequested());
		frames(1);
		assertTrue(screen.isToMenuRequested());
	}

	private void reopen() throws Exception
	{
		if (screen != null)
		{
			// Dispose the old screen before its replacement is built over the same activity.
			screen.dispose();
		}
		screen = new GameScreen(activity, true);
		// One frame after building, so the wave is set up before the test reads its fields.
		frames(1);
	}

	private void pause() throws Exception
	{
		// The pause touch at the lower left sets paused at once; 12 frames run before the dialog
		// is checked.
		touch(DOWN, 20, 400);
		assertTrue(f(screen, "paused"));
		frames(12);
	}

	private Body wolf() throws Exception
	{
		// First wolf body in the physics world; the get fails if no wolf is left.
		return (Body) ((PhysicsWorld) f(screen, "physicsWorld")).getBodiesByType("wolf").get(0);
	}

	/** Puts the wolf on the ground far from the dog and lets it turn into a walker. */
	private SceneObject walker() throws Exception
	{
		// At y 38 the wolf is on the ground and far from the dog; 52 frames let it turn into a
		// walker.
		place(wolf(), 100, 38);
		frames(52);
		return (SceneObject) ((NonPhysicsWorld) f(screen, "wolfWorld")).getObjectsByType("wolfwalk").get(0);
	}

	private Body throwBone() throws Exception
	{
		PhysicsWorld world = f(screen, "physicsWorld");
		((DogController) f(screen, "dog")).setHoldingBone(true);
		f(screen, "carryingBone", true);
		List<Body> before = world.getBodiesByType("bone");
		touch(DOWN, 420, 300);
		List<Body> after = world.getBodiesByType("bone");
		// Removing the bones that existed before the touch leaves only the body the throw created.
		after.removeAll(before);
		assertEquals(1, after.size());
		return after.get(0);
	}

	/** Moves a body to game pixels (x, y), at rest; world y is 48 - y/10 with the shipped config. */
	private static void place(Body body, float x, float y)
	{
		// Game pixels are a tenth of world units and y is flipped from 48: (600, 300) becomes (60,
		// 18).
		body.setTransform(x / 10f, 48f - y / 10f, 0f);
		body.setLinearVelocity(0f, 0f);
		body.setAngularVelocity(0f);
		// Zeroed velocity and a wake-up let the next physics step test contacts at the new spot
		// instead of sleeping.
		body.setAwake(true);
	}

	private static ObjectSnapshot item(DrawableSource source, String id)
	{
		for (Object item : source.getItems())
		{
			// Every item is cast to ObjectSnapshot; null is returned when no id matches.
			if (((ObjectSnapshot) item).id.equals(id))
			{
				return (ObjectSnapshot) item;
			}
		}
		return null;
	}

	private void touch(int kind, int x, int y)
	{
		TouchEvent event = new TouchEvent();
		event.down = kind == DOWN;
		event.up = kind == UP;
		event.x = x;
		event.y = y;
		screen.onTouch(event);
	}

	private void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			// Each call with a null event counts as one frame in these tests.
			screen.onTouch(null);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T f(Object owner, String name, Object... value) throws Exception
	{
		// getDeclaredField only finds fields declared on the object's own runtime class, not on
		// its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		if (value.length > 0)
		{
			// With a value given, the field is set first, and the read below returns the new
			// value.
			field.set(owner, value[0]);
		}
		return (T) field.get(owner);
	}
}
