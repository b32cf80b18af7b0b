package com.bratevia.game.entity.motion;

import com.bratevia.game.engine.snapshot.BodySnapshot;

/**
 * 碰撞组件 
 */
public abstract class Collider {
    /**
     * 碰撞动力学属性
     */
    public int kind;
    
    /**
     * 检测 碰撞
     * @param snapshot 碰撞快照
     * @return 是否发生碰撞
     */
    public abstract boolean handle(BodySnapshot snapshot);
}
