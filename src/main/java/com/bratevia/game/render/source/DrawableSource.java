/*
 * Supplies DrawEngine with an untyped item list each time it draws.
 */
package com.bratevia.game.render.source;

import java.util.ArrayList;

/** 绘图引擎的数据源
 * 
 */
public interface DrawableSource {
	public ArrayList getItems();
}
