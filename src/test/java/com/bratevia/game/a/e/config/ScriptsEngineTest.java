/*
 * Robolectric tests that start the engines through Launch, read the parsed sections and level "1"
 * from ScriptsEngine, and check the exact messages of its GameException failures. Each test starts
 * the engines itself, and the After method calls Launch.release after every test.
 */
package com.bratevia.game.a.e.config;

import static org.junit.Assert.*;

import com.bratevia.game.display.item.*;
import com.bratevia.game.engine.service.script.config.*;
import com.bratevia.game.error.GameException;
import com.bratevia.watchdog.Launch;
import com.bratevia.watchdog.Watchdog;

import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ScriptsEngine: each section of the shipped scripts parsed, level "1" loaded, and its error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptsEngineTest
{
	/**
	 * Expected placement names in level order; the level test checks it against both names and
	 * object keys, so each placement's name must equal its object key.
	 */
	private static final List<String> PLACED = Arrays.asList("ground", "dog", "bone", "item_bone", "water",
			"wolf_11", "wolf_12", "wolf_21", "wolf_22", "wolf_23");

	@After
	public void release()
	{
		Launch.release();
	}

	@Test
	public void sectionsParseTheirFields() throws Exception
	{
		Launch.engines();
		ScriptsEngine scripts = ScriptsEngine.getInstance();
		GameConfig game = scripts.getGameConfig();
		// Fields are joined into one string so a single assertion shows every mismatching value at
		// once.
		assertEquals("720 480 25 480 480 scripts/menus", game.width + " " + game.height + " " + game.designWidth
				+ " " + game.designHeight + " " + game.scale + " " + game.menuFile);

		BodyParams path = (BodyParams) scripts.getPathMap().get("path_sway");
		Keyframe back = (Keyframe) path.keyframes.get(1);
		assertEquals(0, path.passes);
		assertEquals(2, path.keyframes.size());
		// -2 and 1 are exact in float, so a zero tolerance works here.
		assertEquals(-2f, back.vx, 0);
		assertEquals(1f, back.duration, 0);

		AnimationConfig water = (AnimationConfig) scripts.getAnimationMap().get("anim_wolf_11_water");
		DisplayItem frame = (DisplayItem) water.frames.get(1);
		assertFalse(water.loop);
		assertTrue(((AnimationConfig) scripts.getAnimationMap().get("anim_dog_left_walk")).loop);
		assertEquals("wolf_11_water2", frame.resourceId);
		assertEquals(0.15f, frame.duration, 1e-6);

		ResourceConfig res = (ResourceConfig) scripts.getResourceMap().get("resources1");
		FontConfig font = (FontConfig) res.fonts.get(0);
		SoundResource music = (SoundResource) res.music.get(0);
		// Folders must appear in document order, since ResourceParser appends each folder child as
		// it reads it.
		assertEquals(Arrays.asList("data/background", "data/menu", "data/game", "data/objects", "data/anim"), res.assetFolders);
		assertEquals("game_info_font font/Whimsy.ttf 20.0", font.fontId + " " + font.assetPath + " " + font.textSize);
		assertEquals(13, res.sounds.size());
		assertEquals("sound_click", ((SoundResource) res.sounds.get(0)).name);
		assertEquals("music_bg1 music/music_bg1.wav", music.name + " " + music.assetPath);
	}

	@Test
	public void levelOneHoldsWhatTheGameLooksUp() throws Exception
	{
		Launch.engines();
		ScriptsEngine scripts = ScriptsEngine.getInstance();
		LevelConfig level = (LevelConfig) scripts.getLevelList().get("1");
		List<String> names = new ArrayList<>();
		List<String> keys = new ArrayList<>();
		for (PlacementDef p : level.placements)
		{
			names.add(p.name);
			keys.add(p.objectKey);
		}
		assertEquals(PLACED, names);
		assertEquals(PLACED, keys);
		// Index 1 is the dog placement, going by the order in PLACED.
		assertEquals(46f, level.placements.get(1).y, 0);

		// After loadLevel the object map is expected to hold a config for every placed key.
		scripts.loadLevel("1");
		assertTrue(scripts.getObjectMap().keySet().containsAll(PLACED));
		ObjectConfig water = (ObjectConfig) scripts.getObjectMap().get("water");
		ObjectConfig wolf = (ObjectConfig) scripts.getObjectMap().get("wolf_23");
		// groupIndex -1 exercises the short cast in ScriptReader, and restitution 0.2 the float
		// path of the body children.
		assertEquals("water dynamic -1 true 0.2", water.type + " " + water.body.bodyType + " "
				+ water.body.groupIndex + " " + water.body.contactTracked + " " + water.body.restitution);
		assertEquals("wolf wolf_23_fall1 59.0", wolf.type + " " + wolf.label + " " + wolf.width);
		assertFalse(((ObjectConfig) scripts.getObjectMap().get("dog")).body.contactTracked);
	}

	@Test
	public void errorPaths() throws Exception
	{
		Watchdog activity = Launch.engines();
		// Order matters below: after release getInstance must throw, a failed init must leave it
		// still throwing, and only a later successful init brings the instance back.
		assertEquals("Level id not defined", message(() -> ScriptsEngine.getInstance().loadLevel("9")));
		ScriptsEngine.getInstance().release();
		assertEquals("ScriptsEngine not initialized", message(ScriptsEngine::getInstance));
		assertTrue(message(() -> ScriptsEngine.init(activity, "scripts/configs", "nope")).startsWith("Parse config file fail"));
		assertNotNull(message(ScriptsEngine::getInstance));
		assertTrue(ScriptsEngine.init(activity, "scripts/configs", "config1"));
		// The test expects init with these arguments to leave levels unloaded, so loadLevel fails
		// with its own message.
		assertEquals("Level defines is not loaded", message(() -> ScriptsEngine.getInstance().loadLevel("1")));
	}

	private static String message(ThrowingRunnable call)
	{
		// assertThrows fails the test if the call throws nothing or another type, so every message
		// checked here comes from a GameException.
		return assertThrows(GameException.class, call).getMessage();
	}
}
