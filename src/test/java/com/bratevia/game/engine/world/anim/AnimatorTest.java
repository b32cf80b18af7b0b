/*
 * Runs the animator on the engines started by Launch.engines before each test and released after
 * it. play binds an animation id to an object id, update advances time in seconds, and process
 * rewrites the image of each snapshot whose id has a running animation. The listener receives each
 * frame's image name as that frame is entered. Snapshots of ids with no animation keep their
 * image.
 */
package com.bratevia.game.engine.world.anim;

import static org.junit.Assert.*;

import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.error.GameException;
import com.bratevia.watchdog.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Animator over the shipped animations: frame timing, looping, holding, sounds and images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatorTest
{
	private final Animator animator = new Animator();

	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		Launch.engines();
		// heard collects every name passed to the listener, in order.
		animator.setListener(heard::add);
	}

	@After
	public void tearDown()
	{
		Launch.release();
	}

	/**
	 * Runs process on a one-item list whose image starts as "plain", so a returned "plain" means
	 * the animator left it alone.
	 */
	private String image(String id)
	{
		ObjectSnapshot item = new ObjectSnapshot();
		item.id = id;
		item.image = "plain";
		ArrayList<ObjectSnapshot> items = new ArrayList<>(List.of(item));
		animator.process(items);
		return item.image;
	}

	@Test
	public void loopingAnimationAdvancesByFrameDurationAndWraps() throws Exception
	{
		animator.play("dog", "anim_dog_left_walk");
		assertEquals("anim_dog_left_walk", animator.getAnimation("dog").id);
		// At totals of 0.1, 0.2 and 0.35 s the image is frame 1, then frame 2, then frame 1 again,
		// so the loop wraps after its second frame.
		animator.update(0.1f);
		assertEquals("dog_left_walk1", image("dog"));
		animator.update(0.1f);
		assertEquals("dog_left_walk2", image("dog"));
		animator.update(0.15f);
		assertEquals("dog_left_walk1", image("dog"));
		// Each frame change reaches the listener once, even though process ran several times in
		// between.
		assertEquals(List.of("dog_left_walk1", "dog_left_walk2", "dog_left_walk1"), heard);
		assertEquals("plain", image("wolf_11>1"));
		// After stop, getAnimation gives null and process leaves the image untouched.
		animator.stop("dog");
		assertNull(animator.getAnimation("dog"));
		assertEquals("plain", image("dog"));
	}

	@Test
	public void nonLoopingAnimationHoldsItsLastFrame() throws Exception
	{
		animator.play("wolf_11>1", "anim_wolf_11_water");
		// Two seconds is well past the last frame, yet the image stays on frame 2 and the listener
		// hears no further names.
		animator.update(1f);
		animator.update(1f);
		assertEquals("wolf_11_water2", image("wolf_11>1"));
		assertEquals(List.of("wolf_11_water1", "wolf_11_water2"), heard);
	}

	@Test(expected = GameException.class)
	public void unknownAnimationThrows() throws Exception
	{
		// play rejects an animation id it cannot find by throwing GameException.
		animator.play("dog", "anim_none");
	}
}
