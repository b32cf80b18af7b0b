/*
 * Keeps scene objects without a physics engine, keyed by id in objects, and hands them to
 * rendering as snapshots. createObject and createPlaced build a SceneObject from an ObjectConfig,
 * give it an ObjectInfo binding that holds the config, and store it. createPlaced also puts
 * scripted objects into animated and starts them at their first keyframe's velocity. removeObject,
 * clear and clearAll drop entries from both maps together. This class never calls
 * SceneObject.step, so nothing here moves the objects.
 */
package com.bratevia.game.nonphysics;

import android.util.Log;

import com.bratevia.game.render.source.DrawableSource;
import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.display.item.Keyframe;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.error.GameException;

import java.util.ArrayList;
import java.util.HashMap;

public final class NonPhysicsWorld implements DrawableSource
{
    private ArrayList reserved = null;
    private ArrayList snapshots = null;
    private ArrayList spare = null;
    private ArrayList scratch = null;
    private ArrayList matches = null;
    private HashMap objects = null;
    private HashMap animated = null;
    private boolean ready = false;

    public NonPhysicsWorld()
    {
        this.objects = new HashMap();
        this.animated = new HashMap();
        this.snapshots = new ArrayList();
        this.reserved = new ArrayList();
        this.spare = new ArrayList();
        this.scratch = new ArrayList();
        this.matches = new ArrayList();
    }

    @Override
    public final ArrayList getItems()
    {
        // The same list is cleared and refilled on each call, so a list a caller kept from an
        // earlier call changes under it.
        this.snapshots.clear();
        for (Object obj : this.objects.values())
        {
            SceneObject body = (SceneObject) obj;
            this.snapshots.add(body.toSnapshot());
        }
        return this.snapshots;
    }

    public final String createObject(ObjectConfig config, float x, float y) throws GameException
    {
        // An unknown shape returns null before anything is stored. A circle takes config.width as
        // its radius. A second object with an existing id replaces the first in objects.
        SceneObject obj = new SceneObject(config.id);
        if (config.shape.equals("polygon"))
        {
            obj.setBox(x, y, config.width, config.height, config.label);
            Log.d("NonPhysicsEngine.CreateObject", "create polygon at " + obj.getPosition().x + "," + obj.getPosition().y);
        }
        else if (config.shape.equals("circle"))
        {
            obj.setCircle(x, y, config.width, config.label);
            Log.d("NonPhysicsEngine.CreateObject", "create circle at " + obj.getPosition().x + "," + obj.getPosition().y);
        }
        else
        {
            return null;
        }
        obj.setAngle(0.0f);
        obj.setAngle(config.scale);
        obj.setVelocity(0.0f, 0.0f);
        // getObjectsByType reads def.type through this binding, so every stored object needs one.
        ObjectInfo info = new ObjectInfo();
        info.def = config;
        obj.setBinding(info);
        this.objects.put(obj.getId(), obj);
        return obj.getId();
    }

    public final String createPlaced(ObjectConfig config, PlacementDef placement, BodyParams script)
    {
        // The object's id comes from placement.name, not from config.id.
        SceneObject obj = new SceneObject(placement.name);
        if (config.shape.equals("polygon"))
        {
            obj.setBox(placement.x, placement.y, config.width, config.height, config.label);
            Log.d("NonPhysicsEngine.CreateObject", "create polygon at " + obj.getPosition().x + "," + obj.getPosition().y);
        }
        else if (config.shape.equals("circle"))
        {
            obj.setCircle(placement.x, placement.y, config.width, config.label);
            Log.d("NonPhysicsEngine.CreateObject", "create circle at " + obj.getPosition().x + "," + obj.getPosition().y);
        }
        else
        {
            return null;
        }
        // The placement's angle, in degrees as PhysicsWorld reads it, replaces the config's.
        obj.setAngle(config.scale);
        obj.setAngle((float) Math.toRadians(placement.angle));
        ObjectInfo info = new ObjectInfo();
        info.def = config;
        // Only scripted objects go into animated. The first velocity is read from index 0 of
        // script.keyframes, so that list must not be empty.
        if (script != null)
        {
            info.state.params = script;
            obj.setVelocity(((Keyframe) script.keyframes.get(info.state.keyframe)).vx, ((Keyframe) script.keyframes.get(info.state.keyframe)).vy);
            this.animated.put(obj.getId(), obj);
        }
        obj.setBinding(info);
        this.objects.put(obj.getId(), obj);
        return obj.getId();
    }

    public final void removeObject(String id)
    {
        // An unknown id does nothing. A known one leaves both maps, so it is no longer drawn or
        // kept as animated.
        if (this.objects.get(id) != null)
        {
            this.objects.remove(id);
            this.animated.remove(id);
        }
    }

    public final SceneObject getObject(String id)
    {
        // Returns null for an unknown id.
        if (this.objects.get(id) != null)
        {
            return (SceneObject) this.objects.get(id);
        }
        return null;
    }

    public final void clear()
    {
        this.objects.clear();
        this.animated.clear();
    }

    public final ArrayList getObjectsByType(String type)
    {
        // Like getItems, this reuses one list, so the next call clears the result. An empty list
        // means no object has that type.
        this.matches.clear();
        for (Object obj : this.objects.values())
        {
            SceneObject body = (SceneObject) obj;
            if (body.getBinding().def.type.equals(type))
            {
                this.matches.add(body);
            }
        }
        return this.matches;
    }

    /**
     * Has the same effect as clear.
     */
    public final void clearAll()
    {
        this.objects.clear();
        this.animated.clear();
    }
}
