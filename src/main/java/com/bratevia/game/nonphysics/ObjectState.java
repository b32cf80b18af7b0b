package com.bratevia.game.nonphysics;

import com.bratevia.game.engine.service.script.config.BodyParams;

/**
 * partner is read as an index into params.friction. Every counter starts at zero, so keyframe 0
 * comes first.
 */
public final class ObjectState
{
    public int slot;
    public int partner;
    public float hitTime;
    public BodyParams params;
    final ObjectInfo owner;

    public ObjectState(ObjectInfo info)
    {
        this.owner = info;
        this.slot = 0;
        this.partner = 0;
        this.hitTime = 0.0f;
        this.params = null;
    }
}
