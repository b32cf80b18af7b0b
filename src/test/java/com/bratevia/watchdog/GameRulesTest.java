/*
 * Checks the game's rules against real engines loaded by Launch.engines, with no surface and no
 * render thread. setUp writes a save, builds a GameScreen and a PhysicsWorld, and wires a
 * WolfLevel to them and to the shared animator, scene and text layer. Each test then calls
 * CollisionHandler, WolfLevel, WaterWolfSpawner or ItemSpawner directly, feeding it hand-built
 * contacts and world steps. Results are read back from world items and bodies, floating texts,
 * scene objects, animations and the score the HUD draws. tearDown disposes the world and releases
 * the engines, so config edits made by one test do not reach the next.
 */
package com.bratevia.watchdog;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.engine.graphics.text.TextLayer;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.engine.snapshot.BodySnapshot;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.engine.world.anim.Animator;
import com.bratevia.game.nonphysics.NonPhysicsWorld;
import com.bratevia.game.nonphysics.SceneObject;
import com.bratevia.game.physics.PhysicsWorld;
import com.bratevia.game.surface.host.DrawEngine;
import com.bratevia.watchdog.collision.CollisionHandler;
import com.bratevia.watchdog.ground.GroundScanner;
import com.bratevia.watchdog.item.ItemSpawner;
import com.bratevia.watchdog.level.GameScreen;
import com.bratevia.watchdog.level.water.WaterWolfSpawner;
import com.bratevia.watchdog.level.wolf.WolfLevel;
import com.bratevia.watchdog.scene.GamingScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Game rules: contact handling and scores, wolf spawning, landing and wetting, bone spawning. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest
{
	/**
	 * Walking speed by wolf type; one walker step moves by speed times 0.02, so a wolf_21 at 50
	 * moves 1.0 and a wolf_23 at 100 moves 2.0.
	 */
	private static final Map<String, Integer> SPEED = Map.of("wolf_11", 25, "wolf_12", 30, "wolf_21", 50, "wolf_22", 70, "wolf_23", 100);

	/**
	 * Points a wolf earns when water wets it, by type: the floating text reads "+" and the value,
	 * and the HUD total equals it, e.g. wolf_23 gives "+300" and "SCORE  300".
	 */
	private static final Map<String, Integer> WET_SCORE = Map.of("wolf_11", 100, "wolf_12", 150, "wolf_21", 200, "wolf_22", 250, "wolf_23", 300);

	private GameScreen screen;

	private WolfLevel wolves;

	private PhysicsWorld world;

	/**
	 * Receives the floating score texts that CollisionHandler and WolfLevel show; text() searches
	 * it by id.
	 */
	private final TextLayer texts = new TextLayer();

	/**
	 * Holds the objects kept outside the physics world, such as walking wolves and item bones.
	 */
	private final NonPhysicsWorld scene = new NonPhysicsWorld();

	/**
	 * Tests read from it the animation that a wolf id is playing.
	 */
	private final Animator animator = new Animator();

	@Before
	public void setUp() throws Exception
	{
		// The engines must be loaded before GameScreen is built and before any shipped config is
		// looked up.
		Watchdog activity = Launch.engines();
		// The score assertions count up from this save: a test that adds +50 and then +5 expects
		// "SCORE  55".
		GamingScene.writeFile(activity, "PersonelHD", "000000000_000000001");
		screen = new GameScreen(activity, true);
		world = new PhysicsWorld(25, 480);
		wolves = new WolfLevel();
		// init needs the world, animator, scene, texts and screen all created first.
		wolves.init(world, animator, scene, texts, screen);
	}

	@After
	public void tearDown()
	{
		// The world goes first and the engines after it, so the next setUp loads everything anew.
		world.dispose();
		Launch.release();
	}

	/** Runs one game frame and returns the score text its HUD draws. */
	private String hudScore() throws Exception
	{
		// Advances the screen one frame with no touch event, so the HUD items are current before
		// they are drawn.
		screen.onTouch(null);
		// A one-element array lets the listener lambda hand the text back.
		String[] score = new String[1];
		// The listener gets the drawn items and keeps the text of the one whose id is "score"; the
		// method returns null if no such item is drawn.
		DrawEngine.getInstance().addListener(items -> {
			for (Object o : items)
			{
				if (((ObjectSnapshot) o).id.equals("score"))
				{
					score[0] = ((ObjectSnapshot) o).text;
				}
			}
		});
		// draw has to call the listener before it returns, because score[0] is read right after
		// it.
		DrawEngine.getInstance().draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		return score[0];
	}

	/**
	 * Linear search of the text layer by id; it returns null when the id is absent, so an
	 * assertion on a missing text fails with a NullPointerException.
	 */
	private ObjectSnapshot text(String id)
	{
		for (Object o : texts.getItems())
		{
			if (((ObjectSnapshot) o).id.equals(id))
			{
				return (ObjectSnapshot) o;
			}
		}
		return null;
	}

	private static ObjectConfig shipped(String id) throws Exception
	{
		return (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(id);
	}

	/**
	 * Builds a contact as the handler receives it: the type and id of the body that was hit and
	 * the id of its partner, always at (100, 300).
	 */
	private static BodySnapshot contact(String type, String id, String partner)
	{
		BodySnapshot s = new BodySnapshot();
		s.type = type;
		s.id = id;
		s.partner = partner;
		s.x = 100;
		s.y = 300;
		return s;
	}

	private String spawnWolf() throws Exception
	{
		// trySpawn at 1 is expected to add exactly one body, so the newest world item is taken as
		// the wolf.
		wolves.trySpawn(world, 1);
		return ((ObjectSnapshot) world.getItems().get(world.getItems().size() - 1)).id;
	}

	/**
	 * Water is removed on its fourth ground contact and a bone on its second; a removal only shows
	 * after world.step, so each check follows a step.
	 */
	@Test
	public void waterGoesOnItsFourthGroundContactAndBoneOnItsSecond() throws Exception
	{
		CollisionHandler handler = new CollisionHandler(world, texts, screen);
		world.createBody(shipped("water"), 100, 300, 0, 0, 0);
		world.createBody(shipped("bone"), 200, 300, 0, 0, 0);
		for (int i = 0; i < 3; i++)
		{
			handler.handle(contact("water", "water", "ground"));
		}
		handler.handle(contact("bone", "bone", "ground"));
		world.step();
		assertNotNull(world.getBody("water"));
		assertNotNull(world.getBody("bone"));
		handler.handle(contact("water", "water", "ground"));
		handler.handle(contact("bone", "bone", "ground"));
		world.step();
		assertNull(world.getBody("water"));
		assertNull(world.getBody("bone"));
	}

	/**
	 * findWater looks through the placements of level "1". Dropping every water placement from the
	 * loaded config turns it false, and the change goes away with the engines in tearDown.
	 */
	@Test
	public void waterIsFoundOnlyWhereTheLevelPlacesIt() throws Exception
	{
		assertTrue(new WaterWolfSpawner().findWater());
		LevelConfig level = (LevelConfig) ScriptsEngine.getInstance().getLevelList().get("1");
		level.placements.removeIf(p -> "water".equals(p.objectKey));
		assertFalse(new WaterWolfSpawner().findWater());
	}

	/**
	 * A bone hitting a wolf marks it hit and shows "+50" at y 180. A second wolf ("wolf_11>2")
	 * touching the hit wolf then adds "+5", so the HUD reads 50 + 5 = 55.
	 */
	@Test
	public void boneOnWolfScoresFiftyAndMarksItWolfOnWolfFive() throws Exception
	{
		CollisionHandler handler = new CollisionHandler(world, texts, screen);
		String wolf = spawnWolf();
		handler.handle(contact("bone", "bone", wolf));
		assertTrue(PhysicsWorld.getBodyData(world.getBody(wolf)).hit);
		assertEquals("+50", text(wolf + "_bonescore").text);
		assertEquals(180, text(wolf + "_bonescore").y, 0);
		handler.handle(contact("wolf", "wolf_11>2", wolf));
		assertEquals("+5", text(wolf + "_wolfscore").text);
		assertEquals("SCORE  55", hudScore());
	}

	@Test
	public void wolfSpawnsAt530OnlyAfterTheDelayAndWithinTheWave() throws Exception
	{
		// trySpawn with 0 adds nothing, and two calls with 2 add only one wolf. Its id is the type
		// followed by ">1", and it starts at y 530.
		wolves.trySpawn(world, 0);
		assertEquals(0, world.getItems().size());
		wolves.trySpawn(world, 2);
		wolves.trySpawn(world, 2);
		assertEquals(1, world.getItems().size());
		ObjectSnapshot wolf = (ObjectSnapshot) world.getItems().get(0);
		assertTrue(wolf.id, wolf.id.matches("wolf_(11|12|21|22|23)>1"));
		assertEquals(530, wolf.y, 0.01);
	}

	@Test
	public void wolfNearTheGroundForFiftyFramesWalksAtItsTypesSpeed() throws Exception
	{
		GroundScanner.applyToGroundItems(world);
		String id = spawnWolf();
		String type = id.split(">")[0];
		int low = 0;
		// The loop runs until update hands the wolf to the scene, at most 2000 rounds. low counts
		// the rounds that end with the wolf at y 40 or below, measured before update runs.
		for (int i = 0; i < 2000 && scene.getObject(id) == null; i++)
		{
			world.step();
			low += world.getPosition(id).y <= 40 ? 1 : 0;
			wolves.update();
		}
		// The round in which update hands the wolf over is counted as well, since low is taken
		// before update.
		assertEquals(51, low);
		// The walker is the first scene object of type "wolfwalk" and keeps the wolf's id.
		SceneObject walker = (SceneObject) scene.getObjectsByType("wolfwalk").get(0);
		assertEquals(id, walker.getId());
		assertEquals("anim_" + type + "_walk", animator.getAnimation(id).id);
		float x = walker.getPosition().x;
		walker.step();
		// One walker step moves x by speed × 0.02, e.g. 25 × 0.02 = 0.5 for a wolf_11.
		assertEquals(SPEED.get(type) * 0.02f, walker.getPosition().x - x, 1e-3);
		world.step();
		// The next world step removes the physics body now that the scene owns the wolf.
		assertNull(world.getBody(id));
	}

	@Test
	public void wolfHitByWaterScoresByTypeOnceAndTurnsWet() throws Exception
	{
		String id = spawnWolf();
		String type = id.split(">")[0];
		// Twenty steps let the wolf fall before water reaches it.
		for (int i = 0; i < 20; i++)
		{
			world.step();
		}
		wolves.onWolfHitWater(world.getBody(id), world.getPosition(id));
		// A second hit on the same wolf must not score again; the HUD check at the end proves it.
		wolves.onWolfHitWater(world.getBody(id), world.getPosition(id));
		assertEquals("+" + WET_SCORE.get(type), text(id + "_warterscore").text);
		// The wolf is the only world item, so it sits at index 0. Its image switches to the wet
		// frame at once, and the wet animation follows after 31 rounds of step and update.
		assertEquals(type + "_water0", ((ObjectSnapshot) world.getItems().get(0)).image);
		for (int i = 0; i < 31; i++)
		{
			world.step();
			wolves.update();
		}
		assertEquals("anim_" + type + "_water", animator.getAnimation(id).id);
		assertEquals("SCORE  " + WET_SCORE.get(type), hudScore());
	}

	@Test
	public void firstBoneComesAtOnceWhileUnderTheLiveBoneCap() throws Exception
	{
		ItemSpawner spawner = new ItemSpawner();
		spawner.start(scene, screen);
		// With item_bone already live, spawnBone leaves one tracked bone. After item_bone is
		// removed, the next call creates bone_0 at the height 26 where item_bone sat, and one bone
		// is still tracked.
		scene.createObject(shipped("item_bone"), 50, 26);
		spawner.spawnBone(1);
		assertEquals(1, spawner.getBones().size());
		spawner.removeItem("item_bone");
		spawner.spawnBone(1);
		assertEquals(26, scene.getObject("bone_0").getPosition().y, 0);
		assertEquals(1, spawner.getBones().size());
	}

	@Test
	public void nextBoneWaitsTheShortDelay() throws Exception
	{
		ItemSpawner spawner = new ItemSpawner();
		spawner.start(scene, screen);
		// The delay is wall-clock time: a second immediate call adds nothing, and after 1.6 s of
		// real sleep a third call creates bone_1.
		spawner.spawnBone(74);
		spawner.spawnBone(74);
		assertEquals(1, spawner.getBones().size());
		Thread.sleep(1600);
		spawner.spawnBone(74);
		assertNotNull(scene.getObject("bone_1"));
	}
}
