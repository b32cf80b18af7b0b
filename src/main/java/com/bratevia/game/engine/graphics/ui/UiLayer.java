package com.bratevia.game.engine.graphics.ui;

import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.render.source.DrawableSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Sprite layer keyed by id. Items are drawn in the order they were last set, so an item set later
 * is drawn over one set before it. hitTest finds items whose box holds a point.
 */
public final class UiLayer implements DrawableSource
{
	private LinkedHashMap items = new LinkedHashMap();

	private ArrayList list = new ArrayList();

	/**
	 * Stores the item itself, so later changes to it are drawn.
	 */
	public final void add(ObjectSnapshot item)
	{
		this.items.remove(item.id);
		this.items.put(item.id, item);
	}

	/**
	 * A null image gives an invisible item that hitTest still finds.
	 */
	public final void setButton(String id, String image, float width, float height, float x, float y)
	{
		ObjectSnapshot item = new ObjectSnapshot();
		item.id = id;
		item.image = image;
		item.width = width;
		item.height = height;
		item.x = x;
		item.y = y;
		add(item);
	}

	/**
	 * Items whose box, centred on the item, holds the point, edges included, in drawing order.
	 */
	public final ArrayList hitTest(float x, float y)
	{
		ArrayList result = new ArrayList();
		for (Iterator it = this.items.values().iterator(); it.hasNext();)
		{
			ObjectSnapshot item = (ObjectSnapshot) it.next();
			if (Math.abs(x - item.x) <= item.width / 2 && Math.abs(y - item.y) <= item.height / 2)
			{
				result.add(item);
			}
		}
		return result;
	}

	public final void clear()
	{
		this.items.clear();
	}

	@Override
	public final ArrayList getItems()
	{
		this.list.clear();
		this.list.addAll(this.items.values());
		return this.list;
	}
}
