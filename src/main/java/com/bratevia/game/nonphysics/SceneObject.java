/*
 * Holds one object's position, size, shape, angle and velocity, and turns them into an
 * ObjectSnapshot for drawing. setBox or setCircle sets the shape, which shapeKind tracks as 1 for
 * a box and 2 for a circle, with 0 until either is called. step moves the position by a fixed
 * fraction of the velocity. The ObjectInfo binding carries the config and script state that
 * NonPhysicsWorld attaches.
 */
package com.bratevia.game.nonphysics;

import android.graphics.PointF;

import com.badlogic.gdx.math.Vector2;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;

public final class SceneObject
{
    private Vector2 velocity;
    private Vector2 position;
    private Vector2 minCorner;
    private Vector2 maxCorner;
    private PointF pivot;
    private boolean visible;
    private boolean collidable;
    private int shapeKind;
    private float width;
    private float height;
    private float radius;
    private float rotation;
    private float angle;
    private int alpha;
    private String id;
    private String label;
    private ObjectInfo binding;
    private boolean active;

    public SceneObject(String objId)
    {
        this.position = new Vector2();
        this.minCorner = new Vector2();
        this.maxCorner = new Vector2();
        this.velocity = new Vector2();
        this.pivot = null;
        this.rotation = 0.0f;
        this.id = "";
        this.shapeKind = 0;
        this.width = 0.0f;
        this.height = 0.0f;
        this.radius = 0.0f;
        this.angle = 0.0f;
        this.alpha = 255;
        this.visible = false;
        this.collidable = false;
        this.label = "";
        this.binding = null;
        this.active = false;
        this.id = objId;
    }

    public final ObjectSnapshot toSnapshot()
    {
        ObjectSnapshot obj = new ObjectSnapshot();
        obj.id = this.id;
        obj.x = this.position.x;
        obj.y = this.position.y;
        // shape kind 2 is a circle: both extents are the radius
        if (this.shapeKind == 2)
        {
            obj.width = this.radius;
            obj.height = this.radius;
        }
        else
        {
            obj.width = this.width;
            obj.height = this.height;
        }
        obj.visible = this.visible;
        obj.collidable = this.collidable;
        // The snapshot rotation comes from angle, which setAngle sets.
        obj.rotation = this.angle;
        obj.pivot = this.pivot;
        obj.image = this.label;
        obj.alpha = this.alpha;
        return obj;
    }

    public final void setAngle(float angle)
    {
        this.angle = angle;
    }

    public final void setVelocity(float vx, float vy)
    {
        this.velocity.set(vx, vy);
    }

    public final void setBox(float x, float y, float width, float height, String label)
    {
        this.shapeKind = 1;
        this.width = width;
        this.height = height;
        this.position.set(x, y);
        // The corners are centred on (x, y): x 100, y 50, width 40 and height 20 give min (80, 40)
        // and max (120, 60).
        this.minCorner.set(x - (width / 2.0f), y - (height / 2.0f));
        this.maxCorner.set((width / 2.0f) + x, (height / 2.0f) + y);
        this.label = label;
    }

    /**
     * Only the radius and position change. Width, height and the corners keep their earlier
     * values, and toSnapshot reports the radius for both extents.
     */
    public final void setCircle(float x, float y, float radius, String label)
    {
        this.shapeKind = 2;
        this.radius = radius;
        this.position.set(x, y);
        this.label = label;
    }

    /**
     * A null argument clears the pivot. Otherwise the given PointF is kept by reference, so later
     * changes to it show up in snapshots.
     */
    public final void setPivot(PointF pivot)
    {
        if (pivot != null)
        {
            this.pivot = pivot;
        }
        else
        {
            this.pivot = null;
        }
    }

    public final void setBinding(ObjectInfo info)
    {
        this.binding = info;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Returns a copy, so changing the result does not move the object.
     */
    public final Vector2 getPosition()
    {
        return this.position.cpy();
    }

    public final float getAngle()
    {
        return this.angle;
    }

    public final PointF getPivot()
    {
        return this.pivot;
    }

    /**
     * Each call advances the position by 0.02 of the velocity: a velocity of (10, -5) moves it by
     * (0.2, -0.1).
     */
    public final void step()
    {
        this.position.x += this.velocity.x * 0.02f;
        this.position.y += this.velocity.y * 0.02f;
    }

    public final ObjectInfo getBinding()
    {
        return this.binding;
    }

    public final String getId()
    {
        return this.id;
    }
}
