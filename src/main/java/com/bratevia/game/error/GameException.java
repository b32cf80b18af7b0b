/*
 * Engine exception whose message is also kept in a public field.
 */
package com.bratevia.game.error;

/**
 * 游戏引擎异常
 *
 */
public final class GameException extends Exception
{
	public String tag = "GameException";

	public String message = null;

	public GameException(String message)
	{
		super(message);
		this.message = message;
	}
}
