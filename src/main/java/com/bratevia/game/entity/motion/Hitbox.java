package com.bratevia.game.entity.motion;

/**
 * Adds nothing to Collider; subclasses must still set kind and implement handle.
 */
public abstract class Hitbox extends Collider{
}
