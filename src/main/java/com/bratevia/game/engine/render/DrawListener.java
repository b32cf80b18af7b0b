package com.bratevia.game.engine.render;

import java.util.ArrayList;

/**
 * Sees each source's item list before DrawEngine draws it, and may change the items.
 */
public interface DrawListener
{
	void process(ArrayList items);
}
