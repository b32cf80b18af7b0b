/*
 * Runs a Box2D world whose bodies are created from ObjectConfigs at pixel positions. Bodies are
 * keyed by id in bodiesById, listed in bodyList for drawing, and optionally entered into tracking
 * maps for contacts, a sensor zone, timers and scripted velocity. Each step removes bodies queued
 * by removeBodyById and advances the world by timeStep. It then moves scripted bodies through
 * their keyframes and reports to the Hitbox, Timed and VectorBody actions that addAction
 * registered, each report being a BodySnapshot in pixel units. clearAll empties everything but
 * keeps the world, while dispose frees it.
 */
package com.bratevia.game.physics;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.render.source.DrawableSource;
import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.display.item.Keyframe;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.entity.motion.Collider;
import com.bratevia.game.entity.motion.Hitbox;
import com.bratevia.game.entity.motion.Timed;
import com.bratevia.game.entity.motion.VectorBody;
import com.bratevia.game.error.GameException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps a Box2D World. Positions go in and out as pixels, converted through PhysicsUtil with the
 * worldHeight field, the pixel height in world units, as the y offset.
 */
public final class PhysicsWorld implements DrawableSource
{
    private World world = null;
    /**
     * Seconds per step, 1 / ticksPerSecond: 0.02 for 50 ticks.
     */
    private float timeStep;
    private float worldHeight;
    /**
     * Pixel offset subtracted from drawn positions. Nothing in this class changes it from (0, 0).
     */
    private Vector2 origin = null;
    private HashMap bodiesById;
    private ArrayList bodyList;
    private HashMap jointsById;
    /**
     * contactBodies, sensorBodies, timedBodies and velocityBodies hold subsets of bodiesById,
     * chosen by config flags or by a script, and step walks each of them for its own report.
     */
    private HashMap contactBodies;
    private HashMap sensorBodies;
    private HashMap timedBodies;
    private HashMap velocityBodies;
    /**
     * sensorZone, timer and hitbox stay null until addAction registers them, and step skips each
     * check while its field is null.
     */
    private VectorBody sensorZone;
    private Timed timer;
    private Hitbox hitbox;
    /**
     * Ids queued by removeBodyById, drained at the start of the next step.
     */
    private ArrayList pendingRemoval;
    /**
     * When true, step returns at once, so queued removals wait as well.
     */
    private boolean paused;

    public PhysicsWorld(int ticksPerSecond, int pixelHeight)
    {
        // A pixelHeight of 320 gives a worldHeight of 32. A ticksPerSecond of 0 gives an infinite
        // timeStep under float division.
        this.timeStep = 1.0f / ticksPerSecond;
        this.worldHeight = pixelHeight / 10.0f;
        this.bodiesById = new HashMap();
        this.bodyList = new ArrayList();
        this.jointsById = new HashMap();
        this.contactBodies = new HashMap();
        this.sensorBodies = new HashMap();
        this.timedBodies = new HashMap();
        this.velocityBodies = new HashMap();
        this.pendingRemoval = new ArrayList();
        this.paused = false;
        // Bodies are allowed to sleep (the second argument), and warm starting and continuous
        // collision are turned on.
        this.world = new World(Gravity.GRAVITY, true);
        this.world.setWarmStarting(true);
        this.world.setContinuousPhysics(true);
        this.origin = new Vector2(0.0f, 0.0f);
    }

    /**
     * The label becomes the drawable's image in getItems. A body without BodyData is left
     * unchanged.
     */
    public static void setLabel(Body body, String label)
    {
        BodyData bd = PhysicsUtil.getBodyData(body);
        if (bd != null)
        {
            bd.label = label;
        }
    }

    /**
     * Returns null for a null body or for one without BodyData.
     */
    public static String getBodyId(Body body)
    {
        if (body != null)
        {
            BodyData bd = PhysicsUtil.getBodyData(body);
            if (bd != null)
            {
                return bd.id;
            }
        }
        return null;
    }

    public static BodyData getBodyData(Body body)
    {
        return PhysicsUtil.getBodyData(body);
    }

    public final Vector2 toPixels(Vector2 vec)
    {
        return PhysicsUtil.worldToScreen(this.worldHeight, vec);
    }

    @Override
    public final ArrayList getItems()
    {
        // Builds a new list of fresh snapshots on each call, in creation order taken from
        // bodyList.
        ArrayList bodies = new ArrayList();
        for (Body body : (ArrayList<Body>) this.bodyList)
        {
            bodies.add(getDrawable(body, this.worldHeight, this.origin));
        }
        return bodies;
    }

