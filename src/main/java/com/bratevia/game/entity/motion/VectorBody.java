/*
 * Collider subclass holding its own zeroed position and velocity vectors, with kind set to 2.
 */
package com.bratevia.game.entity.motion;

import com.badlogic.gdx.math.Vector2;

/**
 * 向量碰撞体 
 */
public abstract class VectorBody extends Collider {
    /**
     * 位置向量
     */
	public Vector2 position = new Vector2();
	/**
	 * 速度向量
	 */
	public Vector2 velocity = new Vector2();
	
	public VectorBody() {
		// 向量碰撞体的类型标识
		this.kind = 2;
	}
}
