package com.bratevia.game.entity.motion;

/**
 * Adds nothing to Collider; subclasses must still set kind and implement isIntersectsWith.
 */
public abstract class Hitbox extends Collider{
}