    /**
     * x and y are pixel positions, vx and vy are pixel velocities, and av is an angular velocity
     * in radians per second passed straight to Box2D. Returns def.id, or null for a null config or
     * an unknown shape.
     */
    public final String createBody(ObjectConfig def, float x, float y, float vx, float vy, float av)
            throws GameException
    {
        if (def == null)
        {
            return null;
        }
        BodyDef bodyDef = new BodyDef();
        // An unknown body type throws before any Box2D body exists, so nothing has to be undone.
        if (def.body.bodyType.equals("static"))
        {
            bodyDef.type = BodyType.StaticBody;
        }
        else if (def.body.bodyType.equals("kinematic"))
        {
            bodyDef.type = BodyType.KinematicBody;
        }
        else if (def.body.bodyType.equals("dynamic"))
        {
            bodyDef.type = BodyType.DynamicBody;
        }
        else
        {
            throw new GameException("BodyType incorrect");
        }
        bodyDef.position.set(PhysicsUtil.screenToWorld(this.worldHeight, x, y));
        bodyDef.angle = 0.0f;
        Body body = this.world.createBody(bodyDef);
        // Sizes are pixels divided by 10, then halved for Box2D half extents. Width 40 and height
        // 20 give a 4 by 2 unit box, and a circle's radius is width / 20, so width acts as its
        // diameter.
        Shape shape;
        if (def.shape.equals("polygon"))
        {
            shape = new PolygonShape();
            ((PolygonShape) shape).setAsBox((def.width / 10.0f) / 2.0f, (def.height / 10.0f) / 2.0f);
        }
        else if (def.shape.equals("circle"))
        {
            shape = new CircleShape();
            ((CircleShape) shape).setRadius((def.width / 10.0f) / 2.0f);
        }
        else
        {
            // The body already exists in the world at this point, so it is destroyed before
            // returning null.
            this.world.destroyBody(body);
            return null;
        }
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.friction = def.body.friction;
        fixtureDef.isSensor = def.body.sensor;
        fixtureDef.restitution = def.body.restitution;
        // Every fixture gets category 1 and mask 1, so all of them can collide and groupIndex
        // alone makes exceptions: a shared negative group never collides, and a shared positive
        // one always does.
        fixtureDef.filter.categoryBits = 1;
        fixtureDef.filter.maskBits = 1;
        fixtureDef.filter.groupIndex = def.body.groupIndex;
        fixtureDef.density = def.body.density;
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        // The fixture keeps its own copy of the shape, so the native shape can be freed here.
        shape.dispose();
        BodyData data = new BodyData();
        data.config = def;
        data.id = def.id;
        data.label = def.label;
        data.createdTime = System.currentTimeMillis();
        // The pixel velocity becomes world units with y negated: (50, -30) gives (5, 3).
        body.setLinearVelocity(PhysicsUtil.worldPointFromPixels(vx, vy));
        if (def.body.contactTracked)
        {
            this.contactBodies.put(data.id, body);
        }
        if (def.body.sensorTracked)
        {
            this.sensorBodies.put(data.id, body);
        }
        if (def.body.timedTracked)
        {
            this.timedBodies.put(data.id, body);
        }
        body.setUserData(data);
        body.setAngularVelocity(av);
        // An id already present is overwritten in the maps, while the earlier body stays in the
        // world and in bodyList.
        this.bodiesById.put(data.id, body);
        this.bodyList.add(body);
        return data.id;
    }

