/*
 * Draws snapshot lists with DrawEngine onto an off-screen bitmap and checks single pixels. The
 * game area is 720 by 480. screen() re-creates the engine for a view size together with a fresh
 * frame, draw() replaces the sources with one list and draws onto the frame, and item() builds a
 * snapshot at game coordinates with y counted from the bottom. Before each test a 20 by 10 "quad"
 * with red, green, blue and yellow quarters and a 4 by 4 white square go into the resource cache
 * at scale 1.
 */
package com.bratevia.game.surface.host;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.bratevia.game.a.e.resource.ResourceEngine;
import com.bratevia.game.display.item.FontConfig;
import com.bratevia.game.error.GameException;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.math.PointUtil;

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

/** DrawEngine, by the pixels it draws: letterbox and scale, size, rotation, flips, text, pen lines, fades. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawEngineTest
{
	private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

	private DrawEngine engine;

	private Bitmap frame;

	@Before
	public void start() throws Exception
	{
		// Factors of 1 keep the bitmaps put below at their own size.
		ResourceEngine.init(RuntimeEnvironment.getApplication(), 1, 1);
		Bitmap quad = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++)
		{
			for (int y = 0; y < 10; y++)
			{
				// Top half (y below 5): red on the left, green on the right; bottom half: blue on
				// the left, yellow on the right.
				quad.setPixel(x, y, y < 5 ? (x < 10 ? RED : GREEN) : (x < 10 ? BLUE : YELLOW));
			}
		}
		ResourceEngine.getInstance().putBitmap("quad", quad);
		Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		ResourceEngine.getInstance().putBitmap("white", white);
		screen(800, 480);
	}

	@After
	public void release() throws Exception
	{
		engine.release();
		ResourceEngine.getInstance().release();
	}

	@Test
	public void widerScreenCentresTheGameSideways() throws Exception
	{
		// 480 / 480 gives scale 1, and the 80 spare pixels of width split into 40 on each side.
		assertEquals(1f, engine.getScaleX(), 0);
		assertEquals(40f, engine.getOffsetX(), 0);
		draw(item("quad", 10, 5, 20, 10));
		// The quad centred at (10, 5) spans game x 0 to 20 and y 0 to 10, so on screen it covers x
		// 40 to 60 and rows 470 to 480; x 38 falls in the left bar.
		assertPixel(RED, 41, 471);
		assertPixel(YELLOW, 59, 479);
		assertPixel(Color.BLACK, 38, 475);
	}

	@Test
	public void narrowerScreenGetsBarsTopAndBottom() throws Exception
	{
		// At width 720 the scale is 1, and the 120 spare rows split into 60-row bars, so rows 58
		// and 542 are bar and rows 62 and 538 are game.
		screen(720, 600);
		draw(item("white", 360, 240, 720, 600));
		assertPixel(Color.BLACK, 360, 58);
		assertPixel(Color.WHITE, 360, 62);
		assertPixel(Color.WHITE, 360, 538);
		assertPixel(Color.BLACK, 360, 542);
	}

	@Test
	public void viewWithNoSizeLeavesNoEngine() throws Exception
	{
		engine.release();
		// Zero width makes init return false and leaves no instance; screen() afterwards restores
		// an engine for release in the After method.
		assertFalse(DrawEngine.init(720, 480, 0, 480));
		assertThrows(GameException.class, DrawEngine::getInstance);
		screen(800, 480);
	}

	@Test
	public void bitmapTakesItsSizeOrItsOwnWhenNegative() throws Exception
	{
		// The first quad is stretched to 40 by 20 (screen x 120 to 160, rows 370 to 390); with -1
		// the second keeps its own 20 by 10 (x 330 to 350, rows 375 to 385).
		draw(item("quad", 100, 100, 40, 20), item("quad", 300, 100, -1, -1));
		assertPixel(RED, 125, 374);
		assertPixel(YELLOW, 155, 386);
		assertPixel(Color.BLACK, 118, 380);
		assertPixel(RED, 332, 377);
		assertPixel(YELLOW, 348, 384);
		assertPixel(Color.BLACK, 352, 380);
	}

	@Test
	public void rotationTurnsAboutThePivot() throws Exception
	{
		ObjectSnapshot turned = item("quad", 100, 100, 20, 10);
		// Unrotated, the quad would span x 130 to 150 and rows 375 to 385. Pivot (0, 0) is its
		// top-left corner (130, 375); turning a quarter clockwise about it puts red at x 125 to
		// 130 and rows 375 to 385, blue at x 120 to 125, and green at rows 385 to 395, leaving the
		// old centre (140, 380) black.
		turned.rotation = (float) (Math.PI / 2);
		turned.pivot = new PointF(0, 0);
		draw(turned);
		assertPixel(RED, 127, 378);
		assertPixel(BLUE, 122, 378);
		assertPixel(GREEN, 127, 392);
		assertPixel(Color.BLACK, 140, 380);
	}

	@Test
	public void flipsDrawMirroredFromTheirCaches() throws Exception
	{
		ObjectSnapshot x = item("quad", 100, 100, 20, 10);
		ObjectSnapshot y = item("quad", 300, 100, 20, 10);
		x.flipX = true;
		y.flipY = true;
		draw(x, y);
		// flipX swaps left and right, so green now sits top left and red top right; flipY swaps
		// top and bottom, so blue sits top left and red bottom left.
		assertPixel(GREEN, 132, 377);
		assertPixel(RED, 148, 377);
		assertPixel(BLUE, 332, 377);
		assertPixel(RED, 332, 383);
		// Flipped bitmaps are cached under the image name plus "_flipx" or "_flipy", and a second
		// draw reuses the same instances.
		Bitmap cachedX = ResourceEngine.getInstance().getBitmap("quad_flipx");
		Bitmap cachedY = ResourceEngine.getInstance().getBitmap("quad_flipy");
		draw(x, y);
		assertSame(cachedX, ResourceEngine.getInstance().getBitmap("quad_flipx"));
		assertSame(cachedY, ResourceEngine.getInstance().getBitmap("quad_flipy"));
	}

	@Test
	public void textIsDrawnWithTheFontPaintFromTheTop() throws Exception
	{
		FontConfig font = new FontConfig();
		font.fontId = "game_info_font";
		font.assetPath = "font/Whimsy.ttf";
		font.textSize = 20;
		ResourceEngine.getInstance().loadFonts(new ArrayList<>(Arrays.asList(font)));
		// image holds the font id, which selects the paint loaded above.
		ObjectSnapshot text = item("game_info_font", 100, 50, 0, 0);
		text.text = "8888";
		text.textColor = RED;
		draw(text);
		// The red pixels fall in rows 30 to 51, near y 50 counted from the top rather than the
		// bottom, and from x 140, which is 100 plus the 40 offset.
		int inside = reds(140, 30, 200, 52);
		assertTrue(inside > 20);
		// Every red pixel on the frame lies inside that window.
		assertEquals(inside, reds(0, 0, 800, 480));
	}

	@Test
	public void penItemsAreJoinedByAWhiteLine() throws Exception
	{
		ObjectSnapshot from = item(null, 10, 100, 0, 0);
		ObjectSnapshot to = item(null, 210, 100, 0, 0);
		// Two pen items at game y 100 give a line on screen row 380 from x 50 to 250; (150, 380)
		// is grey-white, with red equal to blue, while x 30 and row 100 stay black.
		from.penAction = to.penAction = true;
		draw(from, to);
		assertTrue(Color.red(frame.getPixel(150, 380)) > 100);
		assertEquals(Color.red(frame.getPixel(150, 380)), Color.blue(frame.getPixel(150, 380)));
		assertPixel(Color.BLACK, 30, 380);
		assertPixel(Color.BLACK, 150, 100);
	}

	@Test
	public void fadesRiseBy18AFrameForSixteenFrames() throws Exception
	{
		// The centre pixel's red channel reads 18 times the frame index up to frame 13 (0, 18 and
		// so on to 234) and 255 from frame 14, within a tolerance of 1; after 16 draws the fade-in
		// is over.
		engine.startFadeIn();
		for (int i = 0; i < 16; i++)
		{
			assertTrue(engine.isFadingIn());
			draw();
			assertEquals(i < 14 ? 18 * i : 255, Color.red(frame.getPixel(400, 240)), 1);
		}
		assertFalse(engine.isFadingIn());

		engine.startFadeOut();
		for (int i = 0; i < 16; i++)
		{
			assertTrue(engine.isFadingOut());
			// Over a full white item the red channel falls by 18 per frame from 255, reaches 3 at
			// frame 14 and 0 at frame 15.
			draw(item("white", 360, 240, 720, 480));
			assertEquals(Math.max(0, 255 - 18 * i), Color.red(frame.getPixel(400, 240)), 1);
		}
		assertFalse(engine.isFadingOut());
	}

	@Test
	public void screenPointsCountYFromTheBottom()
	{
		// y counts from the bottom: 480 - 30 = 450, and x is unchanged.
		PointF point = PointUtil.toScreenPoint(10, 30, 480);
		assertEquals(10f, point.x, 0);
		assertEquals(450f, point.y, 0);
	}

	private void screen(int width, int height) throws Exception
	{
		// DrawEngine is a singleton, so the old instance is released before init is called again.
		if (engine != null)
		{
			engine.release();
		}
		DrawEngine.init(720, 480, width, height);
		engine = DrawEngine.getInstance();
		// The frame is only created here, so successive draws within a test paint onto the same
		// bitmap.
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private void draw(ObjectSnapshot... items) throws Exception
	{
		ArrayList<ObjectSnapshot> list = new ArrayList<>(Arrays.asList(items));
		// Clearing first stops lists from earlier draws from being drawn again.
		engine.clearSources();
		engine.addSource(() -> list);
		engine.draw(new Canvas(frame));
	}

	private static ObjectSnapshot item(String image, float x, float y, float width, float height)
	{
		ObjectSnapshot item = new ObjectSnapshot();
		item.image = image;
		item.x = x;
		item.y = y;
		item.width = width;
		item.height = height;
		return item;
	}

	private void assertPixel(int color, int x, int y)
	{
		// Colours are compared as hex strings so that a failure shows both values in readable
		// form.
		assertEquals("at " + x + "," + y, Integer.toHexString(color), Integer.toHexString(frame.getPixel(x, y)));
	}

	private int reds(int left, int top, int right, int bottom)
	{
		int count = 0;
		for (int x = left; x < right; x++)
		{
			for (int y = top; y < bottom; y++)
			{
				int c = frame.getPixel(x, y);
				// Counts only strongly red pixels (red above 128, green below 60) in the half-open
				// rectangle, which leaves out pale anti-aliased edges.
				count += Color.red(c) > 128 && Color.green(c) < 60 ? 1 : 0;
			}
		}
		return count;
	}
}
