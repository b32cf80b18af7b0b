/*
 * Looks up level 1 through the scripts engine, loads it and caches the first placement whose
 * object type contains "bone", along with its object config and any body params its key resolves
 * to. throwBone then reuses that cached object config to create a moving body in a physics world,
 * so findBone has to have found a bone before any throw.
 */
package com.bratevia.watchdog.bone;

import android.util.Log;

import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.error.GameException;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.physics.PhysicsWorld;

import java.util.Iterator;
import java.util.UUID;

public final class BoneLocator {
	private ObjectConfig boneItem = null;
	private PlacementDef boneData = null;
	private BodyParams boneState = null;

	// Remembers the first "bone" object placed in level 1 as the template for thrown bones.
	public final boolean findBone() {
		try {
			LevelConfig lvl = (LevelConfig) ScriptsEngine.getInstance().getLevelList().get(String.valueOf(1));
			if (lvl != null) {
				ScriptsEngine.getInstance().loadLevel(lvl.id);
				Iterator i = lvl.placements.iterator();
				while (i.hasNext()) {
					PlacementDef p = (PlacementDef) i.next();
					if (p.objectKey == null || ScriptsEngine.getInstance().getObjectMap().get(p.objectKey) == null) continue;
					ObjectConfig item = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(p.objectKey);
					// Substring match, so any type that merely contains "bone" counts.
					if (item.type.indexOf("bone") == -1) continue;
					BodyParams state = null;
					if (p.bodyParamsKey != null && ScriptsEngine.getInstance().getPathMap().get(p.bodyParamsKey) != null) {
						state = (BodyParams) ScriptsEngine.getInstance().getPathMap().get(p.bodyParamsKey);
					}
					this.boneItem = item;
					this.boneData = p;
					this.boneState = state;
					break;
				}
			} else {
				return false;
			}
		} catch (GameException ex) {
			Log.e(ex.tag, ex.message);
			return false;
		}
		// True is also returned when no placement matched, in which case the fields keep their
		// earlier values.
		return true;
	}

	public final void throwBone(PhysicsWorld targetWorld, float startX, float startY, float vx, float vy) {
		try {
			// The cached config is shared across throws, so its id is overwritten each time and
			// every call passes a fresh random id.
			this.boneItem.id = UUID.randomUUID().toString();
			targetWorld.createBody(this.boneItem, startX, startY, vx, vy, 8.0f);
		} catch (GameException ex) {
			ex.printStackTrace();
		}
	}
}
