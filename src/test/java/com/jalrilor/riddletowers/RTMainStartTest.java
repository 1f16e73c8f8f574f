/*
 * Checks that a fresh launch shows the intro first, and that the loaded menu then replaces it and
 * draws its art.
 */
package com.jalrilor.riddletowers;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RTMainStartTest extends AppTestBase {
	@Test
	public void launchRunsTheIntroThenShowsTheMenu() {
		main = Robolectric.buildActivity(RTMain.class).setup().get();
		assertTrue(shown() instanceof RTIntro);
		RTMenu menu = waitForMenu();
		String drawn = drawn(menu);
		assertTrue(drawn, drawn.contains("drawable/menu "));
	}
}
