package com.bratevia.game.engine.world.anim;

import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.display.item.DisplayItem;
import com.bratevia.game.engine.render.DrawListener;
import com.bratevia.game.engine.service.script.config.AnimationConfig;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.error.GameException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Plays the animations of ScriptsEngine on items by id. update advances the frames by their
 * duration in seconds; a looping animation starts over, any other holds its last frame. As a
 * DrawEngine listener it sets the image of each item whose id has an animation running.
 */
public final class Animator implements DrawListener
{
	private HashMap running = new HashMap();

	private SoundListener listener = null;

	private static final class Playing
	{
		AnimationConfig config;
		int frame;
		float time;
	}

	public final void reset()
	{
		this.running.clear();
	}

	public final void setListener(SoundListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Starts the animation from its first frame, replacing any running on the id.
	 */
	public final void play(String id, String animationId) throws GameException
	{
		AnimationConfig config = (AnimationConfig) ScriptsEngine.getInstance().getAnimationMap().get(animationId);
		if (config == null || config.frames.size() == 0)
		{
			throw new GameException("Animation not defined: " + animationId);
		}
		Playing playing = new Playing();
		playing.config = config;
		this.running.put(id, playing);
		frameStarted(playing);
	}

	public final void stop(String id)
	{
		this.running.remove(id);
	}

	public final AnimationConfig getAnimation(String id)
	{
		Playing playing = (Playing) this.running.get(id);
		return playing != null ? playing.config : null;
	}

	public final void update(float time)
	{
		for (Iterator it = this.running.values().iterator(); it.hasNext();)
		{
			Playing playing = (Playing) it.next();
			playing.time += time;
			DisplayItem frame = (DisplayItem) playing.config.frames.get(playing.frame);
			while (frame.duration > 0 && playing.time >= frame.duration)
			{
				if (playing.frame == playing.config.frames.size() - 1 && !playing.config.loop)
				{
					break;
				}
				playing.time -= frame.duration;
				playing.frame = (playing.frame + 1) % playing.config.frames.size();
				frame = (DisplayItem) playing.config.frames.get(playing.frame);
				frameStarted(playing);
			}
		}
	}

	@Override
	public final void process(ArrayList items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			ObjectSnapshot item = (ObjectSnapshot) items.get(i);
			Playing playing = (Playing) this.running.get(item.id);
			if (playing != null)
			{
				item.image = ((DisplayItem) playing.config.frames.get(playing.frame)).resourceId;
			}
		}
	}

	private void frameStarted(Playing playing)
	{
		if (this.listener != null)
		{
			this.listener.onSound(((DisplayItem) playing.config.frames.get(playing.frame)).resourceId);
		}
	}
}
