package com.bratevia.watchdog.score;

import com.bratevia.game.engine.entity.ObjectSnapshot;
import com.bratevia.game.engine.model.store.ScoreStoreBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Entries are keyed by key and kept in insertion order, which getEntries returns.
 */
public final class ScoreStore extends ScoreStoreBase 
{
	private ArrayList items = null;
	
	private LinkedHashMap scores = null;
	
	public ScoreStore()
	{
		this.items = new ArrayList();
		this.scores = new LinkedHashMap();
	}
	
	public final float getScore(String key)
	{		
		// Returns -1 for an unknown key.
		return this.scores.get(key) != null ? ((ObjectSnapshot)this.scores.get(key)).score : -1;
	}	
			
	@Override
	public final ArrayList getEntries()
	{
		// The same list is reused and refilled on every call, so a kept reference changes with the
		// next call.
		this.items.clear();
		this.items.addAll(this.scores.values());
		return this.items;
	}	
	
	/**
	 * An existing entry is updated in place and the passed object is dropped; otherwise the passed
	 * object itself is stored.
	 */
	public final void mergeEntry(ObjectSnapshot entry)
	{
		if (this.scores.get(entry.key) != null)
		{		
			((ObjectSnapshot)this.scores.get(entry.key)).name = entry.name;
			((ObjectSnapshot)this.scores.get(entry.key)).red = entry.red;
			((ObjectSnapshot)this.scores.get(entry.key)).green = entry.green;
			((ObjectSnapshot)this.scores.get(entry.key)).score = entry.score;
			((ObjectSnapshot)this.scores.get(entry.key)).time = entry.time;
		}
		else
		{
			this.scores.put(entry.key, entry);
		}
	}
	
	public final void addScore(String key, float score)
	{
		// Unknown keys are ignored, and time is left unchanged.
		if (this.scores.get(key) != null)
		{
			((ObjectSnapshot)this.scores.get(key)).score += score;	
			((ObjectSnapshot)this.scores.get(key)).time += 0;
		}
	}	
	
	public final void addEntry(String key, String name, int r, int g, float score, float kit)
	{
		ObjectSnapshot entry  = new ObjectSnapshot();
		entry.name = name;
		entry.key = key;
		entry.red = r;
		entry.green = g;
		entry.score = score;
		entry.time = kit;
		// Replaces any entry already stored under the key.
		this.scores.put(key, entry);		
	}	
	
	public final float getTime(String key)
	{
		return this.scores.get(key) != null ? ((ObjectSnapshot)this.scores.get(key)).time : -1;
	}	
	
	public final void clearAll()
	{
		this.items.clear();
		this.scores.clear();
	}	
	
	public final void resetScore(String key, float kit)	
	{
		// Score is set to 900 regardless of its current value; unknown keys are ignored.
		if (this.scores.get(key) != null)
		{
			((ObjectSnapshot)this.scores.get(key)).score = 900.0F;	
			((ObjectSnapshot)this.scores.get(key)).time = kit;
		}
	}
	
}
