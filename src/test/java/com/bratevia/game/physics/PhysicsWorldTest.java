/*
 * Drives a PhysicsWorld built with (25, 480) on the engines from Launch.engines and level "1" from
 * ScriptsEngine, using shipped object configs and hand-made 20 by 20 boxes. Positions go in and
 * come out of snapshots in pixels, and a falling body's y decreases. Actions added with addAction
 * receive BodySnapshots in handle; the tests cover keyframe paths, contact reports, timers, sensor
 * zones, deferred and immediate removal, and impulses. Each test disposes the world before
 * releasing the engines.
 */
package com.bratevia.game.physics;

import static org.junit.Assert.*;

import com.bratevia.game.a.e.config.ScriptsEngine;
import com.bratevia.game.display.item.Keyframe;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.engine.snapshot.BodySnapshot;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.entity.motion.Hitbox;
import com.bratevia.game.entity.motion.Timed;
import com.bratevia.game.entity.motion.VectorBody;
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

/** PhysicsWorld: bodies in pixels, keyframe paths, contact, timer and sensor-zone actions, removal, impulse. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhysicsWorldTest
{
	private PhysicsWorld world;

	private final List<String> reports = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		Launch.engines();
		ScriptsEngine.getInstance().loadLevel("1");
		world = new PhysicsWorld(25, 480);
	}

	@After
	public void tearDown()
	{
		world.dispose();
		Launch.release();
	}

	/**
	 * Reads a config from the map of the level loaded in setUp and casts it.
	 */
	private static ObjectConfig shipped(String id) throws Exception
	{
		return (ObjectConfig) ScriptsEngine.getInstance().getObjectMap().get(id);
	}

	/**
	 * The type equals the id, so contact reports show the box id twice.
	 */
	private static ObjectConfig box(String id, String bodyType)
	{
		ObjectConfig c = new ObjectConfig();
		c.id = id;
		c.type = id;
		c.shape = "polygon";
		c.width = 20;
		c.height = 20;
		c.body.bodyType = bodyType;
		c.body.density = 1;
		return c;
	}

	/**
	 * The placement name becomes the body id that the asserts look up.
	 */
	private String place(ObjectConfig c, String name, float x, float y, BodyParams path) throws Exception
	{
		PlacementDef p = new PlacementDef();
		p.name = name;
		p.x = x;
		p.y = y;
		return world.createPlacedBody(c, p, path);
	}

	/**
	 * Linear search of the snapshots; null when no snapshot has the id.
	 */
	private ObjectSnapshot item(String id)
	{
		for (Object o : world.getItems())
		{
			if (((ObjectSnapshot) o).id.equals(id))
			{
				return (ObjectSnapshot) o;
			}
		}
		return null;
	}

	/**
	 * A kind-1 Hitbox that records "id:type:partner" for each snapshot it gets; returning the add
	 * result always gives true.
	 */
	private final Hitbox contacts = new Hitbox()
	{
		{
			kind = 1;
		}

		@Override
		public boolean handle(BodySnapshot s)
		{
			return reports.add(s.id + ":" + s.type + ":" + s.partner);
		}
	};

	@Test
	public void bodiesComeOutInPixelsWithYUpAndFall() throws Exception
	{
		place(shipped("ground"), "ground", 360, 0, null);
		assertEquals("wolf_11", world.createBody(shipped("wolf_11"), 100, 300, 0, 0, 0));
		ObjectSnapshot wolf = item("wolf_11");
		assertEquals(100, wolf.x, 0.01);
		assertEquals(300, wolf.y, 0.01);
		assertEquals("wolf_11_fall1", wolf.image);
		assertEquals(59, wolf.width, 0);
		assertEquals(0, item("ground").y, 0.01);
		world.step();
		// One step under gravity lowers the wolf below its start of 300.
		assertTrue(item("wolf_11").y < 300);
		// a wet wolf alone takes the water image; the other of its kind keeps its own
		place(shipped("wolf_11"), "wolf_11>2", 300, 300, null);
		PhysicsWorld.setLabel(world.getBody("wolf_11"), "wolf_11_water0");
		assertEquals("wolf_11_water0", item("wolf_11").image);
		assertEquals("wolf_11_fall1", item("wolf_11>2").image);

		ObjectConfig odd = box("odd", "static");
		odd.shape = "star";
		// An unknown shape gives null and creates no body, so only the ground and the two wolves
		// remain.
		assertNull(world.createBody(odd, 0, 0, 0, 0, 0));
		assertNull(world.getBody("odd"));
		assertEquals(3, world.getItems().size());
	}

	@Test
	public void keyframePathAdvancesPerStepAndStopsAfterItsPasses() throws Exception
	{
		BodyParams once = new BodyParams();
		once.passes = 1;
		BodyParams loop = new BodyParams();
		for (float vx : new float[] { 1, -1 })
		{
			Keyframe k = new Keyframe();
			k.vx = vx;
			// A keyframe of 0.01 s is shorter than one step, so each step moves on to the next
			// keyframe.
			k.duration = 0.01f;
			once.keyframes.add(k);
			loop.keyframes.add(k);
		}
		// each keyframe of this path lasts 0.1 s, three steps of 0.04 s
		BodyParams slow = new BodyParams();
		for (Object k : loop.keyframes)
		{
			Keyframe copy = new Keyframe();
			copy.vx = ((Keyframe) k).vx;
			copy.duration = 0.1f;
			slow.keyframes.add(copy);
		}
		place(box("a", "kinematic"), "a", 100, 100, once);
		place(box("b", "kinematic"), "b", 300, 100, loop);
		place(box("c", "kinematic"), "c", 500, 100, slow);
		float[] seen = new float[5];
		float[] slowSeen = new float[5];
		// Each step's velocity is read straight after it: a with one pass reads -1, 1, then 0 once
		// its pass is over, and c holds 1 for two steps because 0.1 s outlasts two steps of 0.04 s
		// but not three.
		for (int i = 0; i < 5; i++)
		{
			world.step();
			seen[i] = world.getBody("a").getLinearVelocity().x;
			slowSeen[i] = world.getBody("c").getLinearVelocity().x;
		}
		assertArrayEquals(new float[] { -1, 1, 0, 0, 0 }, seen, 0);
		assertArrayEquals(new float[] { 1, 1, -1, -1, -1 }, slowSeen, 0);
		// b has no pass limit set, so after five steps it is still alternating and reads -1.
		assertEquals(-1, world.getBody("b").getLinearVelocity().x, 0);
	}

	@Test
	public void contactIsReportedOncePerTrackedBodyWithTheOtherAsPartner() throws Exception
	{
		place(shipped("ground"), "ground", 360, 0, null);
		place(shipped("wolf_11"), "wolf_11>1", 100, 60, null);
		world.addAction(contacts);
		for (int i = 0; i < 100; i++)
		{
			world.step();
		}
		// Over 100 steps each side of the ground-wolf contact is reported exactly once, each
		// naming the other as partner.
		assertEquals(2, reports.size());
		assertTrue(reports.contains("wolf_11>1:wolf:ground"));
		assertTrue(reports.contains("ground:ground:wolf_11>1"));
	}

	@Test
	public void untrackedBodyStaysContactedAndPairsNoMore() throws Exception
	{
		place(shipped("ground"), "ground", 360, 0, null);
		// The dynamic crate lies between the ground and the wolf that falls onto it.
		place(box("crate", "dynamic"), "crate", 100, 30, null);
		place(shipped("wolf_11"), "wolf_11>1", 100, 120, null);
		world.addAction(contacts);
		for (int i = 0; i < 100; i++)
		{
			world.step();
		}
		// After 100 steps the only report is the ground's contact with the crate; the wolf landing
		// on the crate produces none.
		assertEquals(List.of("ground:ground:crate"), reports);
	}

	@Test
	public void timerCountsAgeInMsAndWithStatusOnlySleepingBodies() throws Exception
	{
		ObjectConfig rock = box("rock", "dynamic");
		ObjectConfig ball = box("ball", "dynamic");
		rock.body.timedTracked = true;
		ball.body.timedTracked = true;
		place(rock, "rock", 100, 100, null);
		place(ball, "ball", 300, 300, null);
		// Only rock is asleep when the timer first runs.
		world.getBody("rock").setAwake(false);
		Timed timer = new Timed()
		{
			{
				// With status true the timer reports sleeping bodies only, which is why the first
				// step yields just rock.
				kind = 3;
				status = true;
			}

			@Override
			public boolean handle(BodySnapshot s)
			{
				reports.add(s.id);
				return true;
			}
		};
		world.addAction(timer);
		world.step();
		assertEquals(List.of("rock"), reports);
		reports.clear();
		// With status false every timed body is reported, giving two.
		timer.status = false;
		world.step();
		assertEquals(2, reports.size());
		reports.clear();
		// A duration of 60000 ms is far beyond the bodies' age, so no body qualifies.
		timer.duration = 60000;
		world.step();
		assertTrue(reports.isEmpty());
	}

	@Test
	public void sensorZoneReportsBodiesOutsideOnEveryStep() throws Exception
	{
		ObjectConfig in = box("in", "static");
		ObjectConfig out = box("out", "static");
		in.body.sensorTracked = true;
		out.body.sensorTracked = true;
		place(in, "in", 360, 240, null);
		place(out, "out", 360, 470, null);
		VectorBody zone = new VectorBody()
		{
			@Override
			public boolean handle(BodySnapshot s)
			{
				reports.add(s.id);
				return true;
			}
		};
		// Position and velocity of the zone give its bounds; with them the body at y 240 is never
		// reported and the body at y 470 is reported.
		zone.position.set(0, 100);
		zone.velocity.set(720, 400);
		world.addAction(zone);
		world.step();
		world.step();
		// The outside body is reported again on each step, so two steps give two reports.
		assertEquals(List.of("out", "out"), reports);
	}

	@Test
	public void removalWaitsForTheNextStep() throws Exception
	{
		place(shipped("bone"), "bone", 100, 300, null);
		// removeBodyById only marks the body; the body and its snapshot remain until the next
		// step.
		world.removeBodyById("bone");
		assertNotNull(world.getBody("bone"));
		assertNotNull(item("bone"));
		world.step();
		assertNull(world.getBody("bone"));
		assertNull(item("bone"));
		// removeBody destroys at once, and the id is gone with the body
		place(shipped("water"), "water", 200, 300, null);
		// removeBody destroys the body immediately.
		world.removeBody(world.getBody("water"));
		assertNull(world.getBody("water"));
		world.step();
		assertNull(item("water"));
	}

	@Test
	public void impulsePushesUp() throws Exception
	{
		place(shipped("bone"), "bone", 100, 300, null);
		// An upward impulse of 50 lifts the bone above its start within one step, against gravity.
		world.applyImpulse("bone", 50);
		world.step();
		assertTrue(item("bone").y > 300);
	}
}
