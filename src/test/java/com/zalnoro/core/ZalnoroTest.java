/*
 * Holds process helpers shared with the other game tests and runs the game end to end. Each run
 * gets a temporary working directory with a res/ copy, its combined output goes to out.txt there,
 * and keys reach it through xdotool. One test records a fly-by with H and checks the printed
 * position and saved chunk. The other writes a fly-by whose replay edits blocks, then restarts to
 * see the edits kept.
 */
package com.zalnoro.core;

import static com.zalnoro.core.ChunkTest.groundOf;
import static com.zalnoro.core.ChunkTest.index;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the game as a player would, in a temporary working directory with a copy of res/, and
 * presses its keys with xdotool.
 */
public class ZalnoroTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Launches main with this JVM's own java binary and class path, in dir, merging stderr into
	 * dir/out.txt so a test can read everything printed.
	 */
	static ProcessBuilder command(String main, File dir) {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main)
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
	}

	static Process start(String main, File dir) throws Exception {
		return command(main, dir).start();
	}

	static void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(args));
		command.add(0, "xdotool");
		// Waits for xdotool to end, so each key is sent before the test goes on.
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/** Waits up to two minutes for the process to end by itself, and returns its exit value. */
	static int exitValue(Process game) throws Exception {
		// A process still running after 120 seconds is killed and the assertion fails, instead of
		// the test hanging.
		boolean ended = game.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			game.destroyForcibly();
		assertTrue(ended);
		return game.exitValue();
	}

	static void exitsWithZero(Process game) throws Exception {
		assertEquals(0, exitValue(game));
	}

	/** Copies the project's res/ into dir, the game's working directory. */
	static File withRes(File dir) throws Exception {
		new File(dir, "res").mkdirs();
		// basedir is the project root under Maven. REPLACE_EXISTING lets a reused directory be
		// refilled.
		for (String name : new String[] {"terrain.png", "music.ogg"})
			Files.copy(new File(System.getProperty("basedir"), "res/" + name).toPath(), new File(dir, "res/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return dir;
	}

	@Test
	public void firstStartStaysUpRecordsWithHAndQuitsOnEscape() throws Exception {
		File dir = withRes(tmp.getRoot());
		Process game = start("com.zalnoro.core.Zalnoro", dir);
		// Gives the window and first chunks ten seconds before any key is sent.
		Thread.sleep(10000);
		assertTrue(game.isAlive());
		// Record at the start, clear that with Shift+H, walk forward, then record again.
		xdotool("key", "h");
		Thread.sleep(1500);
		xdotool("key", "h", "shift+h");
		xdotool("keydown", "w");
		Thread.sleep(1000);
		xdotool("keyup", "w");
		xdotool("key", "h");
		Thread.sleep(1500);
		xdotool("key", "h", "p");
		Thread.sleep(1000);
		xdotool("key", "Escape");
		exitsWithZero(game);

		String out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
		// The first printed position must have z above 1, showing the W walk moved the player
		// along +z.
		Matcher printed = Pattern.compile("Current position: (\\S+), (\\S+), (\\S+)\n").matcher(out);
		assertTrue(printed.find());
		assertTrue(Float.parseFloat(printed.group(3)) > 1);
		List<String> recorded = Files.readAllLines(new File(dir, "fly.txt").toPath());
		assertFalse(recorded.isEmpty());
		// Every fly.txt line must begin with that printed x;y;z, so only the recording made after
		// walking remains.
		for (String line : recorded)
			assertTrue(line, line.startsWith(printed.group(1) + ";" + printed.group(2) + ";" + printed.group(3) + ";"));
		// Quitting saves chunk (0, 0, 0) as world/c__ together with its faces file.
		assertTrue(new File(dir, "world/c__").exists());
		assertTrue(new File(dir, "world/c___faces").exists());
	}

	@Test
	public void recordedFlyByReplaysEditsAndQuitsAndTheWorldKeepsThemAfterRestart() throws Exception {
		File dir = withRes(tmp.getRoot());
		// Ground heights come from this JVM, using the same deterministic terrain the game
		// generates.
		int a = groundOf(8, 8), b = groundOf(4, 4);
		// Each line is x;y;z;rx;ry;vx;vy;vz;construct;destruct. Here each one stands 3 above a
		// column centre, looking straight down with view (0, -1, 0).
		String atA = "8.5;" + (a + 3f) + ";8.5;0.0;-90.0;0.0;-1.0;0.0;", atB = "4.5;" + (b + 3f) + ";4.5;0.0;-90.0;0.0;-1.0;0.0;";
		List<String> flyby = new ArrayList<String>();
		// Forty idle entries at A come before the destruct of (8, a, 8). Five at B then come
		// before a construct that puts type 4 on (4, b + 1, 4).
		for (int i = 0; i < 40; i++)
			flyby.add(atA + "false;false");
		flyby.add(atA + "false;true");
		for (int i = 0; i < 5; i++)
			flyby.add(atB + "false;false");
		flyby.add(atB + "true;false");
		flyby.add(atB + "false;false");
		Files.write(new File(dir, "fly.txt").toPath(), flyby);
		// With fly.txt present the game replays it and exits by itself, so no keys are sent.
		exitsWithZero(start("com.zalnoro.core.Zalnoro", dir));

		assertEquals(flyby, Files.readAllLines(new File(dir, "fly.txt").toPath()));
		File chunk = new File(dir, "world/c__");
		byte[] data = Files.readAllBytes(chunk.toPath());
		// The saved file has the same layout as the chunk's data, so byte index * 2 is the block
		// type.
		assertEquals(0, data[index(8, a, 8) * 2]);
		assertEquals(4, data[index(4, b + 1, 4) * 2]);

		// Started again with no fly-by, G replays nothing and quits; the chunk was read back and saved again.
		new File(dir, "fly.txt").delete();
		long restart = System.currentTimeMillis();
		Process game = start("com.zalnoro.core.Zalnoro", dir);
		Thread.sleep(10000);
		xdotool("key", "g");
		exitsWithZero(game);
		// The chunk file must be written no earlier than the restart, with one second allowed for
		// file-time resolution, and its bytes must be unchanged.
		assertTrue(chunk.lastModified() >= restart - 1000);
		assertArrayEquals(data, Files.readAllBytes(chunk.toPath()));
	}
}
