/*
 * Collects from level 1 a small placement per "item" object, keyed by placement name, then spawns
 * bones from the "item_bone" entry into a non-physics world. start binds the world and the
 * GameScreen and resets timing, and must come before spawnBone. spawnBone is polled with a level
 * index and derives a long delay, a short delay and a cap on live bones from that index. It
 * creates a bone only when the delay has passed and fewer bones exist than the cap, and reports
 * each spawn to the GameScreen through addBone.
 */
package com.bratevia.watchdog.item;

import android.util.Log;

import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.error.GameException;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.nonphysics.NonPhysicsWorld;
import com.bratevia.game.nonphysics.SceneObject;
import com.bratevia.watchdog.level.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ItemSpawner {
	private HashMap itemTemplates = null;
	private NonPhysicsWorld stage = null;
	private SceneObject itemGroup = null;
	private boolean running = true;
	private float baseDelay;
	private float randomDelay;
	/**
	 * Position within the current batch; it wraps to 0 once it reaches maxBones, which selects the
	 * long delay for the next spawn.
	 */
	private float spawnedCount;
	private float maxBones;
	private int boneCounter = 0;
	private long lastSpawnTime;
	private GameScreen controller;

	public ItemSpawner() {
		this.itemTemplates = new HashMap();

		try {
			LevelConfig lvl = (LevelConfig) ScriptsEngine.getInstance().getLevelList().get(String.valueOf(1));
			if (lvl != null) {
				ScriptsEngine.getInstance().loadLevel(lvl.id);
				Iterator i = lvl.placements.iterator();
				while (i.hasNext()) {
					PlacementDef p = (PlacementDef) i.next();
					if (p.objectKey != null && ScriptsEngine.getInstance().getObjectMap().get(p.objectKey) != null) {
						ObjectConfig item = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(p.objectKey);
						if (item.type.indexOf("item") != -1) {
							if (p.bodyParamsKey != null && ScriptsEngine.getInstance().getPathMap().get(p.bodyParamsKey) != null) {
								ScriptsEngine.getInstance().getPathMap().get(p.bodyParamsKey);
							}
							// Keep a reusable placement per item, keyed by its name.
							PlacementDef slot = new PlacementDef();
							slot.objectKey = p.objectKey;
							// A later placement with the same name replaces the earlier template.
							this.itemTemplates.put(p.name, slot);
						}
					}
				}
			}
		} catch (GameException ex) {
			Log.e(ex.tag, ex.message);
		}
	}

	public final boolean start(NonPhysicsWorld np, GameScreen controller) {
		this.baseDelay = 0.0f;
		this.randomDelay = 0.0f;
		// Starting at 1 rather than 0 makes the first wait use the short delay, and lastSpawnTime
		// 0 means that wait has already passed, so the first poll can spawn at once.
		this.spawnedCount = 1.0f;
		this.maxBones = 1.0f;
		this.lastSpawnTime = 0L;
		this.boneCounter = 0;
		this.stage = np;
		this.controller = controller;

		this.boneCounter = 0;
		return true;
	}

	public final void spawnBone(int levelIdx) {
		try {
			if (levelIdx <= 10) {
				// The random parts are drawn again on every poll, so the threshold shifts slightly
				// between calls. For level 5, baseDelay is 9.5 to 10.5 s, randomDelay is 2 to 3 s
				// and the cap is 2; an index of 0 or below also lands in this branch.
				this.baseDelay = (float) Math.random() + 10.0f - (float) levelIdx / 10.0f;
				this.randomDelay = (float) Math.random() + 2.0f;
				this.maxBones = 1.0f;
				if (levelIdx >= 4) {
					this.maxBones = 2.0f;
				}
			} else if (levelIdx > 10 && levelIdx <= 20) {
				this.baseDelay = (float) Math.random() + 30.0f - (float) levelIdx / 20.0f;
				this.randomDelay = (float) Math.random() + 2.0f;
				this.maxBones = 2.0f;
				if (levelIdx >= 14) {
					this.maxBones = 3.0f;
				}
			} else if (levelIdx > 20 && levelIdx <= 30) {
				this.baseDelay = (float) Math.random() + 40.0f - (float) levelIdx / 30.0f;
				this.randomDelay = (float) Math.random() + 1.5f;
				this.maxBones = 3.0f;
				if (levelIdx >= 24) {
					this.maxBones = 3.0f;
				}
			} else if (levelIdx > 30 && levelIdx <= 40) {
				this.baseDelay = (float) Math.random() + 50.0f - (float) levelIdx / 40.0f;
				this.randomDelay = (float) Math.random() + 1.5f;
				this.maxBones = 3.0f;
				if (levelIdx >= 34) {
					this.maxBones = 4.0f;
				}
			} else if (levelIdx > 40 && levelIdx <= 50) {
				this.baseDelay = (float) Math.random() + 60.0f - (float) levelIdx / 50.0f;
				this.randomDelay = (float) Math.random() + 1.0f;
				this.maxBones = 4.0f;
				if (levelIdx >= 44) {
					this.maxBones = 4.0f;
				}
			} else if (levelIdx > 50 && levelIdx <= 60) {
				this.baseDelay = (float) Math.random() + 70.0f - (float) levelIdx / 60.0f;
				this.randomDelay = (float) Math.random() + 1.0f;
				this.maxBones = 4.0f;
				if (levelIdx >= 54) {
					this.maxBones = 5.0f;
				}
			} else if (levelIdx > 60 && levelIdx <= 70) {
				this.baseDelay = (float) Math.random() + 80.0f - (float) levelIdx / 70.0f;
				this.randomDelay = (float) Math.random() + 0.5f;
				this.maxBones = 5.0f;
				if (levelIdx >= 64) {
					this.maxBones = 5.0f;
				}
			} else if (levelIdx > 70 && levelIdx <= 90) {
				this.baseDelay = (float) Math.random() + 90.0f - (float) levelIdx / 90.0f;
				this.randomDelay = (float) Math.random() + 0.5f;
				this.maxBones = 5.0f;
				if (levelIdx >= 74) {
					this.maxBones = 6.0f;
				}
			} else if (levelIdx > 90) {
				this.baseDelay = (float) Math.random() + 100.0f - (float) levelIdx / 100.0f;
				this.randomDelay = (float) Math.random() + 0.5f;
				this.maxBones = 6.0f;
			}

			// The long delay applies before the first bone of a batch, the short one between the rest.
			float currentDelay;
			// With a cap of 2 after start, the first bone comes at once and the count goes from 1
			// to 2 and wraps to 0. The next bone waits the long delay and makes the count 1, then
			// the short delay applies, and so on.
			if (this.spawnedCount == 0.0f) {
				currentDelay = this.baseDelay;
			} else {
				currentDelay = this.randomDelay;
			}

			boolean hasEnoughTime = System.currentTimeMillis() - this.lastSpawnTime >= currentDelay * 1000.0f;
			// Counts the live bones in the stage, so bones removed from the stage free room for
			// new ones.
			boolean hasRoom = !(this.getBones().size() >= this.maxBones);
			if (hasEnoughTime && hasRoom) {
				// The same template object is reused for each spawn, with its name and position
				// overwritten. With no "item_bone" entry it is null, and the catch below ends the
				// call without a spawn.
				PlacementDef slot = (PlacementDef) this.itemTemplates.get("item_bone");
				slot.name = "bone_" + this.boneCounter++;
				// x falls in [30, 710) and y is fixed at 26.
				slot.x = 680.0f * (float) Math.random() + 30.0f;
				slot.y = 680.0f - 654.0f;
				ObjectConfig template = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(slot.objectKey);
				this.stage.createPlaced(template, slot, null);
				this.spawnedCount += 1.0f;
				if (this.spawnedCount >= this.maxBones) {
					this.spawnedCount = 0.0f;
				}

				this.lastSpawnTime = System.currentTimeMillis();
				this.controller.addBone();
			}
		} catch (Exception ex) {
		}
	}

	public final ArrayList getBones() {
		return this.stage.getObjectsByType("item_bone");
	}

	public final void removeItem(String name) {
		this.stage.removeObject(name);
	}
}
