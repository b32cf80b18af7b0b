package com.bratevia.game.physics;

import com.bratevia.game.engine.service.script.config.BodyParams;

/**
 * Per-body counters: all start at zero, params starts null, and owner is fixed at construction.
 */
public final class BodyState
{
    public int partner;
    public int slot;
    public float hitTime;
    public BodyParams params;
    final BodyData owner;

    public BodyState(BodyData data) {
        this.owner = data;
        this.slot = 0;
        this.partner = 0;
        this.hitTime = 0.0f;
        this.params = null;
    }
}
