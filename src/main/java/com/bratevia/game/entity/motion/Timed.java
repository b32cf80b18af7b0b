/*
 * Collider subclass adding a duration and a status flag to kind.
 */
package com.bratevia.game.entity.motion;

/**
 * 时序碰撞体
 */
public abstract class Timed extends Collider {
    /**
     * 时间长度
     */
    public long duration;
    
    public boolean status;
}
