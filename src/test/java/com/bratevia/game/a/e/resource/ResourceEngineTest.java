/*
 * Checks, on a Robolectric 800x480 landscape mdpi configuration, that the resource singleton set
 * up with factors 1.5 and 2 stores registered images scaled under their bare names, returns
 * hand-put bitmaps as the same instance, and sizes font paints by the first factor. Each test
 * initialises the singleton afresh and releases it afterwards.
 */
package com.bratevia.game.a.e.resource;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.bratevia.game.display.item.FontConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/** ResourceEngine: asset ids, bitmaps scaled on load, font paints scaled by scaleX, the bitmap cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceEngineTest
{
	private ResourceEngine engine;

	@Before
	public void start() throws Exception
	{
		// The asserts below show the first factor applying to widths and text sizes and the second
		// to heights.
		ResourceEngine.init(RuntimeEnvironment.getApplication(), 1.5f, 2f);
		engine = ResourceEngine.getInstance();
	}

	@After
	public void release()
	{
		engine.release();
	}

	@Test
	public void registeredImagesLoadScaledUnderTheirNames() throws Exception
	{
		assertTrue(engine.registerAssets(new ArrayList<>(Arrays.asList("font", "data/objects"))));
		// Only the bare name yields a bitmap; the id with an extension and the font name load
		// without error but leave nothing under their ids.
		for (String id : new String[] {"bone", "bone.png", "Whimsy"})
		{
			engine.loadBitmap(id);
		}
		Bitmap bone = engine.getBitmap("bone");
		// The expected sizes are written as a 20 by 10 image times the factors: 30 wide and 20
		// high.
		assertEquals(20 * 1.5f, bone.getWidth(), 0);
		assertEquals(10 * 2f, bone.getHeight(), 0);
		assertNull(engine.getBitmap("bone.png"));
		assertNull(engine.getBitmap("Whimsy"));

		Bitmap made = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		// assertSame shows putBitmap keeps the given instance rather than a scaled copy.
		engine.putBitmap("made", made);
		assertSame(made, engine.getBitmap("made"));
	}

	@Test
	public void fontPaintsTakeTheSizeTimesScaleX()
	{
		FontConfig asset = font("info", "font/Whimsy.ttf");
		FontConfig system = font("plain", " ");
		assertTrue(engine.loadFonts(new ArrayList<>(Arrays.asList(asset, system))));
		// 20 times scaleX 1.5 gives 30, both for the asset font and for the one whose path is a
		// single space.
		assertEquals(30f, engine.getPaint("info").getTextSize(), 0);
		assertEquals(30f, engine.getPaint("plain").getTextSize(), 0);
		assertNull(engine.getPaint("nope"));
	}

	private static FontConfig font(String id, String asset)
	{
		FontConfig font = new FontConfig();
		font.fontId = id;
		font.assetPath = asset;
		font.textSize = 20;
		font.family = "sans-serif";
		return font;
	}
}