    /**
     * Works like createBody, but position and angle come from the placement and the id from
     * pl.name. A non-null bodyParams makes the body scripted. Otherwise no starting velocity or
     * spin is set. A null config or placement returns null.
     */
    public final String createPlacedBody(ObjectConfig def, PlacementDef pl, BodyParams bodyParams)
            throws GameException
    {
        if (def == null)
        {
            return null;
        }
        if (pl == null)
        {
            return null;
        }
        BodyDef bodyDef = new BodyDef();
        if (def.body.bodyType.equals("static"))
        {
            bodyDef.type = BodyType.StaticBody;
        }
        else if (def.body.bodyType.equals("kinematic"))
        {
            bodyDef.type = BodyType.KinematicBody;
        }
        else if (def.body.bodyType.equals("dynamic"))
        {
            bodyDef.type = BodyType.DynamicBody;
        }
        else
        {
            throw new GameException("BodyType incorrect,id " + def.id);
        }
        bodyDef.position.set(PhysicsUtil.screenToWorld(this.worldHeight, pl.x, pl.y));
        // The placement angle is in degrees: 90 becomes about 1.571 radians.
        bodyDef.angle = (float) Math.toRadians(pl.angle);
        Body body = this.world.createBody(bodyDef);
        Shape shape;
        if (def.shape.equals("polygon"))
        {
            shape = new PolygonShape();
            ((PolygonShape) shape).setAsBox((def.width / 10.0f) / 2.0f, (def.height / 10.0f) / 2.0f);
            Log.d("PhysicsEngine.CreateObject", "create Polygon at " + bodyDef.position.x + "," + bodyDef.position.y);
        }
        else if (def.shape.equals("circle"))
        {
            shape = new CircleShape();
            ((CircleShape) shape).setRadius((def.width / 10.0f) / 2.0f);
            Log.d("PhysicsEngine.CreateObject", "create Circle at " + bodyDef.position.x + "," + bodyDef.position.y);
        }
        else
        {
            this.world.destroyBody(body);
            return null;
        }
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.friction = def.body.friction;
        fixtureDef.isSensor = def.body.sensor;
        fixtureDef.restitution = def.body.restitution;
        fixtureDef.filter.categoryBits = 1;
        fixtureDef.filter.maskBits = 1;
        fixtureDef.filter.groupIndex = def.body.groupIndex;
        fixtureDef.density = def.body.density;
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        shape.dispose();
        BodyData data = new BodyData();
        data.config = def;
        data.id = pl.name;
        data.label = def.label;
        data.createdTime = System.currentTimeMillis();
        // Scripted bodies start with keyframe 0's velocity, used as world units without pixel
        // conversion, so keyframes must not be empty. step then advances through the keyframes.
        if (bodyParams != null)
        {
            data.state.params = bodyParams;
            body.setLinearVelocity(new Vector2(((Keyframe) bodyParams.keyframes.get(data.state.keyframe)).vx, ((Keyframe) bodyParams.keyframes.get(data.state.keyframe)).vy));
            this.velocityBodies.put(data.id, body);
        }
        if (def.body.contactTracked)
        {
            this.contactBodies.put(data.id, body);
        }
        if (def.body.sensorTracked)
        {
            this.sensorBodies.put(data.id, body);
        }
        if (def.body.timedTracked)
        {
            this.timedBodies.put(data.id, body);
        }
        body.setUserData(data);
        this.bodiesById.put(data.id, body);
        this.bodyList.add(body);
        return data.id;
    }

    /**
     * Width and height are the config's pixel sizes, not read from the fixture. The position is
     * the world centre in pixels minus the offset.
     */
    private static ObjectSnapshot getDrawable(Body body, float worldHeight, Vector2 offset)
    {
        ObjectSnapshot drawable = new ObjectSnapshot();
        BodyData data = PhysicsUtil.getBodyData(body);
        if (data != null)
        {
            drawable.id = data.id;
            drawable.width = data.config.width;
            drawable.height = data.config.height;
            drawable.sensor = data.config.body.sensor;
            drawable.image = data.label;
        }
        if (body != null)
        {
            drawable.rotation = body.getAngle();
            Vector2 pos = PhysicsUtil.worldToScreen(worldHeight, body.getWorldCenter());
            drawable.x = pos.x - offset.x;
            drawable.y = pos.y - offset.y;
        }
        return drawable;
    }

    /**
     * Map entries are removed only where the id maps to this same body, so a newer body that
     * reused the id keeps its entries. Box2D forbids destroying a body while the world is
     * stepping.
     */
    public final void removeBody(Body body)
    {
        if (body != null)
        {
            // it leaves the id and tracking maps too, so step never reads it again
            String id = getBodyId(body);
            this.world.destroyBody(body);
            this.bodiesById.remove(id, body);
            this.contactBodies.remove(id, body);
            this.sensorBodies.remove(id, body);
            this.timedBodies.remove(id, body);
            this.velocityBodies.remove(id, body);
        }
        this.bodyList.remove(body);
    }

    /**
     * Deferred: the next step destroys the body before the world steps, so this is safe from a
     * contact report.
     */
    public final void removeBodyById(String id)
    {
        this.pendingRemoval.add(id);
    }

