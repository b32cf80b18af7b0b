package com.bratevia.game.nonphysics;

import com.bratevia.game.engine.service.script.config.BodyParams;

/**
 * keyframe is read as an index into params.keyframes. Every counter starts at zero, so keyframe 0
 * comes first.
 */
public final class ObjectState
{
    public int passesDone;
    public int keyframe;
    public float keyframeTime;
    public BodyParams params;
    final ObjectInfo owner;

    public ObjectState(ObjectInfo info)
    {
        this.owner = info;
        this.passesDone = 0;
        this.keyframe = 0;
        this.keyframeTime = 0.0f;
        this.params = null;
    }
}
