package com.bratevia.game.engine.graphics.text;

import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.render.source.DrawableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Text layer keyed by id. Text y counts down from the top of the game area, as DrawEngine draws
 * text. Set texts stay until hidden or cleared; floating texts rise one unit on each step and go
 * after FLOAT_STEPS steps.
 */
public final class TextLayer implements DrawableSource
{
	public static final int FLOAT_STEPS = 40;

	private LinkedHashMap texts = new LinkedHashMap();

	// steps left for each floating text
	private HashMap floating = new HashMap();

	private ArrayList list = new ArrayList();

	public final void setText(String id, String font, String text, int color, float x, float y)
	{
		ObjectSnapshot item = new ObjectSnapshot();
		item.id = id;
		item.image = font;
		item.text = text;
		item.textColor = color;
		item.x = x;
		item.y = y;
		this.texts.put(id, item);
		this.floating.remove(id);
	}

	public final void showFloatingText(String id, String font, String text, int color, float x, float y)
	{
		setText(id, font, text, color, x, y);
		this.floating.put(id, FLOAT_STEPS);
	}

	public final void hide(String id)
	{
		this.texts.remove(id);
		this.floating.remove(id);
	}

	public final void step()
	{
		for (Iterator it = this.floating.keySet().iterator(); it.hasNext();)
		{
			String id = (String) it.next();
			((ObjectSnapshot) this.texts.get(id)).y -= 1;
			int left = ((Integer) this.floating.get(id)).intValue() - 1;
			if (left <= 0)
			{
				it.remove();
				this.texts.remove(id);
			}
			else
			{
				this.floating.put(id, left);
			}
		}
	}

	public final void clear()
	{
		this.texts.clear();
		this.floating.clear();
	}

	@Override
	public final ArrayList getItems()
	{
		this.list.clear();
		this.list.addAll(this.texts.values());
		return this.list;
	}
}
