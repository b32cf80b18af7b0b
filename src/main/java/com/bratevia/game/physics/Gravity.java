/*
 * Gravity vector for the Box2D world: 10 units per second squared along positive y.
 */
package com.bratevia.game.physics;

import com.badlogic.gdx.math.Vector2;

public final class Gravity
{
    public static final Vector2 GRAVITY = new Vector2(0.0f, 10f);
}
