package com.bratevia.game.engine.world.anim;

/**
 * Told the resource id of each animation frame as it starts.
 */
public interface SoundListener
{
	void onSound(String resourceId);
}
