/*
 * Pairs an object's config with a new ObjectState that points back to this pair.
 */
package com.bratevia.game.nonphysics;

import com.bratevia.game.engine.service.script.config.ObjectConfig;

final class ObjectInfo
{
    public ObjectState state;
    public ObjectConfig def;

    public ObjectInfo()
    {
        this.state = new ObjectState(this);
        this.def = null;
    }
}
