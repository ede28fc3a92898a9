package com.zalnoro.core;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenGLStarterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void drawsItsQuadOnceFocusedAndQuitsOnEscape() throws Exception {
		Process example = ZalnoroTest.start("com.zalnoro.core.OpenGLStarter", tmp.getRoot());
		// --sync waits until the window exists before focusing it.
		ZalnoroTest.xdotool("search", "--sync", "--name", "OpenGL Vertex Buffer Example", "windowfocus");
		// Leaves the window time to draw several frames.
		Thread.sleep(2000);
		// The middle third of 800x600 is about 267 by 200, so roughly 53,000 white pixels. The
		// bounds allow for where the window lands.
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(0, 0, 1024, 768));
		int white = 0;
		for (int x = 0; x < 1024; x++)
			for (int y = 0; y < 768; y++)
				if ((screen.getRGB(x, y) & 0xffffff) == 0xffffff)
					white++;
		// The quad covers the middle third of the 800x600 window each way.
		assertTrue("white pixels: " + white, white > 40000 && white < 60000);
		// It polls the key once a frame, so the key is held as a player would.
		ZalnoroTest.xdotool("keydown", "Escape", "sleep", "0.5", "keyup", "Escape");
		ZalnoroTest.exitsWithZero(example);
	}

	@Test
	public void startErrorIsReportedAndFailsTheRun() throws Exception {
		// An 8-bit X screen has no OpenGL visual, so Display.create fails.
		Process x = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "640x480x8").redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			String display = new BufferedReader(new InputStreamReader(x.getInputStream())).readLine();
			ProcessBuilder example = ZalnoroTest.command("com.zalnoro.core.OpenGLStarter", tmp.getRoot());
			example.environment().put("DISPLAY", ":" + display);
			// A failed start must end the process with a non-zero exit value and print the
			// exception to out.txt.
			assertNotEquals(0, ZalnoroTest.exitValue(example.start()));
			String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath()));
			assertTrue(out, out.contains("LWJGLException"));
		} finally {
			// Stops the X server even when an assertion fails.
			x.destroy();
		}
	}
}
