/*
 * Round-trips chunks through ChunkStorage in a temporary folder. A written chunk's block and face
 * bytes come back on forced generation. An ungenerated chunk writes no file, and a too-short file
 * reads as null. A write into a path that runs through a plain file does not throw.
 */
package com.zalnoro.core;

import static org.junit.Assert.*;

import com.zalnoro.util.Vector3;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChunkStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenChunkIsReadBackWithItsFacesInsteadOfGenerated() {
		String path = tmp.getRoot() + "/world/";
		ChunkStorage storage = new ChunkStorage(path);
		Chunk c = new Chunk(new Vector3(27, 0, -1), null);
		c.generateWorld(null, false);
		c.data[200] = 7;
		c.visibleFaces[100] = 9;
		storage.write(c);
		// These are the names expected for chunk (27, 0, -1): block data in c_bb_-b and visible
		// faces under the same name with _faces.
		assertTrue(new File(path + "c_bb_-b").exists());
		assertTrue(new File(path + "c_bb_-b_faces").exists());

		Chunk back = new Chunk(new Vector3(27, 0, -1), null);
		// Forced generation with a storage loads the saved files. The arbitrary face byte 9
		// survives, so the saved faces are used rather than computed again.
		back.generateWorld(storage, true);
		assertArrayEquals(c.data, back.data);
		assertArrayEquals(c.visibleFaces, back.visibleFaces);
		assertTrue(back.optimized);
	}

	@Test
	public void ungeneratedChunkWritesNothingAndShortFileIsIgnored() throws Exception {
		String path = tmp.getRoot() + "/world/";
		ChunkStorage storage = new ChunkStorage(path);
		Chunk c = new Chunk(new Vector3(0, 0, 0), null);
		storage.write(c);
		assertFalse(new File(path + "c__").exists());

		new File(path).mkdirs();
		// Ten bytes cannot hold a chunk's data, so read gives null.
		Files.write(new File(path + "c__").toPath(), new byte[10]);
		assertNull(storage.read(c));
	}

	@Test
	public void writeErrorIsPrintedNotThrown() throws Exception {
		File blocker = tmp.newFile("blocker");
		Chunk c = new Chunk(new Vector3(0, 0, 0), null);
		c.generateWorld(null, false);
		// The storage path lies under a regular file, so no directory can be made there. The test
		// only needs write to return without an exception and to leave the blocker a file.
		new ChunkStorage(blocker.getPath() + "/").write(c);
		assertTrue(blocker.isFile());
	}
}
