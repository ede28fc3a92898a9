/*
 * Drives a real game session inside the test JVM. It opens the display through Zalnoro's private
 * initialize and reshape, puts a new Environment into Zalnoro's static world field, and advances
 * by calling render and Display.update. All tests share the static env, world and pos, so
 * standAtStart restores the player, keys and fog and waits for every chunk before each test. stop
 * tears down the display and OpenAL once at the end. Assertions read OpenGL pixels, buffer ids and
 * chunk arrays, reaching private fields by reflection.
 */
package com.zalnoro.core;

import static com.zalnoro.core.ChunkTest.groundOf;
import static com.zalnoro.core.ChunkTest.index;
import static org.junit.Assert.*;

import com.zalnoro.util.Model;
import com.zalnoro.util.Vector3;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.opengl.ARBBufferObject;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.SoundStore;

/**
 * Runs the game's own start (Zalnoro.initialize, an Environment, Zalnoro.reshape and render)
 * in the test's working directory, and calls what the keys call.
 */
public class EnvironmentTest {
	private static Environment env;
	private static ChunkWorld world;
	private static ActorPosition pos;
	private static int ground;
	private static float startY;

	/**
	 * Reads a possibly private field by reflection; o is null for a static field.
	 */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Calls a private static no-argument method of Zalnoro such as initialize, reshape or render.
	 */
	static void zalnoro(String method) throws Exception {
		Method m = Zalnoro.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(null);
	}

	static void frame() throws Exception {
		zalnoro("render");
		Display.update();
	}

