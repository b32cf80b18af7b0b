/*
 * Holds a keyframe index, a pass counter, the seconds spent in the current keyframe and a
 * BodyParams reference, all zero or null at start, for one BodyData owner.
 */
package com.bratevia.game.physics;

import com.bratevia.game.engine.service.script.config.BodyParams;

public final class BodyState
{
    public int keyframe;
    public int passesDone;
    public float keyframeTime;
    public BodyParams params;
    final BodyData owner;

    public BodyState(BodyData data) {
        this.owner = data;
        this.passesDone = 0;
        this.keyframe = 0;
        this.keyframeTime = 0.0f;
        this.params = null;
    }
}
