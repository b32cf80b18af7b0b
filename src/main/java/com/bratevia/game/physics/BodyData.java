package com.bratevia.game.physics;

import com.bratevia.game.engine.service.script.config.ObjectConfig;

/**
 * User data of every body that PhysicsWorld creates; createdTime is in ms.
 */
public final class BodyData
{
	public ObjectConfig config = null;

	public String id = null;

	public String partner = null;

	// image drawn for this body: the config's label until setLabel changes it
	public String label = null;

	public boolean contacted = false;

	public boolean hit = false;

	public long createdTime = 0;

	public final BodyState state = new BodyState(this);
}
