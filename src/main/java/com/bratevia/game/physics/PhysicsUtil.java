package com.bratevia.game.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.bratevia.game.engine.snapshot.BodySnapshot;

/**
 * All pixel and world conversions use a fixed factor of 10.
 */
final class PhysicsUtil
{
    // pixels to world units with the y axis flipped, no offset
    public static final Vector2 worldPointFromPixels(float x, float y)
    {
        Vector2 vec = new Vector2();
        // Example: (30, -20) pixels become (3, 2).
        vec.x = x / 10.0f;
        vec.y = (-y) / 10.0f;
        return vec;
    }

    // screen pixels to world units, y measured down from halfHeight
    public static final Vector2 screenToWorld(float halfHeight, float x, float y)
    {
        Vector2 vec = new Vector2();
        vec.x = x / 10.0f;
        // Example: an offset of 32 and a point (100, 200) give (10, 12).
        vec.y = halfHeight - (y / 10.0f);
        return vec;
    }

    // inverse of screenToWorld
    public static final Vector2 worldToScreen(float halfHeight, Vector2 pos)
    {
        Vector2 vec = new Vector2();
        vec.x = pos.x * 10.0f;
        vec.y = (halfHeight - pos.y) * 10.0f;
        return vec;
    }

    public static final BodyData getBodyData(Body body)
    {
        // The cast throws if the user data holds some other type.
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
     * The type, id and partner fields keep their defaults when the body has no BodyData.
     */
    public static final BodySnapshot toSnapshot(Body body, float halfHeight)
    {
        BodySnapshot dd = new BodySnapshot();
        BodyData bd = getBodyData(body);
        if (bd != null)
        {
            dd.type = bd.config.type;
            dd.id = bd.id;
            dd.partner = bd.partner;
        }
        if (body != null)
        {
            dd.angle = body.getAngle();
            Vector2 pos = worldToScreen(halfHeight, body.getWorldCenter());
            dd.x = pos.x;
            dd.y = pos.y;
            Vector2 vel1 = body.getLinearVelocity();
            Vector2 vel2 = new Vector2();
            // Velocity goes back to pixels with y flipped and no offset: (3, 2) becomes (30, -20).
            vel2.x = vel1.x * 10.0f;
            vel2.y = (-vel1.y) * 10.0f;
            dd.vx = vel2.x;
            dd.vy = vel2.y;
        }
        return dd;
    }
}
