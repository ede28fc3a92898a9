/*
 * Generates chunks without storage and checks the terrain layers, caves, repeatability and the
 * noise range. index and groundOf are shared with the other core tests.
 */
package com.zalnoro.core;

import static org.junit.Assert.*;

import com.zalnoro.util.SimplexNoise;
import com.zalnoro.util.Vector3;

import org.junit.Test;

public class ChunkTest {
	/**
	 * Block index with x fastest, then y over 128 layers, then z. For example (1, 2, 3) gives 1 +
	 * 32 + 6144 = 6177. Block types are read at index * 2 in data, faces at index in visibleFaces.
	 */
	static int index(int x, int y, int z) {
		return x + y * 16 + z * 16 * 128;
	}

	/** The highest block of a freshly generated column of chunk (0, 0). */
	static int groundOf(int x, int z) {
		Chunk c = new Chunk(new Vector3(0, 0, 0), null);
		c.generateWorld(null, false);
		// Starts at y 127, the top layer, and steps down while the type byte is 0, meaning empty.
		int y = 127;
		while (c.data[index(x, y, z) * 2] == 0) y--;
		return y;
	}

	@Test
	public void terrainHasStoneBottomGrassSurfaceSandAndStoneBelowAndCaves() {
		Chunk c = new Chunk(new Vector3(0, 0, 0), null);
		assertTrue(c.generateWorld(null, false));
		int[] count = new int[4];
		int grassTops = 0, caves = 0;
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				assertEquals(1, c.data[index(x, 0, z) * 2]);
				int top = -1;
				// Walks each column from the top. top records the first non-empty block, and every
				// empty block found below it counts as a cave.
				for (int y = 127; y >= 0; y--) {
					byte t = c.data[index(x, y, z) * 2];
					count[t]++;
					// Type 3 may only be a column's first non-empty block, while top is still -1.
					if (t == 3) assertEquals("grass only on the surface", -1, top);
					if (t != 0 && top < 0) {
						top = y;
						if (t == 3) grassTops++;
					} else if (t == 0 && top >= 0) {
						caves++;
					}
				}
			}
		}
		// More than half of the 256 columns must have grass on top.
		assertTrue(grassTops > 128);
		assertTrue(count[1] > 0 && count[2] > 0 && caves > 0);
	}

	@Test
	public void terrainIsTheSameEveryTimeAndOnlyForcedGenerationRedoesIt() {
		Chunk a = new Chunk(new Vector3(-3, 0, 2), null), b = new Chunk(new Vector3(-3, 0, 2), null);
		a.generateWorld(null, false);
		b.generateWorld(null, false);
		assertArrayEquals(a.data, b.data);

		byte[] data = a.data;
		assertFalse(a.generateWorld(null, false));
		assertSame(data, a.data);
		// The unforced run above returns false and keeps the same array; a forced run generates
		// again and replaces it.
		assertTrue(a.generateWorld(null, true));
		assertNotSame(data, a.data);

		double min = 0, max = 0;
		// Samples 2000 points along a line, requiring the noise to stay within -1..1 yet pass 0.3
		// in both directions.
		for (int i = 0; i < 2000; i++) {
			double n = SimplexNoise.noise(i * 0.37, i * 0.11 - 5, i * 0.23);
			min = Math.min(min, n);
			max = Math.max(max, n);
		}
		assertTrue(min >= -1 && min < -0.3 && max <= 1 && max > 0.3);
	}
}
