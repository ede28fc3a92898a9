package com.zalnoro.core;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenGLStarterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void drawsItsQuadOnceFocusedAndQuitsOnEscape() throws Exception {
		Process example = ZalnoroTest.start("com.zalnoro.core.OpenGLStarter", tmp.getRoot());
		ZalnoroTest.xdotool("search", "--sync", "--name", "OpenGL Vertex Buffer Example", "windowfocus");
		Thread.sleep(2000);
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
}
