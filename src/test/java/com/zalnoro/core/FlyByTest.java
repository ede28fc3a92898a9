/*
 * Checks that FlyBy.logAction stores a copy of the position rather than the live object. write and
 * then read on a new FlyBy must restore each action's coordinates, angles, view vector and
 * construct and destruct flags.
 */
package com.zalnoro.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class FlyByTest {
	@Test
	public void loggedActionsAreCopiesThatSurviveWriteAndRead() {
		FlyBy flyby = new FlyBy();
		ActorPosition pos = new ActorPosition(1.5f, 70f, -2f);
		pos.rotate(30, -20);
		flyby.logAction(5, true, false, pos);
		// Moving pos after the first log must leave the first action at (1.5, 70, -2).
		pos.move(10, 0, 0);
		flyby.logAction(6, false, true, pos);
		// fly.txt in the working directory, target/ under Maven
		flyby.write();

		// A new FlyBy reads the file written above, so nothing is shared in memory.
		FlyBy back = new FlyBy();
		back.read();
		assertEquals(2, back.actions.size());
		Action first = back.actions.get(0), second = back.actions.get(1);
		assertEquals(1.5f, first.position.x, 0);
		assertEquals(70f, first.position.y, 0);
		assertEquals(-2f, first.position.z, 0);
		assertEquals(30f, first.position.rx, 0);
		assertEquals(-20f, first.position.ry, 0);
		assertEquals(pos.vx, first.position.vx, 0);
		assertEquals(pos.vy, first.position.vy, 0);
		assertEquals(pos.vz, first.position.vz, 0);
		assertTrue(first.construct && !first.destruct);
		assertEquals(pos.x, second.position.x, 0);
		assertEquals(pos.z, second.position.z, 0);
		assertTrue(!second.construct && second.destruct);
	}
}