    /**
     * direction is a pixel amount along y, negated and divided by 10: 50 gives an impulse of (0,
     * -5) at the centre, which also wakes the body. Unknown ids are ignored.
     */
    public final void applyImpulse(String id, float direction)
    {
        if (this.bodiesById.get(id) != null)
        {
            ((Body) this.bodiesById.get(id)).applyLinearImpulse(PhysicsUtil.worldPointFromPixels(0.0f, direction), ((Body) this.bodiesById.get(id)).getWorldCenter(), true);
        }
    }

    /**
     * Kind 1 installs a new ContactHandler and keeps the Hitbox, kind 2 converts the zone corners
     * from pixels to world units, and kind 3 keeps the Timed. A later action of the same kind
     * replaces the earlier one. Other kinds return false and change nothing.
     */
    public final boolean addAction(Collider action)
    {
        switch (action.kind)
        {
            case 1:
                this.world.setContactListener(new ContactHandler());
                this.hitbox = (Hitbox) action;
                break;
            case 2:
                this.sensorZone = (VectorBody) action;
                // step uses the velocity field as the zone's second corner. With a worldHeight of
                // 32, position (0, 0) becomes (0, 32) and velocity (200, 320) becomes (20, 0), so
                // the zone spans x from 0 to 20 and y from 0 to 32.
                this.sensorZone.position = PhysicsUtil.screenToWorld(this.worldHeight, this.sensorZone.position.x, this.sensorZone.position.y);
                this.sensorZone.velocity = PhysicsUtil.screenToWorld(this.worldHeight, this.sensorZone.velocity.x, this.sensorZone.velocity.y);
                break;
            case 3:
                this.timer = (Timed) action;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Walks every body in the Box2D world, not bodyList, and returns a new list. Bodies without
     * BodyData are skipped.
     */
    public final ArrayList getBodiesByType(String type)
    {
        ArrayList result = new ArrayList();
        Array<Body> bodies = new Array<Body>();
        this.world.getBodies(bodies);
        for (Body body : bodies)
        {
            BodyData data = PhysicsUtil.getBodyData(body);
            if (data != null && data.config.type.equals(type))
            {
                result.add(body);
            }
        }
        return result;
    }

    public final void step()
    {
        if (this.paused)
        {
            return;
        }
        // Removal comes before world.step because Box2D does not allow destroying bodies while it
        // steps. A body is destroyed only when its BodyData id matches the queued id, and ids no
        // longer in bodiesById are skipped.
        for (String id : (ArrayList<String>) this.pendingRemoval)
        {
            if (this.bodiesById.get(id) != null)
            {
                Body body = (Body) this.bodiesById.get(id);
                BodyData data = PhysicsUtil.getBodyData(body);
                if (data != null && data.id.equals(id))
                {
                    removeBody(body);
                }
                this.bodiesById.remove(id);
                this.bodyList.remove(body);
            }
        }
        this.pendingRemoval.clear();
        // Runs 5 velocity iterations and 5 position iterations per step.
        this.world.step(this.timeStep, 5, 5);
        // keyframe indexes the current keyframe in params.keyframes, and passesDone counts
        // finished passes. params.passes is the pass limit, where 0 loops forever.
        Iterator velocityIterator = this.velocityBodies.values().iterator();
        // The explicit iterator lets a finished body be removed from velocityBodies inside the
        // loop without a ConcurrentModificationException.
        while (velocityIterator.hasNext())
        {
            Body body = (Body) velocityIterator.next();
            BodyData data = PhysicsUtil.getBodyData(body);
            if (data != null && data.state.params != null)
            {
                data.state.keyframeTime += this.timeStep;
                // keyframeTime grows by one step per tick and is compared with the current
                // keyframe's duration.
                if (data.state.keyframeTime >= ((Keyframe) data.state.params.keyframes.get(data.state.keyframe)).duration)
                {
                    // a non-zero loop count stops the motion once all loops are done
                    if (data.state.passesDone >= data.state.params.passes && data.state.params.passes != 0)
                    {
                        // The body stops and leaves velocityBodies. Clearing params also makes any
                        // later pass skip it.
                        body.setLinearVelocity(new Vector2(0.0f, 0.0f));
                        velocityIterator.remove();
                        data.state.params = null;
                    }
                    else
                    {
                        // With keyframes A and B, the index goes 0, then 1, then wraps to 0 while
                        // passesDone rises by one. The new keyframe's velocity is set in world
                        // units, and its timer restarts from 0.
                        if (data.state.keyframe < data.state.params.keyframes.size() - 1)
                        {
                            data.state.keyframe++;
                        }
                        else
                        {
                            data.state.keyframe = 0;
                            data.state.passesDone++;
                        }
                        data.state.keyframeTime = 0;
                        body.setLinearVelocity(
                                new Vector2(((Keyframe) data.state.params.keyframes.get(data.state.keyframe)).vx,
                                        ((Keyframe) data.state.params.keyframes.get(data.state.keyframe)).vy));
                    }
                }
            }
        }
        // ContactHandler sets the contacted flag during world.step. Each flagged tracked body is
        // reported once and its flag is cleared, which lets ContactHandler mark it again.
        if (this.hitbox != null)
        {
            for (Body body : (Collection<Body>) this.contactBodies.values())
            {
                BodyData data = PhysicsUtil.getBodyData(body);
                if (data != null && data.contacted)
                {
                    this.hitbox.handle(PhysicsUtil.toSnapshot(body, this.worldHeight));
                    data.contacted = false;
                }
            }
        }
        if (this.timer != null)
        {
            // When timer.status is true, only sleeping bodies are reported; otherwise every timed
            // body is. createdTime is in milliseconds, so timer.duration is read as milliseconds,
            // and a body past it is reported on every later step.
            if (this.timer.status)
            {
                for (Body body : (Collection<Body>) this.timedBodies.values())
                {
                    if (!body.isAwake())
                    {
                        BodyData data = PhysicsUtil.getBodyData(body);
                        if (data != null && System.currentTimeMillis() - data.createdTime >= this.timer.duration)
                        {
                            this.timer.handle(PhysicsUtil.toSnapshot(body, this.worldHeight));
                        }
                    }
                }
            }
            else
            {
                for (Body body : (Collection<Body>) this.timedBodies.values())
                {
                    BodyData data = PhysicsUtil.getBodyData(body);
                    if (data != null && System.currentTimeMillis() - data.createdTime >= this.timer.duration)
                    {
                        this.timer.handle(PhysicsUtil.toSnapshot(body, this.worldHeight));
                    }
                }
            }
        }
        if (this.sensorZone != null)
        {
            for (Body body : (Collection<Body>) this.sensorBodies.values())
            {
                BodyData data = PhysicsUtil.getBodyData(body);
                if (data != null)
                {
                    // report bodies that are outside the zone
                    Vector2 pos = body.getWorldCenter();
                    // A body on the zone's edge counts as outside, because the tests use >= and
                    // <=.
                    if (pos.x >= this.sensorZone.velocity.x || pos.x <= this.sensorZone.position.x
                            || pos.y <= this.sensorZone.velocity.y || pos.y >= this.sensorZone.position.y)
                    {
                        this.sensorZone.handle(PhysicsUtil.toSnapshot(body, this.worldHeight));
                    }
                }
            }
        }
    }

    public final Body getBody(String id)
    {
        // A null or unknown id gives null.
        return id != null ? (Body) this.bodiesById.get(id) : null;
    }

    /**
     * Destroys every body and joint in the world, not only the tracked ones, and empties all maps
     * and queues. The world itself stays and can take new bodies, and actions registered by
     * addAction are kept.
     */
    public final void clearAll()
    {
        this.contactBodies.clear();
        this.sensorBodies.clear();
        this.timedBodies.clear();
        this.velocityBodies.clear();
        this.pendingRemoval.clear();
        this.bodiesById.clear();
        this.bodyList.clear();
        this.jointsById.clear();
        Array<Body> bodies = new Array<Body>();
        this.world.getBodies(bodies);
        for (Body body : bodies)
            this.world.destroyBody(body);

        Array<Joint> joints = new Array<Joint>();
        this.world.getJoints(joints);
        for (Joint joint : joints)
            this.world.destroyJoint(joint);

        System.gc();
    }

    /**
     * The id must be present in bodiesById. The result is the body's world centre in pixels.
     */
    public final Vector2 getPosition(String id)
    {
        return PhysicsUtil.worldToScreen(this.worldHeight, ((Body) this.bodiesById.get(id)).getWorldCenter());
    }

    /**
     * Empties the maps, then frees the native Box2D world, which no later call can use.
     */
    public final void dispose()
    {
        if (this.world != null)
        {
            this.contactBodies.clear();
            this.sensorBodies.clear();
            this.timedBodies.clear();
            this.velocityBodies.clear();
            this.pendingRemoval.clear();
            this.bodiesById.clear();
            this.bodyList.clear();
            this.jointsById.clear();
            this.world.dispose();
        }
    }
}
