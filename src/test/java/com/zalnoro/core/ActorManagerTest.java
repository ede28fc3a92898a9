/*
 * Checks that ActorManager.get returns, for each type 0 to 7, an actor of that same type. Type 0
 * is no solid cube, while types 5 and 6 are solid cubes and only 6 is transparent.
 */
package com.zalnoro.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ActorManagerTest {
	@Test
	public void everyBlockTypeIsRegisteredAndWoodAndWaterAreSolidCubes() {
		for (byte t = 0; t <= 7; t++)
			assertEquals(t, ActorManager.get(t).getType());
		assertFalse(ActorManager.get((byte) 0).isSolidCube());
		assertTrue(ActorManager.get((byte) 5).isSolidCube());
		assertFalse(ActorManager.get((byte) 5).isTransparent());
		assertTrue(ActorManager.get((byte) 6).isSolidCube());
		assertTrue(ActorManager.get((byte) 6).isTransparent());
	}
}
