/*
 * Loads level 1 and creates a physics body in the given world for every placement whose object
 * type contains "ground". Body params are handed over when the placement's key resolves in the
 * path map. False means level 1 is missing or the engine threw, and bodies made before a throw
 * remain in the world. True is returned even when no placement matched.
 */
package com.bratevia.watchdog.ground;

import android.util.Log;

import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.error.GameException;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.physics.PhysicsWorld;

import java.util.Iterator;

public final class GroundScanner {
	// Creates every "ground" object placed in level 1 in the given world.
	public static boolean applyToGroundItems(PhysicsWorld pw) {
		try {
			LevelConfig lvl = (LevelConfig) ScriptsEngine.getInstance().getLevelList().get(String.valueOf(1));
			if (lvl != null) {
				ScriptsEngine.getInstance().loadLevel(lvl.id);
				Iterator i = lvl.placements.iterator();
				while (i.hasNext()) {
					PlacementDef p = (PlacementDef) i.next();
					if (p.objectKey == null || ScriptsEngine.getInstance().getObjectMap().get(p.objectKey) == null) continue;
					ObjectConfig item = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(p.objectKey);
					if (item.type.indexOf("ground") == -1) continue;
					BodyParams state = null;
					if (p.bodyParamsKey != null && ScriptsEngine.getInstance().getPathMap().get(p.bodyParamsKey) != null) {
						state = (BodyParams) ScriptsEngine.getInstance().getPathMap().get(p.bodyParamsKey);
					}
					// Unlike the bone lookup, the loop does not stop at the first match, so every
					// ground placement becomes a body.
					pw.createPlacedBody(item, p, state);
				}
			} else {
				return false;
			}
		} catch (GameException ex) {
			Log.e(ex.tag, ex.message);
			return false;
		}
		return true;
	}
}
