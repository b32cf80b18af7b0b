/*
 * Creates every level 1 placement whose object type contains "dog" in a non-physics world and then
 * drives the object named "dog": facing, horizontal walking within screen bounds, a label that
 * depends on facing and on a held bone, a tip-over rotation and paw positions. Facing, bone and
 * caught flags are kept here, read by callers through the getters and cleared by setup and reset.
 * The label is only refreshed by the stand methods and setHoldingBone.
 */
package com.bratevia.watchdog.dog;

import android.graphics.PointF;

import com.badlogic.gdx.math.Vector2;
import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.error.GameException;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.nonphysics.NonPhysicsWorld;
import com.bratevia.game.nonphysics.SceneObject;
import com.bratevia.game.surface.host.DrawEngine;

import android.util.Log;

public final class DogController {
	private NonPhysicsWorld stage = null;
	private SceneObject dog = null;
	private boolean facingLeft = true;
	private boolean holdingBone = false;
	/**
	 * Reused as the rotation pivot on each fallOver call rather than allocating a new point.
	 */
	private PointF handPoint = null;
	/**
	 * Set only by markCaught; within this class only isCaught reads it.
	 */
	private boolean caught = false;

	/**
	 * Must run before the other methods, since they use dog and handPoint. Every placement
	 * whose object type contains "dog" is created, then the object named "dog" becomes the
	 * controlled one.
	 */
	public final boolean setup(NonPhysicsWorld world) {
		try {
			this.stage = world;
			this.handPoint = new PointF();
			this.facingLeft = true;
			this.holdingBone = false;
			this.caught = false;
			LevelConfig lvl = (LevelConfig) ScriptsEngine.getInstance().getLevelList().get(String.valueOf(1));
			if (lvl != null) {
				ScriptsEngine.getInstance().loadLevel(lvl.id);
				for (PlacementDef def : lvl.placements) {
					if (def.objectKey == null || ScriptsEngine.getInstance().getObjectMap().get(def.objectKey) == null)
						continue;
					ObjectConfig cfg = (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(def.objectKey);
					if (cfg.type.indexOf("dog") == -1)
						continue;
					BodyParams params = null;
					if (def.bodyParamsKey != null && ScriptsEngine.getInstance().getPathMap().get(def.bodyParamsKey) != null) {
						params = (BodyParams) ScriptsEngine.getInstance().getPathMap().get(def.bodyParamsKey);
					}
					world.createPlaced(cfg, def, params);
				}
			} else {
				return false;
			}
			// The placements above only create objects; the controlled one is chosen afterwards by
			// its exact name.
			this.dog = world.getObject("dog");
		} catch (GameException ex) {
			Log.e(ex.tag, ex.message);
			return false;
		}
		return true;
	}

	public final void standLeft() {
		this.facingLeft = true;
		// Standing clears the velocity and shows the first frame of the walk or bone set for that
		// side.
		this.dog.setVelocity(0.0f, 0.0f);
		if (this.holdingBone) {
			this.dog.setLabel("dog_left_bone1");
		} else {
			this.dog.setLabel("dog_left_walk1");
		}
	}

	public final void standRight() {
		this.facingLeft = false;
		this.dog.setVelocity(0.0f, 0.0f);
		if (this.holdingBone) {
			this.dog.setLabel("dog_right_bone1");
		} else {
			this.dog.setLabel("dog_right_walk1");
		}
	}

	public final void moveLeft() {
		try {
			this.facingLeft = true;
			this.dog.setVelocity(-100.0f, 0.0f);
			// The left bound widens with the screen offset: with offsetX 80 and scaleX 2 it is 40
			// - 40 = 0. The velocity is set even at the edge, and only step is skipped.
			if (this.dog.getPosition().x > 40.0f - DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX()) {
				this.dog.step();
			}
		} catch (Exception ex) {
		}
	}

	public final void moveRight() {
		try {
			this.facingLeft = false;
			this.dog.setVelocity(100.0f, 0.0f);
			// The right bound is 680 plus the same offset term, for example 680 + 80 / 2 = 720.
			if (this.dog.getPosition().x < 680.0f + DrawEngine.getInstance().getOffsetX() / DrawEngine.getInstance().getScaleX()) {
				this.dog.step();
			}
		} catch (Exception ex) {
		}
	}

	public final void setHoldingBone(boolean shouldHave) {
		this.holdingBone = shouldHave;
		// The label follows the current facing and the bone; later turns pick their label through
		// standLeft or standRight.
		if (this.facingLeft) {
			this.dog.setLabel(shouldHave ? "dog_left_bone1" : "dog_left_walk1");
		} else {
			this.dog.setLabel(shouldHave ? "dog_right_bone1" : "dog_right_walk1");
		}
	}

	// Tilts the dog one step around the hand point; returns 0 once a quarter turn is reached, else -1.
	public final int fallOver() {
		if (this.facingLeft) {
			// Facing left, the pivot is at (45, 62) and the angle grows 5 degrees per call, so
			// from 0 it reaches the 90 degree clamp after about 18 calls.
			this.handPoint.x = 45.0f;
			this.handPoint.y = 62.0f;
			this.dog.setPivot(this.handPoint);
			this.dog.setAngle(this.dog.getAngle() + (float) Math.toRadians(5.0));
			if (this.dog.getAngle() > Math.PI / 2) {
				this.dog.setAngle((float) (Math.PI / 2));
				return 0;
			}
		} else {
			// Facing right, the pivot moves to (0, 62) and the rotation runs the other way,
			// clamped at -90 degrees.
			this.handPoint.x = 0.0f;
			this.handPoint.y = 62.0f;
			this.dog.setPivot(this.handPoint);
			this.dog.setAngle(this.dog.getAngle() - (float) Math.toRadians(5.0));
			if (this.dog.getAngle() < -Math.PI / 2) {
				this.dog.setAngle((float) (-Math.PI / 2));
				return 0;
			}
		}
		return -1;
	}

	public final Vector2 getPosition() {
		float px = this.dog.getPosition().x;
		float py = this.dog.getPosition().y;
		// A new vector is built on each call, so callers can change it without moving the dog.
		return new Vector2(px, py);
	}

	public final Vector2 getLeftPaw() {
		// The paws sit 23 units to either side of the dog's position and 20 units along y.
		float lx = this.dog.getPosition().x - 23.0f;
		float ly = this.dog.getPosition().y + 20.0f;
		return new Vector2(lx, ly);
	}

	public final Vector2 getRightPaw() {
		float rx = this.dog.getPosition().x + 23.0f;
		float ry = this.dog.getPosition().y + 20.0f;
		return new Vector2(rx, ry);
	}

	public final boolean isCaught() {
		return this.caught;
	}

	public final void markCaught() {
		this.caught = true;
	}

	public final boolean isHoldingBone() {
		return this.holdingBone;
	}

	public final boolean isFacingLeft() {
		return this.facingLeft;
	}

	/**
	 * Clears only the flags and the hand point; the dog keeps its position, label and angle.
	 */
	public final void reset() {
		this.facingLeft = true;
		this.holdingBone = false;
		this.caught = false;
		// handPoint stays null until setup runs, so reset can be called first.
		if (this.handPoint != null) {
			this.handPoint.x = 0.0f;
			this.handPoint.y = 0.0f;
		}
	}
}
