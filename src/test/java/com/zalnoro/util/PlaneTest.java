/*
 * Runs Plane.main with System.out captured in a buffer and checks that it prints Result: -3.0. The
 * finally block restores the real stream even if main throws.
 */
package com.zalnoro.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PlaneTest {
	@Test
	public void mainPrintsTheSignedDistanceOfThePoint() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Plane.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("Result: -3.0", printed.toString().trim());
	}
}
