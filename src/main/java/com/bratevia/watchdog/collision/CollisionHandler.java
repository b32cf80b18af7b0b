/*
 * Counts ground contacts per body id in one shared map to decide when bodies leave the world, and
 * awards score when bodies strike a wolf. A water body plays a sound on each of its first three
 * ground contacts and is removed from the fourth on, while a bone is removed on its second ground
 * contact. Bones hitting a wolf flag the wolf's body data, show "+50" and add 50 through the
 * GameScreen, and wolf-on-wolf contacts give "+5".
 */
package com.bratevia.watchdog.collision;

import android.graphics.Color;

import com.bratevia.game.engine.snapshot.BodySnapshot;
import com.bratevia.game.engine.graphics.text.TextLayer;
import com.bratevia.game.entity.motion.Hitbox;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.physics.PhysicsWorld;
import com.bratevia.game.error.GameException;
import com.bratevia.watchdog.level.GameScreen;

import java.util.HashMap;

public final class CollisionHandler extends Hitbox {

	private PhysicsWorld world = null;
	private TextLayer scoreLayer = null;
	// Ground contacts seen so far, keyed by body id.
	private HashMap hitCounts = null;

	public CollisionHandler(PhysicsWorld pw, TextLayer tl, GameScreen level) {
		this.scoreKeeper = level;
		this.world = pw;
		this.scoreLayer = tl;
		this.kind = 1;
		this.hitCounts = new HashMap();
	}

	private GameScreen scoreKeeper = null;

	@Override
	public final boolean handle(BodySnapshot intruder) {
		// Exact match here, while the wolf checks below accept any partner containing "wolf".
		if (intruder.partner.equals("ground")) {
			if (intruder.type.indexOf("water") != -1) {
				if (this.hitCounts.get(intruder.id) == null) {
					this.hitCounts.put(intruder.id, 1);
					try {
						SoundEngine.getInstance().playSound("sound_waterdown");
					} catch (GameException gx) {
						gx.printStackTrace();
					}
				} else if (((Integer) this.hitCounts.get(intruder.id)).intValue() >= 3) {
					this.world.removeBodyById(intruder.id);
				} else {
					this.hitCounts.put(intruder.id, ((Integer) this.hitCounts.get(intruder.id)).intValue() + 1);
					try {
						SoundEngine.getInstance().playSound("sound_waterdown");
					} catch (GameException gx) {
						gx.printStackTrace();
					}
				}
			}

			if (intruder.type.indexOf("bone") != -1) {
				if (this.hitCounts.get(intruder.id) == null) {
					this.hitCounts.put(intruder.id, 1);
				} else if (((Integer) this.hitCounts.get(intruder.id)).intValue() > 0) {
					this.world.removeBodyById(intruder.id);
				} else {
					this.hitCounts.put(intruder.id, ((Integer) this.hitCounts.get(intruder.id)).intValue() + 1);
				}
			}
		}

		if (intruder.partner.indexOf("wolf") != -1 && intruder.type.indexOf("bone") != -1) {
			try {
				SoundEngine.getInstance().playSound("sound_wolfhitten");
			} catch (GameException gex) {
				gex.printStackTrace();
			}
			PhysicsWorld.getBodyData(this.world.getBody(intruder.partner)).hit = true;
			// The y coordinate is mirrored against 480 for the text layer, so a contact at y = 100
			// shows its text at 380.
			this.scoreLayer.showFloatingText(intruder.partner + "_bonescore", "game_info_font", "+50", Color.BLUE, intruder.x, 480.0F - intruder.y);
			this.scoreKeeper.addScore(50);
		}

		if (intruder.partner.indexOf("wolf") != -1 && intruder.type.indexOf("wolf") != -1) {
			this.scoreLayer.showFloatingText(intruder.partner + "_wolfscore", "game_info_font", "+5", Color.YELLOW, intruder.x, 480.0F - intruder.y);
			this.scoreKeeper.addScore(5);
		}

		// Returns true for every contact, whether or not a branch matched.
		return true;
	}
}
