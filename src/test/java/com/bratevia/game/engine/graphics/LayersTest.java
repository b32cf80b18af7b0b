/*
 * Checks the two overlay layers through the ids of the snapshots they return. UiLayer boxes are
 * centred on their position. hitTest returns each box that holds the point, edges included, in the
 * order the buttons were last set. TextLayer leaves hidden texts out of its items, keeps set texts
 * where they are, and removes a floating text on its fortieth step.
 */
package com.bratevia.game.engine.graphics;

import static org.junit.Assert.*;

import com.bratevia.game.engine.graphics.text.TextLayer;
import com.bratevia.game.engine.graphics.ui.UiLayer;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** UiLayer hit test and drawing order; TextLayer set, floating and hidden texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest
{
	/**
	 * Casts each raw item to ObjectSnapshot, so any other kind of element would throw
	 * ClassCastException.
	 */
	private static List<String> ids(ArrayList items)
	{
		List<String> ids = new ArrayList<>();
		for (Object o : items)
		{
			ids.add(((ObjectSnapshot) o).id);
		}
		return ids;
	}

	@Test
	public void hitTestFindsCentredBoxesEdgesIncludedInLastSetOrder()
	{
		UiLayer layer = new UiLayer();
		// Button a is 100 by 40 centred at (200, 100), so it spans x 150 to 250 and y 80 to 120;
		// (150, 80) is its corner and still a hit.
		layer.setButton("a", "img", 100, 40, 200, 100);
		layer.setButton("b", null, 20, 20, 250, 120);
		assertEquals(List.of("a"), ids(layer.hitTest(150, 80)));
		assertEquals(List.of(), ids(layer.hitTest(149.9f, 100)));
		// (250, 120) is the far corner of a and lies inside b, which spans x 240 to 260 and y 110
		// to 130.
		assertEquals(List.of("a", "b"), ids(layer.hitTest(250, 120)));
		// Setting a again moves it behind b, in hit order and in item order alike.
		layer.setButton("a", "img2", 100, 40, 200, 100);
		assertEquals(List.of("b", "a"), ids(layer.hitTest(250, 120)));
		assertEquals(List.of("b", "a"), ids(layer.getItems()));
	}

	@Test
	public void setTextStaysFloatingTextRisesAndGoesAfterFortySteps()
	{
		TextLayer layer = new TextLayer();
		layer.setText("score", "font", "SCORE", 0, 10, 49);
		layer.setText("gone", "font", "x", 0, 10, 49);
		layer.hide("gone");
		layer.showFloatingText("plus", "font", "+50", 0, 100, 200);
		layer.step();
		// Index 1 is the floating text because the hidden one is left out; its y went from 200 to
		// 199 in one step.
		assertEquals(199, ((ObjectSnapshot) layer.getItems().get(1)).y, 0);
		for (int i = 1; i < 39; i++)
		{
			layer.step();
		}
		assertEquals(List.of("score", "plus"), ids(layer.getItems()));
		// The fortieth step removes the floating text, while the set text keeps its y of 49.
		layer.step();
		assertEquals(List.of("score"), ids(layer.getItems()));
		assertEquals(49, ((ObjectSnapshot) layer.getItems().get(0)).y, 0);
	}
}
