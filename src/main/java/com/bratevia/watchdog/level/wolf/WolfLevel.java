/*
 * Runs the wolf waves of the level. The constructor reads level 1 and keeps one template per wolf
 * type. init must run before update, trySpawn or onWolfHitWater, because it supplies the world,
 * animator, scene manager, text layer and listener those methods use. trySpawn creates a physics
 * body for each new wolf and puts its id in the falling list. update then moves ids from falling
 * to walking, and onWolfHitWater moves them from falling to wet. An id has the form key>count, and
 * the part before ">" selects the animation, walking speed and score.
 */
package com.bratevia.watchdog.level.wolf;

import android.graphics.Color;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.bratevia.game.engine.graphics.text.TextLayer;
import com.bratevia.game.engine.world.anim.Animator;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.error.GameException;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.nonphysics.NonPhysicsWorld;
import com.bratevia.game.nonphysics.SceneObject;
import com.bratevia.game.physics.PhysicsWorld;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.watchdog.level.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class WolfLevel {
	/**
	 * Type suffix (for example "21" from a placement named wolf_21) mapped to a template that
	 * holds only objectKey. trySpawn reuses and overwrites one template for every wolf of that
	 * type.
	 */
	private HashMap wolves = null;
	/**
	 * Ids of physics-driven wolves that have not yet hit water or landed long enough; removed by
	 * bounds, by conversion to walking, or by onWolfHitWater.
	 */
	private ArrayList fallingWolves = null;
	/**
	 * Ids of wolves that now exist as scene objects in bodyManager rather than as physics bodies.
	 */
	private ArrayList walkingWolves = null;
	/**
	 * Ids of wolves moved here by onWolfHitWater; they keep their physics bodies until they sink
	 * to y 500.
	 */
	private ArrayList wetWolves = null;
	/**
	 * Per-id frame counters for the wet, falling and turning phases; each entry is removed
	 * together with its wolf.
	 */
	private HashMap waterTimers = null;
	private HashMap fallTimers = null;
	private HashMap turnTimers = null;
	/**
	 * Lane index mapped to the x of the last wolf spawned in that lane, so it holds at most
	 * spawnPeriod values.
	 */
	private HashMap spawnXs = null;
	/**
	 * Both delays are in seconds, converted to milliseconds in trySpawn; lane 0 waits the long
	 * one, other lanes the short one.
	 */
	private float longSpawnDelay;
	private float shortSpawnDelay;
	/**
	 * Milliseconds since the epoch; 0 makes the first trySpawn pass the delay check at once.
	 */
	private long lastSpawnTime = 0;
	/**
	 * Cycles 0 to spawnPeriod-1, so wolves come in groups of spawnPeriod with a long pause before
	 * each group.
	 */
	private int spawnLane = 0;
	/**
	 * Wolves spawned this round; also the index into the chosen sequence table, whose 100 entries
	 * cover counts 0 to 99.
	 */
	private int spawnCount = 0;
	private float spawnPeriod;
	private PhysicsWorld world = null;
	private NonPhysicsWorld bodyManager = null;
	private Animator animator = null;
	private TextLayer scoreText = null;
	private GameScreen listener = null;
	private String[] laneTable0 = null;
	private String[] laneTable1 = null;
	private String[] laneTable2 = null;
	private String[] laneTable3 = null;
	private String[] laneTable4 = null;
	private HashMap laneTables = null;

	public WolfLevel() {
		this.wolves = new HashMap();
		this.spawnXs = new HashMap();
		this.fallingWolves = new ArrayList();
		this.walkingWolves = new ArrayList();
		this.wetWolves = new ArrayList();
		this.waterTimers = new HashMap();
		this.fallTimers = new HashMap();
		this.turnTimers = new HashMap();

		// Wolf type sequences; one table is picked at random for each spawn and indexed by the spawn count.
		this.laneTable0 = new String[] { "11", "11", "12", "12", "21", "21", "22", "22", "23", "23", "11", "12", "21",
				"21", "21", "22", "22", "23", "23", "23", "12", "12", "21", "21", "22", "22", "23", "23", "12", "23",
				"21", "21", "22", "22", "23", "23", "21", "23", "23", "23", "23", "23", "12", "12", "21", "21", "22",
				"22", "23", "23", "22", "22", "22", "21", "21", "21", "12", "12", "12", "11", "11", "11", "23", "22",
				"21", "12", "11", "22", "21", "23", "23", "23", "23", "12", "11", "21", "22", "22", "23", "23", "23",
				"23", "23", "22", "12", "21", "22", "22", "23", "23", "23", "23", "23", "22", "12", "22", "23", "22",
				"23", "23" };
		this.laneTable1 = new String[] { "11", "12", "11", "12", "21", "22", "22", "22", "22", "23", "12", "12", "21",
				"21", "21", "22", "22", "23", "23", "23", "12", "12", "21", "21", "22", "22", "23", "23", "12", "23",
				"22", "21", "22", "22", "23", "23", "21", "23", "23", "23", "22", "23", "12", "12", "21", "21", "22",
				"22", "23", "23", "22", "22", "22", "21", "21", "21", "12", "12", "12", "11", "22", "11", "23", "22",
				"21", "12", "11", "22", "21", "23", "23", "23", "23", "12", "11", "21", "22", "22", "23", "23", "23",
				"23", "23", "22", "12", "21", "22", "22", "23", "23", "23", "23", "23", "22", "12", "22", "23", "22",
				"23", "23" };
		this.laneTable2 = new String[] { "12", "11", "12", "12", "21", "21", "12", "22", "22", "23", "11", "12", "21",
				"21", "21", "22", "22", "23", "23", "23", "11", "12", "21", "21", "22", "22", "23", "23", "12", "23",
				"21", "21", "22", "22", "23", "23", "21", "23", "23", "23", "12", "23", "12", "12", "21", "21", "22",
				"22", "23", "23", "22", "22", "22", "21", "21", "21", "12", "12", "12", "11", "22", "11", "23", "22",
				"21", "12", "11", "22", "21", "23", "21", "23", "23", "12", "11", "21", "22", "22", "23", "23", "23",
				"23", "23", "22", "12", "21", "22", "22", "23", "23", "23", "23", "23", "22", "12", "22", "23", "22",
				"23", "23" };
		this.laneTable3 = new String[] { "11", "11", "12", "12", "21", "21", "22", "22", "23", "23", "12", "12", "21",
				"21", "21", "22", "22", "23", "23", "23", "12", "12", "21", "21", "22", "22", "23", "23", "12", "23",
				"12", "21", "22", "22", "23", "23", "21", "23", "23", "23", "12", "23", "12", "12", "21", "21", "22",
				"22", "23", "23", "22", "22", "22", "21", "21", "21", "12", "12", "12", "11", "22", "11", "23", "22",
				"21", "12", "11", "22", "21", "23", "23", "23", "23", "12", "11", "21", "22", "22", "23", "23", "23",
				"23", "23", "22", "12", "21", "22", "22", "23", "23", "23", "23", "23", "22", "12", "22", "23", "22",
				"23", "23" };
		this.laneTable4 = new String[] { "12", "12", "12", "12", "21", "21", "21", "22", "22", "23", "12", "12", "21",
				"21", "21", "22", "22", "23", "23", "23", "12", "12", "21", "21", "22", "22", "23", "23", "12", "23",
				"21", "21", "22", "22", "23", "23", "21", "23", "23", "23", "21", "23", "12", "12", "21", "21", "22",
				"22", "23", "23", "22", "22", "22", "21", "21", "21", "12", "12", "12", "11", "22", "11", "23", "22",
				"21", "12", "11", "22", "21", "23", "22", "23", "23", "12", "11", "21", "22", "22", "23", "23", "23",
				"23", "23", "22", "12", "21", "22", "22", "23", "23", "23", "23", "23", "22", "12", "22", "23", "22",
				"23", "23" };

		// Integer keys 0 to 4 match the values trySpawn draws with Math.round(4 * random).
		this.laneTables = new HashMap();
		this.laneTables.put(0, this.laneTable0);
		this.laneTables.put(1, this.laneTable1);
		this.laneTables.put(2, this.laneTable2);
		this.laneTables.put(3, this.laneTable3);
		this.laneTables.put(4, this.laneTable4);

		try {
			PlacementDef placement;
			// Level list keys are strings, so level 1 is looked up as "1"; a missing level leaves
			// wolves empty.
			LevelConfig levelData = (LevelConfig) ScriptsEngine.getInstance().getLevelList()
					.get(String.valueOf(1));

			if (levelData != null) {
				ScriptsEngine.getInstance().loadLevel(levelData.id);
				Iterator<PlacementDef> iterator = levelData.placements
						.iterator();

				while (iterator.hasNext()) {
					placement = iterator.next();

					// Placements without an object key, or whose key is not in the object map, are
					// skipped.
					if ((placement.objectKey != null)
							&& (ScriptsEngine.getInstance().getObjectMap().get(placement.objectKey) != null)) {
						ObjectConfig obj = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap()
								.get(placement.objectKey);

						if (obj.type.indexOf("wolf") != -1) {
							PlacementDef tmpPlacement = null;

							if ((placement.bodyParamsKey != null) && (ScriptsEngine.getInstance().getPathMap()
									.get(placement.bodyParamsKey) != null)) {
								ScriptsEngine.getInstance().getPathMap().get(placement.bodyParamsKey);
							}

							// wolf templates are keyed by the type suffix of the placement name
							String tmpSplit = placement.name.split("_")[1];
							// A fresh template keeps the real placement untouched; trySpawn fills
							// name, x and y at spawn time.
							tmpPlacement = new PlacementDef();
							tmpPlacement.objectKey = placement.objectKey;

							// A later placement with the same suffix replaces the earlier
							// template.
							this.wolves.put(tmpSplit, tmpPlacement);
						}
					}
				}
			}

		} catch (GameException exc) {
			// On a GameException the templates gathered so far are kept, and the level is left
			// partly built.
			Log.e(exc.tag, exc.message);
		}
	}

	/**
	 * Called once per frame. It runs three passes (falling, walking, wet), and each pass removes
	 * finished wolves through its own iterator.
	 */
	public final void update() {
		Vector2 wolfPos;
		int wolfSpeed;
		ObjectConfig wolfVO;
		SceneObject wolfObj;

		Iterator iter = this.fallingWolves.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();

			// Runs before the bounds check, so a wolf gets one more push in the frame it leaves.
			this.world.applyImpulse(id, 127);

			// Spin is cancelled every frame until the body data reports a hit.
			if (!this.world.getBodyData(this.world.getBody(id)).hit) {
				this.world.getBody(id).setAngularVelocity(0);
			}

			// Every removal path calls decrementWolvesLeft once per wolf: leaving these bounds,
			// sinking in water, or finishing the turn.
			if ((this.world.getPosition(id).y >= 600) || (this.world.getPosition(id).x <= -70)
					|| (this.world.getPosition(id).x >= 790)) {
				// Removing through the iterator avoids a ConcurrentModificationException on
				// fallingWolves.
				iter.remove();
				this.fallTimers.remove(id);
				this.world.removeBodyById(id);
				this.listener.decrementWolvesLeft();
				continue;
			}

			try {

				// The animation is only started when none is playing, so a running animation is
				// not restarted each frame; its key is anim_ plus the part of the id before ">".
				if (this.animator.getAnimation(id) == null) {
					String[] split = id.split(">");
					String animKey = "anim_" + split[0];
					this.animator.play(id, animKey);
				}
			} catch (GameException exc) {
				exc.printStackTrace();
			}

			wolfPos = this.world.getPosition(id);
			// Counts frames spent at or below y 40. The first frame stores 1, frames 2 to 50 raise
			// it to 50, and the 51st converts the wolf. The counter is not reset if the wolf rises
			// again.
			if (wolfPos.y <= 40) {
				if (this.fallTimers.get(id) == null) {
					this.fallTimers.put(id, 1);
				} else {
					if (((Integer) this.fallTimers.get(id)).intValue() < 50) {
						this.fallTimers.put(id, ((Integer) this.fallTimers.get(id)).intValue() + 1);
						continue;
					} else {
						// swap the physics body for a walking scene object
						iter.remove();
						// wolfPos was read before removal, so the scene object appears where the
						// body last was.
						this.fallTimers.remove(id);
						this.world.removeBodyById(id);
						this.animator.stop(id);

						// Walking wolves share a fixed 59 by 54 polygon config, with the same id
						// as the removed body.
						wolfVO = new ObjectConfig();
						wolfVO.id = id;
						wolfVO.label = "";
						wolfVO.width = 59;
						wolfVO.height = 54;
						wolfVO.shape = "polygon";
						wolfVO.type = "wolfwalk";

						try {
							this.bodyManager.createObject(wolfVO, wolfPos.x, wolfPos.y);
							wolfObj = this.bodyManager.getObject(id);

							// 50 is kept for any prefix not listed below.
							wolfSpeed = 50;

							if (id.split(">")[0].equals("wolf_11")) {
								wolfSpeed = 25;
							} else if (id.split(">")[0].equals("wolf_12")) {
								wolfSpeed = 30;
							} else if (id.split(">")[0].equals("wolf_21")) {
								wolfSpeed = 50;
							} else if (id.split(">")[0].equals("wolf_22")) {
								wolfSpeed = 70;
							} else if (id.split(">")[0].equals("wolf_23")) {
								wolfSpeed = 100;
							}

							Log.d("eee", "" + wolfSpeed);
							// Velocity is horizontal only; the walking pass moves the object
							// through step().
							wolfObj.setVelocity(wolfSpeed, 0);
							this.walkingWolves.add(id);
						} catch (GameException exc) {
							exc.printStackTrace();
						}
					}
				}
			}
		}

		// A walking wolf with a pivot set is rotated by 5 degrees per frame until it passes -90
		// degrees. It is then clamped, held for about 50 frames by turnTimers, and removed.
		iter = this.walkingWolves.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();

			try {
				wolfObj = this.bodyManager.getObject(id);

				if (wolfObj.getPivot() != null) {
					wolfObj.setAngle(wolfObj.getAngle() - (float) Math.toRadians(5));

					if (wolfObj.getAngle() < -Math.PI / 2) {
						wolfObj.setAngle((float) (-Math.PI / 2));

						if (this.turnTimers.get(id) == null) {
							this.turnTimers.put(id, 1);
						} else {
							if (((Integer) this.turnTimers.get(id)).intValue() < 50) {
								this.turnTimers.put(id, ((Integer) this.turnTimers.get(id)).intValue() + 1);
							} else {
								iter.remove();
								this.turnTimers.remove(id);
								this.bodyManager.removeObject(id);
								this.animator.stop(id);
								this.listener.decrementWolvesLeft();
							}

						}
					}
				} else {
					// Without a pivot the object just advances by its velocity.
					wolfObj.step();
				}
				// The walk animation key adds "_walk" to the same prefix the falling animation
				// uses.
				if (this.animator.getAnimation(id) == null) {
					String[] split = id.split(">");
					String animKey = "anim_" + split[0] + "_walk";
					this.animator.play(id, animKey);
				}
			} catch (Exception exc) {
				continue;
			}
		}

		iter = this.wetWolves.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();

			this.world.applyImpulse(id, 140);
			// The sink depth of 500 ends a wet wolf before it reaches the falling pass's 600
			// limit.
			if (this.world.getPosition(id).y >= 500) {
				iter.remove();
				this.waterTimers.remove(id);
				this.world.removeBodyById(id);
				this.listener.decrementWolvesLeft();
				continue;
			}

			// The water animation waits: frame 1 stores 1, frames 2 to 30 count up to 30, and on
			// frame 31 the animation starts if none is playing.
			if (this.waterTimers.get(id) == null) {
				this.waterTimers.put(id, 1);
				continue;
			} else if (((Integer) this.waterTimers.get(id)).intValue() < 30) {
				this.waterTimers.put(id, ((Integer) this.waterTimers.get(id)).intValue() + 1);
				continue;
			}
			try {

				if (this.animator.getAnimation(id) == null) {
					String[] split = id.split(">");
					String animKey = "anim_" + split[0] + "_water";
					this.animator.play(id, animKey);
				}
			} catch (GameException exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Called when a wolf body touches water. The current animation is stopped even on a repeat
	 * hit, so the water animation can later start fresh in the wet pass.
	 */
	public final void onWolfHitWater(Body wolfBody, Vector2 wolfPos) {
		int tmpScore = 0;
		String id = this.world.getBodyId(wolfBody);
		this.animator.stop(id);

		// Only a wolf still falling scores and becomes wet. A repeat hit gives no score but still
		// drops its animation and resets its label.
		if (this.fallingWolves.remove(id)) {
			this.wetWolves.add(id);

			// Default score for prefixes not listed below; wolf_11 also gives 100.
			tmpScore = 100;
			if (id.split(">")[0].equals("wolf_11")) {
				tmpScore = 100;
			} else if (id.split(">")[0].equals("wolf_12")) {
				tmpScore = 150;
			} else if (id.split(">")[0].equals("wolf_21")) {
				tmpScore = 200;
			} else if (id.split(">")[0].equals("wolf_22")) {
				tmpScore = 250;
			} else if (id.split(">")[0].equals("wolf_23")) {
				tmpScore = 300;
			}

			// The text key is made from the id, so each wolf has its own floating text. It is
			// drawn 30 units right of the wolf, with y taken as 480 minus the body's y.
			this.scoreText.showFloatingText(id + "_warterscore", "game_info_font", "+" + tmpScore, Color.RED, wolfPos.x + 30,
					480 - wolfPos.y);
			this.listener.addScore(tmpScore);
		}

		String tmpSplit = id.split(">")[0];
		// For example, an id wolf_22>7 gets the label wolf_22_water0.
		this.world.setLabel(wolfBody, tmpSplit + "_water0");
	}

	/**
	 * Called repeatedly with the current wave. The timing values are redrawn with new random
	 * numbers on every call, so the delay a spawn waits for can change between calls.
	 */
	public final void trySpawn(PhysicsWorld world, int wave) {
		try {
			// spawn delays shrink and the spawn period grows with the wave number
			if (wave <= 10) {
				// Example for wave 5: long delay 8 + r - 0.5, between 7.5 and 8.5 s; short delay
				// between 2.5 and 3.5 s; period 2. Wave 0 and negative waves also land in this
				// branch.
				this.longSpawnDelay = 8 + ((float) Math.random()) - (wave / 10.0f);
				this.shortSpawnDelay = 3 + ((float) Math.random()) - (wave / 10.0f);
				this.spawnPeriod = 1;
				if (wave >= 3) {
					this.spawnPeriod = 2;
				}
			} else if (wave > 10 && wave <= 20) {
				// The divisor changes with each band, so delays jump at band edges. Wave 10 gives
				// a long delay of 7 to 8 s, while wave 11 gives 12.45 to 13.45 s.
				this.longSpawnDelay = 13 + ((float) Math.random()) - (wave / 20.0f);
				this.shortSpawnDelay = 3 + ((float) Math.random()) - (wave / 20.0f);
				this.spawnPeriod = 2;
				if (wave >= 14) {
					this.spawnPeriod = 3;
				}
			} else if (wave > 20 && wave <= 30) {
				this.longSpawnDelay = 12.5f + ((float) Math.random()) - (wave / 30.0f);
				this.shortSpawnDelay = 2.5f + ((float) Math.random()) - (wave / 30.0f);
				this.spawnPeriod = 3;
				if (wave >= 24) {
					this.spawnPeriod = 3;
				}
			} else if (wave > 30 && wave <= 40) {
				this.longSpawnDelay = 12.5f + ((float) Math.random()) - (wave / 40.0f);
				this.shortSpawnDelay = 2.5f + ((float) Math.random()) - (wave / 40.0f);
				this.spawnPeriod = 3;
				if (wave >= 34) {
					this.spawnPeriod = 4;
				}
			} else if (wave > 40 && wave <= 50) {
				this.longSpawnDelay = 12 + ((float) Math.random()) - (wave / 50.0f);
				this.shortSpawnDelay = 2 + ((float) Math.random()) - (wave / 50.0f);
				this.spawnPeriod = 4;
				if (wave >= 44) {
					this.spawnPeriod = 4;
				}
			} else if (wave > 50 && wave <= 60) {
				this.longSpawnDelay = 12 + ((float) Math.random()) - (wave / 60.0f);
				this.shortSpawnDelay = 2 + ((float) Math.random()) - (wave / 60.0f);
				this.spawnPeriod = 4;
				if (wave >= 54) {
					this.spawnPeriod = 5;
				}
			} else if (wave > 60 && wave <= 70) {
				this.longSpawnDelay = 11.5f + ((float) Math.random()) - (wave / 70.0f);
				this.shortSpawnDelay = 1.5f + ((float) Math.random()) - (wave / 70.0f);
				this.spawnPeriod = 5;
				if (wave >= 64) {
					this.spawnPeriod = 5;
				}
			} else if (wave > 70 && wave <= 90) {
				this.longSpawnDelay = 11.5f + ((float) Math.random()) - (wave / 90.0f);
				this.shortSpawnDelay = 1.5f + ((float) Math.random()) - (wave / 90.0f);
				this.spawnPeriod = 5;
				if (wave >= 74) {
					this.spawnPeriod = 6;
				}
			} else if (wave > 90) {
				this.longSpawnDelay = 11 + ((float) Math.random()) - (wave / 100.0f);
				this.shortSpawnDelay = 1 + ((float) Math.random()) - (wave / 100.0f);
				this.spawnPeriod = 6;
			}

			// The previous spawn time is compared with the long delay when a new group starts
			// (lane 0), and with the short delay otherwise.
			if (System.currentTimeMillis()
					- this.lastSpawnTime < ((this.spawnLane == 0) ? this.longSpawnDelay : this.shortSpawnDelay) * 1000) {
				return;
			} else if (this.spawnCount < wave) {
				// Rounding 4 * random gives 0 and 4 with probability 1/8 each, and 1, 2 and 3 with
				// 1/4 each.
				int nextLaneToSpawn = (int) Math.round(4.0 * Math.random());
				String tmpKey = ((String[]) this.laneTables.get(nextLaneToSpawn))[this.spawnCount];
				if (tmpKey == null) {
					tmpKey = "23";
				}

				PlacementDef tmpPlacement = (PlacementDef) this.wolves.get(tmpKey);

				// The count is raised before naming, so the first wolf of a round is named with
				// >1.
				this.spawnCount++;

				// The name becomes the body id, and later passes split it at ">" to get the type
				// prefix.
				tmpPlacement.name = tmpPlacement.objectKey + ">" + this.spawnCount;

				// The starting x lies between 30 and 480.
				tmpPlacement.x = 450.0f * (float) Math.random() + 30;

				// push the new wolf away from wolves spawned close to it
				Iterator iter = this.spawnXs.values().iterator();
				// Each stored x within 46 units pushes the new x a further 46 away. For example,
				// new 100 against stored 80 becomes 146. An equal x is not moved, and each shift
				// can move the wolf toward another stored x.
				while (iter.hasNext()) {
					float existingSpawnX = (float) iter.next();

					if (tmpPlacement.x - existingSpawnX > 0 && tmpPlacement.x - existingSpawnX <= 46) {
						tmpPlacement.x += 46;
						continue;
					}

					if (tmpPlacement.x - existingSpawnX < 0 && tmpPlacement.x - existingSpawnX >= -46) {
						tmpPlacement.x -= 46;
					}
				}
				// spawnXs is keyed by lane, so it keeps at most spawnPeriod recent x values, each
				// stored after its shifts.
				this.spawnXs.put(this.spawnLane, tmpPlacement.x);

				// Wolves start at y 530, below the 600 limit at which falling wolves are removed.
				tmpPlacement.y = 530;

				// The body is built from the shared template, so its x, y and name must be set
				// before this call.
				world.createPlacedBody(
						(ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(tmpPlacement.objectKey),
						tmpPlacement, null);

				// update finds the body through this name, so it must equal the id the physics
				// world gives the body.
				this.fallingWolves.add(tmpPlacement.name);

				this.spawnLane++;
				if (this.spawnLane >= this.spawnPeriod) {
					this.spawnLane = 0;
				}

				// Only a successful spawn restarts the delay; calls that return early leave it
				// unchanged.
				this.lastSpawnTime = System.currentTimeMillis();
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * Stores the collaborators and resets the spawn timing, but does not clear the wolf lists. It
	 * always returns true.
	 */
	public final boolean init(PhysicsWorld world, Animator anim, NonPhysicsWorld wolfWorld, TextLayer textLayer,
			GameScreen listen) {
		this.listener = listen;
		this.lastSpawnTime = 0;
		this.spawnCount = 0;
		this.longSpawnDelay = 8;
		this.shortSpawnDelay = 2;
		this.spawnLane = 0;
		this.spawnPeriod = 2;
		this.world = world;
		this.animator = anim;
		this.bodyManager = wolfWorld;
		this.scoreText = textLayer;
		return true;
	}

	/**
	 * Clears only this class's lists, counters and timers. Bodies and scene objects still in the
	 * worlds are not removed here, and the type templates are kept.
	 */
	public final void reset() {
		this.lastSpawnTime = 0;
		this.fallingWolves.clear();
		this.walkingWolves.clear();
		this.wetWolves.clear();
		this.waterTimers.clear();
		this.fallTimers.clear();
		this.turnTimers.clear();
		this.spawnXs.clear();
		this.spawnCount = 0;
		this.longSpawnDelay = 8;
		this.shortSpawnDelay = 2;
		this.spawnLane = 0;
		this.spawnPeriod = 2;
	}
}