	/** Renders until every chunk of the grid is generated and its faces computed. */
	static void settle() throws Exception {
		// Stops when the queue is empty and every grid slot holds an optimized chunk, or after
		// 2000 frames. One more frame then renders with the last chunk ready.
		for (int i = 0; i < 2000 && !(world.chunkQueue.isEmpty() && Stream.of(world.chunks).allMatch(c -> c != null && c.optimized)); i++)
			frame();
		frame();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Deletes a world/ left by an earlier run, deepest paths first so each directory is empty
		// when deleted. A missing directory makes Files.walk throw, and that is ignored.
		try (Stream<Path> old = Files.walk(new File("world").toPath())) {
			old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (java.io.IOException missing) {
		}
		ZalnoroTest.withRes(new File("."));
		zalnoro("initialize");
		env = new Environment();
		Field w = Zalnoro.class.getDeclaredField("world");
		w.setAccessible(true);
		// The new Environment is set into Zalnoro's static world field so that the frames rendered
		// below act on env.
		w.set(null, env);
		zalnoro("reshape");
		world = (ChunkWorld) field(Environment.class, env, "world");
		pos = env.getPlayer().getPosition();
		// Column (0, 0) is generated on a separate chunk. Terrain is deterministic, so this height
		// matches the world's.
		ground = groundOf(0, 0);
		// Renders for at most 500 frames while y is still 68. The first test then expects the
		// settled height ground + 3.
		for (int i = 0; i < 500 && pos.y == 68f; i++)
			frame();
		startY = pos.y;
		settle();
	}

	@AfterClass
	public static void stop() throws Exception {
		env.dispose();
		// Leaving fullscreen releases the keyboard, which the later game tests press keys on.
		Display.setFullscreen(false);
		Display.destroy();
		AL.destroy();
	}

	@Before
	public void standAtStart() throws Exception {
		settle();
		// Clears the three key inputs that keysMovePlayerAlongViewAndUp sets, so no movement
		// carries into the next test.
		env.handleKey(0, 0, 0);
		Zalnoro.fog = true;
		pos.set(0, ground + 3, 0);
		// The angles are set directly. rotate with zero deltas is then called so the view
		// direction follows them without a turn of its own.
		pos.rx = 180;
		pos.ry = 0;
		pos.rotate(0, 0);
		frame();
	}

	@Test
	public void startPutsPlayerAboveCentreGroundShowsTerrainAndStreamsMusic() throws Exception {
		assertEquals(ground + 3, startY, 0);
		zalnoro("render");
		ByteBuffer pixel = BufferUtils.createByteBuffer(4);
		// Pixel (512, 20) is near the bottom centre of the 1024x768 frame, below the horizon.
		GL11.glReadPixels(512, 20, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
		// Terrain is grey under the white placeholder atlas; the sky is blue.
		assertTrue(Math.abs((pixel.get(2) & 0xff) - (pixel.get(0) & 0xff)) < 30);
		GL11.glReadPixels(512, 760, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
		// Near the top centre, blue must exceed red by more than 60.
		assertTrue((pixel.get(2) & 0xff) - (pixel.get(0) & 0xff) > 60);

		Audio music = (Audio) field(Zalnoro.class, null, "music");
		music.playAsMusic(1f, 1f, false);
		// poll(0) lets SoundStore service the stream before isPlaying is checked.
		SoundStore.get().poll(0);
		assertTrue(music.isPlaying());
	}

	@Test
	public void keysMovePlayerAlongViewAndUp() {
		// Facing +z (rx 180): forward is +z, A/D move along x, Space up; 6 units a second.
		env.handleKey(1, 1, 1);
		// Half a second: x goes 0 to -3, y goes ground + 3 to ground + 6, and z goes 0 to 3.
		env.updatePlayer(0.5f);
		assertEquals(-3, pos.x, 1e-4);
		assertEquals(ground + 6, pos.y, 1e-4);
		assertEquals(3, pos.z, 1e-4);
	}

	@Test
	public void mouseTurnsViewWrapsYawAndClampsPitch() {
		// A mouse dx of -720 turns yaw by +90 degrees, from 180 to 270, where the view's x
		// component is 1.
		env.handleMouse(-720, 0);
		assertEquals(270, pos.rx, 1e-3);
		assertEquals(1, pos.vx, 1e-4);
		// -2240 adds 280 degrees, so 270 + 280 = 550 wraps to 190. A dy of 8000 would overshoot,
		// so pitch clamps at 90.
		env.handleMouse(-2240, 8000);
		assertEquals(190, pos.rx, 1e-3);
		assertEquals(90, pos.ry, 0);
	}

	@Test
	public void clicksRemoveAndPlaceTheHoveredBlockAndRecomputeFaces() throws Exception {
		int g = groundOf(8, 8);
		Vector3 top = new Vector3(8, g, 8);
		pos.set(8.5f, g + 3, 8.5f);
		pos.rx = 0;
		// Standing 3 above (8, g, 8) and looking straight down makes that block the one the next
		// frame picks.
		pos.ry = -90;
		frame();
		// Button 0 removes the hovered block. The block beneath gains a visible top face, and the
		// chunk has no buffers until the next frame rebuilds them.
		env.handleMouseClick(0);
		assertEquals(0, world.getBlockType(top, (byte) -1, null));
		Chunk chunk = world.chunkForPosition(top, null);
		assertTrue((chunk.visibleFaces[index(8, g - 1, 8)] & Chunk.YMAX) != 0);
		assertFalse(chunk.isBuffered());
		frame();
		assertTrue(chunk.isBuffered());

		// Type 7 is the glass named below. Button 1 places it where the removed block was.
		env.setCurrentBlockType(7);
		env.handleMouseClick(1);
		assertEquals(7, world.getBlockType(top, (byte) -1, null));
		// Glass on top is transparent, so the opaque block below still shows its top face.
		assertTrue((chunk.visibleFaces[index(8, g - 1, 8)] & Chunk.YMAX) != 0);
		// Sets the current type back to 4 in the shared Environment before later tests.
		env.setCurrentBlockType(4);
	}

	@Test
	public void fogChangesTheFrame() throws Exception {
		ByteBuffer foggy = BufferUtils.createByteBuffer(1024 * 768 * 4), clear = BufferUtils.createByteBuffer(1024 * 768 * 4);
		zalnoro("render");
		GL11.glReadPixels(0, 0, 1024, 768, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, foggy);
		Zalnoro.fog = false;
		zalnoro("render");
		GL11.glReadPixels(0, 0, 1024, 768, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, clear);
		// ByteBuffer.equals compares remaining contents, so any differing pixel makes the two
		// frames unequal.
		assertNotEquals(foggy, clear);
	}

	@Test
	public void bufferedToggleAndHiddenFaceRecompute() {
		Chunk centre = world.chunkForPosition(null);
		assertTrue(centre.isBuffered());
		env.toggleBuffered();
		assertFalse(centre.isBuffered());
		env.toggleBuffered();
		assertTrue(centre.isBuffered());

		// What O does for each chunk: the border blocks' visible faces are computed again.
		int i = index(0, ground, 0);
		byte faces = centre.visibleFaces[i];
		assertTrue((faces & Chunk.YMAX) != 0);
		centre.visibleFaces[i] = 0;
		// Recomputing with true includes border blocks such as (0, ground, 0), so the zeroed byte
		// must come back with its top face.
		centre.hideInvisibles(true);
		assertEquals(faces, centre.visibleFaces[i]);
	}

	@Test
	public void resetPlayerAndResetChunk() {
		// From any spot, resetPlayer must return to (0, ground + 3, 0).
		pos.set(40, 100, -7);
		env.resetPlayer();
		assertEquals(0, pos.x, 0);
		assertEquals(ground + 3, pos.y, 0);
		assertEquals(0, pos.z, 0);

		Vector3 top = new Vector3(3, groundOf(3, 3), 3);
		world.removeBlock(top);
		assertEquals(0, world.getBlockType(top, (byte) -1, null));
		// Regenerating the chunk brings back the removed top block, grass type 3.
		env.resetChunk();
		assertEquals(3, world.getBlockType(top, (byte) -1, null));
	}

	@Test
	public void chunksLeavingTheGridAreSavedAndReadBack() throws Exception {
		Vector3 top = new Vector3(12, groundOf(12, 12), 12);
		world.removeBlock(top);
		// Glass gives the chunk a transparent mesh, whose buffer is freed with the opaque one.
		world.addBlock(new Vector3(5, groundOf(5, 5) + 1, 5), (byte) 7, (byte) 0);
		frame();
		Chunk left = world.chunkForPosition(top, null);
		// These are the OpenGL buffer ids of the chunk's opaque and transparent models, read from
		// private fields.
		int opaque = (Integer) field(Model.class, field(Chunk.class, left, "worldObject"), "id");
		int transparent = (Integer) field(Model.class, field(Chunk.class, left, "worldObjectTransparent"), "id");
		assertTrue(ARBBufferObject.glIsBufferARB(opaque) && ARBBufferObject.glIsBufferARB(transparent));
		// 96 units is six chunk widths along x. Chunk (0, 0, 0) leaves the grid there, is written
		// with its faces file, and both of its buffers are deleted.
		pos.set(16 * 6, 100, 0);
		frame();
		assertTrue(new File("world/c__").exists());
		assertTrue(new File("world/c___faces").exists());
		assertFalse(ARBBufferObject.glIsBufferARB(opaque) || ARBBufferObject.glIsBufferARB(transparent));

		pos.set(0, ground + 3, 0);
		Chunk back = null;
		// Returning queues the chunk again, and up to 500 frames are rendered until it is
		// generated. The removed block stays gone because the chunk comes from the saved file.
		for (int i = 0; i < 500 && (back == null || !back.generated); i++) {
			frame();
			back = world.chunkForPosition(top, null);
		}
		assertEquals(0, world.getBlockType(top, (byte) -1, null));
	}

	@Test
	public void spiralQueuesCentreFirstAndEveryChunkOnce() {
		// The spiral starts at the middle slot CHUNKS / 2 and holds CHUNKS distinct slot indices.
		assertEquals(ChunkWorld.CHUNKS / 2, ChunkWorld.SPIRAL[0]);
		Set<Integer> seen = new HashSet<Integer>();
		for (int i : ChunkWorld.SPIRAL)
			seen.add(i);
		assertEquals(ChunkWorld.CHUNKS, seen.size());
	}
}
