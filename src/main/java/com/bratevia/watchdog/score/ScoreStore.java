/*
 * Keeps named position entries (ObjectSnapshot) in a LinkedHashMap and hands them to the renderer
 * as a list through getItems. Entries are created with addEntry or mergeEntry, and changed with
 * moveX and resetPosition. getX and getY return -1 for an unknown key.
 */
package com.bratevia.watchdog.score;

import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.render.source.DrawableSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Entries are keyed by key and kept in insertion order, which getItems returns.
 */
public final class ScoreStore implements DrawableSource 
{
	/**
	 * A single list reused by getItems, so a caller holding it sees it refilled on the next call.
	 */
	private ArrayList items = null;
	
	private LinkedHashMap entries = null;
	
	public ScoreStore()
	{
		this.items = new ArrayList();
		this.entries = new LinkedHashMap();
	}
	
	public final float getX(String key)
	{		
		// A stored x of -1 looks the same as a missing key.
		return this.entries.get(key) != null ? ((ObjectSnapshot)this.entries.get(key)).x : -1;
	}	
			
	@Override
	public final ArrayList getItems()
	{
		this.items.clear();
		this.items.addAll(this.entries.values());
		return this.items;
	}	
	
	/**
	 * An existing entry keeps its object identity and its order, and only image, size and position
	 * are copied into it. A new entry is stored by reference, so later changes to the passed
	 * object show up here.
	 */
	public final void mergeEntry(ObjectSnapshot entry)
	{
		if (this.entries.get(entry.id) != null)
		{		
			((ObjectSnapshot)this.entries.get(entry.id)).image = entry.image;
			((ObjectSnapshot)this.entries.get(entry.id)).width = entry.width;
			((ObjectSnapshot)this.entries.get(entry.id)).height = entry.height;
			((ObjectSnapshot)this.entries.get(entry.id)).x = entry.x;
			((ObjectSnapshot)this.entries.get(entry.id)).y = entry.y;
		}
		else
		{
			this.entries.put(entry.id, entry);
		}
	}
	
	public final void moveX(String key, float dx)
	{
		// Unknown keys are ignored, and y is left unchanged.
		if (this.entries.get(key) != null)
		{
			((ObjectSnapshot)this.entries.get(key)).x += dx;	
			((ObjectSnapshot)this.entries.get(key)).y += 0;
		}
	}	
	
	public final void addEntry(String key, String name, int width, int height, float x, float y)
	{
		ObjectSnapshot entry  = new ObjectSnapshot();
		entry.image = name;
		entry.id = key;
		entry.width = width;
		entry.height = height;
		entry.x = x;
		entry.y = y;
		// Putting an existing key again replaces the snapshot but keeps the key's original place
		// in the order.
		this.entries.put(key, entry);		
	}	
	
	public final float getY(String key)
	{
		return this.entries.get(key) != null ? ((ObjectSnapshot)this.entries.get(key)).y : -1;
	}	
	
	public final void clearAll()
	{
		this.items.clear();
		this.entries.clear();
	}	
	
	public final void resetPosition(String key, float y)	
	{
		// x is set to 900 regardless of its current value; unknown keys are ignored.
		if (this.entries.get(key) != null)
		{
			((ObjectSnapshot)this.entries.get(key)).x = 900.0F;	
			((ObjectSnapshot)this.entries.get(key)).y = y;
		}
	}
	
}
