/*
 * Checks the world of objects that have no physics. createObject and createPlaced return the new
 * id for polygon and circle shapes, and null for "star", storing nothing. getObject finds by id,
 * getObjectsByType filters by type, and toSnapshot reports position, size, rotation and the config
 * label as image. A placed object takes its id, position and angle from the placement and its
 * velocity from the path's keyframe, and one step moves it by velocity times 0.02.
 */
package com.bratevia.game.nonphysics;

import static org.junit.Assert.*;

import com.bratevia.game.display.item.Keyframe;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.engine.snapshot.ObjectSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** NonPhysicsWorld and SceneObject: creation by shape, lookup by type, snapshots and stepping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NonPhysicsWorldTest
{
	private final NonPhysicsWorld world = new NonPhysicsWorld();

	/**
	 * Every config is 40 by 20 with scale 0.5 and an image label of the id plus "_img".
	 */
	private static ObjectConfig config(String id, String type, String shape)
	{
		ObjectConfig c = new ObjectConfig();
		c.id = id;
		c.type = type;
		c.shape = shape;
		c.label = id + "_img";
		c.width = 40;
		c.height = 20;
		c.scale = 0.5f;
		return c;
	}

	@Test
	public void shapesGiveSnapshotsAndUnknownShapeStoresNothing() throws Exception
	{
		assertEquals("box", world.createObject(config("box", "crate", "polygon"), 100, 50));
		assertEquals("ball", world.createObject(config("ball", "crate", "circle"), 10, 5));
		// The shape "star" gives null from both creation calls.
		assertNull(world.createObject(config("odd", "crate", "star"), 0, 0));
		PlacementDef p = new PlacementDef();
		p.name = "placed";
		assertNull(world.createPlaced(config("odd", "crate", "star"), p, null));
		// Two items prove that neither "star" call stored an object.
		assertEquals(2, world.getItems().size());
		ObjectSnapshot box = world.getObject("box").toSnapshot();
		assertArrayEquals(new float[] { 100, 50, 40, 20, 0.5f }, new float[] { box.x, box.y, box.width, box.height, box.rotation }, 0);
		assertEquals("box_img", box.image);
		ObjectSnapshot ball = world.getObject("ball").toSnapshot();
		// A circle's snapshot is square on the config width: 40 by 40 from a 40 by 20 config.
		assertArrayEquals(new float[] { 40, 40 }, new float[] { ball.width, ball.height }, 0);
	}

	@Test
	public void objectsAreFoundByType() throws Exception
	{
		world.createObject(config("w1", "wolfwalk", "polygon"), 0, 0);
		world.createObject(config("w2", "wolfwalk", "circle"), 0, 0);
		world.createObject(config("b", "item_bone", "polygon"), 0, 0);
		// Type matching ignores shape: one polygon and one circle of the same type both count.
		assertEquals(2, world.getObjectsByType("wolfwalk").size());
		// The list is raw, so its element is cast to SceneObject before reading the id.
		assertEquals("b", ((SceneObject) world.getObjectsByType("item_bone").get(0)).getId());
	}

	@Test
	public void placedObjectTakesPlacementAndItsAngleAndStepsByVelocityTimesTwoHundredths()
	{
		BodyParams path = new BodyParams();
		Keyframe k = new Keyframe();
		k.vx = 50;
		k.vy = -100;
		path.keyframes.add(k);
		PlacementDef p = new PlacementDef();
		p.name = "cloud";
		p.x = 200;
		p.y = 300;
		p.angle = 90;
		world.createPlaced(config("c", "sky", "polygon"), p, path);
		// The object is found under the placement name, not the config id "c".
		SceneObject cloud = world.getObject("cloud");
		// The placement angle of 90 degrees comes out as pi/2 radians.
		assertEquals(Math.PI / 2, cloud.toSnapshot().rotation, 1e-6);
		// vx 50 times 0.02 adds 1 to x (200 to 201); vy -100 times 0.02 takes 2 from y (300 to
		// 298).
		cloud.step();
		assertEquals(201, cloud.getPosition().x, 1e-4);
		assertEquals(298, cloud.getPosition().y, 1e-4);
	}
}
