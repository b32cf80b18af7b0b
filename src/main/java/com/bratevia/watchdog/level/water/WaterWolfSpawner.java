package com.bratevia.watchdog.level.water;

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

public final class WaterWolfSpawner {
	private ObjectConfig waterItem = null;
	private PlacementDef waterData = null;
	private BodyParams waterState = null;

	public final void spawnWater(PhysicsWorld world, float spawnX, float spawnY, float vx, float vy,
			float angularVelocity) {
		// The one shared config gets a new id on every spawn, so after the call its id names the
		// latest body. findWater must have found a match first, because waterItem starts null.
		try {
			// every spawned body needs its own id
			this.waterItem.id = UUID.randomUUID().toString();
			world.createBody(this.waterItem, spawnX, spawnY, vx, vy, angularVelocity);
		} catch (GameException exc) {
			// A failed create is only printed, so the caller cannot tell that no body was made.
			exc.printStackTrace();
		}
	}

	// Loads level 1 and remembers the first placed object tagged "water".
	public final boolean findWater() {
		try {
			PlacementDef placement;
			LevelConfig levelData = (LevelConfig) ScriptsEngine.getInstance().getLevelList()
					.get(String.valueOf(1));
			if (levelData != null) {
				ScriptsEngine.getInstance().loadLevel(levelData.id);
				Iterator<PlacementDef> iterator = levelData.placements
						.iterator();
				while (true) {
					if (!(iterator.hasNext())) {
						break;
					}
					placement = iterator.next();
					if ((placement.objectKey != null)
							&& (ScriptsEngine.getInstance().getObjectMap().get(placement.objectKey) != null)) {
						ObjectConfig obj = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap()
								.get(placement.objectKey);
						// indexOf matches a substring, so any tag containing "water" counts, and
						// only the first such placement is kept.
						if (obj.type.indexOf("water") != -1) {
							BodyParams params = null;
							if ((placement.bodyParamsKey != null) && (ScriptsEngine.getInstance().getPathMap()
									.get(placement.bodyParamsKey) != null)) {
								params = (BodyParams) ScriptsEngine.getInstance().getPathMap()
										.get(placement.bodyParamsKey);
							}
							this.waterItem = obj;
							this.waterData = placement;
							this.waterState = params;
							break;
						}
					}
				}
				// False when no placement is tagged "water", as spawnWater needs one.
				return this.waterItem != null;
			} else {
				return false;
			}

		} catch (GameException exc) {
			Log.e(exc.tag, exc.message);
			return false;
		}
	}
}
