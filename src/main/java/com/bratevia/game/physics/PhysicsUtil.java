/*
 * Converts between pixels and Box2D world units at 10 pixels per unit, and builds BodySnapshots.
 * Pixel y grows downward. screenToWorld and worldToScreen flip y around worldHeight, while
 * worldPointFromPixels only negates it, which suits velocities and impulses that need no offset.
 */
package com.bratevia.game.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.bratevia.game.engine.snapshot.BodySnapshot;

final class PhysicsUtil
{
    // pixels to world units with the y axis flipped, no offset
    public static final Vector2 worldPointFromPixels(float x, float y)
    {
        Vector2 vec = new Vector2();
        vec.x = x / 10.0f;
        vec.y = (-y) / 10.0f;
        return vec;
    }

    // screen pixels to world units, y measured down from worldHeight
    public static final Vector2 screenToWorld(float worldHeight, float x, float y)
    {
        Vector2 vec = new Vector2();
        vec.x = x / 10.0f;
        // Example: a worldHeight of 32 and a point (100, 200) give (10, 12).
        vec.y = worldHeight - (y / 10.0f);
        return vec;
    }

    // inverse of screenToWorld
    public static final Vector2 worldToScreen(float worldHeight, Vector2 pos)
    {
        Vector2 vec = new Vector2();
        vec.x = pos.x * 10.0f;
        vec.y = (worldHeight - pos.y) * 10.0f;
        return vec;
    }

    /**
     * Returns null when the body has no user data. Otherwise it casts the user data to BodyData,
     * so user data of any other type throws a ClassCastException.
     */
    public static final BodyData getBodyData(Body body)
    {
        if (body.getUserData() != null)
        {
            BodyData bd = (BodyData) body.getUserData();
            if (bd != null)
            {
                return bd;
            }
        }
        return null;
    }

    /**
     * BodyData fields are filled only when the body carries one. The position is the world centre
     * converted to pixels, and the velocity is scaled by 10 with y negated: (2, -3) world units
     * per second become (20, 30).
     */
    public static final BodySnapshot toSnapshot(Body body, float worldHeight)
    {
        BodySnapshot snapshot = new BodySnapshot();
        BodyData bd = getBodyData(body);
        if (bd != null)
        {
            snapshot.type = bd.config.type;
            snapshot.id = bd.id;
            snapshot.partner = bd.partner;
        }
        if (body != null)
        {
            snapshot.angle = body.getAngle();
            Vector2 pos = worldToScreen(worldHeight, body.getWorldCenter());
            snapshot.x = pos.x;
            snapshot.y = pos.y;
            Vector2 vel = body.getLinearVelocity();
            snapshot.vx = vel.x * 10.0f;
            snapshot.vy = (-vel.y) * 10.0f;
        }
        return snapshot;
    }
}
