/*
 * Launches RTMain, sometimes over saved preferences, and touches the menu at fixed points. The
 * tests check what it opens, stores, clears, shares and asks. Saved progress is committed before
 * the launch, because the menu reads it while loading. Intents the app starts are only recorded by
 * the activity's shadow, so the share and rating tests read what was asked for without running it.
 */
package com.jalrilor.riddletowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The menu's jobs, touched at the menu's boxes (base pixels of the placeholder art). */
public class RTMenuJobsTest extends AppTestBase {
	/**
	 * The screen here is 480x800, so these base pixels are also the touch points. The three bottom
	 * buttons share one row.
	 */
	private static final int TOWER_X = 233, TOWER_1_Y = 160, TOWER_2_Y = 249, BUTTONS_Y = 673;
	private static final int EXIT_X = 109, OPTIONS_X = 239, SHARE_X = 371;

	@Test
	public void towerOpensAtItsHighestSavedRiddle() {
		// Riddles 1 to 4 of tower 2 are reached, so it opens on riddle 4 with tower 2's title and
		// fourth card.
		saveReached(2, 4);
		launch();
		touch(TOWER_X, TOWER_2_Y);
		String drawn = drawn(waitForGame(4));
		assertTrue(drawn, drawn.contains("drawable/text_tower_2 ") && drawn.contains("drawable/tower_card_2_4 "));
	}

	@Test
	public void optionsToggleSoundAndVibrationForTheNextGame() {
		RTMenu menu = launch();
		touch(OPTIONS_X, BUTTONS_Y);
		assertTrue(drawn(menu).contains("drawable/options "));
		// These two touches hit the sound and vibration switches, turning both off from their
		// default of on.
		touch(384, 192);
		touch(384, 256);
		waitUntil(() -> !prefs().getBoolean("Audio", true) && !prefs().getBoolean("Vibrate", true));
		String drawn = drawn(menu);
		assertTrue(drawn, drawn.contains("drawable/options_off ") && !drawn.contains("drawable/options_on "));
		// Closes the options panel before a tower is opened.
		touch(240, 590);
		assertFalse(drawn(menu).contains("drawable/options "));

		touch(TOWER_X, TOWER_1_Y);
		RTGame game = waitForGame(1);
		// The game takes the stored sound setting, read here from its field.
		assertFalse((boolean) ReflectionHelpers.getField(game, "audioState"));
		touch(286, 503);
		// Touching the answer field must not vibrate once vibration is off.
		assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void touchesWaitUntilTheMenuHasLoaded() {
		// This menu is never laid out, so it is still loading. The touch on tower 1 is consumed
		// but picks no tower, and the id stays 0.
		RTMenu loading = new RTMenu(RuntimeEnvironment.getApplication(), false, false, new boolean[4], 3);
		long now = SystemClock.uptimeMillis();
		assertTrue(loading.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, TOWER_X, TOWER_1_Y, 0)));
		assertEquals(0, loading.getTowerID());
	}

	@Test
	public void resetYesClearsEveryTowerAndRiddle() {
		saveReached(1, 10);
		saveReached(2, 3);
		prefs().edit().putBoolean("towerc1", true).commit();
		RTMenu menu = launch();
		// The tick shows that the saved completion was read before the reset.
		assertTrue(drawn(menu).contains("tower_complete_tick"));
		touch(OPTIONS_X, BUTTONS_Y);
		// The reset box inside the options panel.
		touch(240, 349);
		AlertDialog dialog = waitForDialog("Reset all saved data for Riddle Towers?");
		assertEquals("Reset Game?", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// "Yes" rebuilds the menu as a new view, so the test first waits for the old one to go.
		waitUntil(() -> shown() != menu);
		RTMenu rebuilt = waitForMenu();
		assertFalse(drawn(rebuilt).contains("tower_complete_tick"));
		// Each tower or riddle key that is still stored must hold false.
		for (String key : prefs().getAll().keySet()) {
			if (key.startsWith("tower") || key.startsWith("riddle-")) assertFalse(key, prefs().getBoolean(key, true));
		}
	}

	@Test
	public void resetNoKeepsTheSavedProgress() {
		saveReached(1, 10);
		prefs().edit().putBoolean("towerc1", true).commit();
		launch();
		touch(OPTIONS_X, BUTTONS_Y);
		touch(240, 349);
		waitForDialog("Reset all saved data for Riddle Towers?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Gives the app time to act before checking that nothing was cleared.
		pass(500);
		assertTrue(prefs().getBoolean("towerc1", false) && prefs().getBoolean("riddle-1-10", false));
	}

	@Test
	public void shareTellsTheSavedProgress() {
		saveReached(1, 10);
		saveReached(2, 3);
		prefs().edit().putBoolean("towerc1", true).commit();
		launch();
		// Tower 1 complete and riddle 3 reached in tower 2 give the two sentences.
		assertEquals("I've riddled my way through Tower 1 on Riddle Towers for Android. Can you match that?"
				+ " I'm working my way through Tower 2, at riddle 3.", share());
	}

	@Test
	public void shareOnAFreshStartSaysSo() {
		launch();
		assertEquals("Try beating the puzzle challenge on Riddle Towers for Android! I'm just starting my journey.", share());
	}

	private String share() {
		touch(SHARE_X, BUTTONS_Y);
		// The chooser is only recorded, so the text is read from the send intent it wraps.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void exitButtonEndsTheApp() {
		launch();
		touch(EXIT_X, BUTTONS_Y);
		waitUntil(() -> main.isFinishing());
	}

	@Test
	public void backAsksBeforeQuitting() {
		RTMenu menu = launch();
		main.onBackPressed();
		// "No" must keep the activity running, with the same menu shown and still running.
		waitForDialog("Do you want to Quit Riddle Towers?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pass(300);
		assertFalse(main.isFinishing());
		assertTrue(shown() == menu && menu.getRunState());
		main.onBackPressed();
		waitForDialog("Do you want to Quit Riddle Towers?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> main.isFinishing());
	}

	@Test
	public void firstLaunchStoresAUserIdAndCountsTheRun() {
		launch();
		String userId = prefs().getString("UID", "");
		// The id is 24 letters or digits, then the sum of their character codes. Each code lies
		// between 48 and 122, so the sum lies between 24 × 48 = 1152 and 24 × 122 = 2928, and
		// always has four digits.
		assertTrue(userId, userId.matches("[a-zA-Z0-9]{24}[0-9]{4}"));
		long sum = 0;
		for (char c : userId.substring(0, 24).toCharArray()) sum += c;
		assertEquals(Long.toString(sum), userId.substring(24));
		// rC counts launches. The first launch sets it to 1 and shows no rating dialog.
		assertEquals(1, prefs().getLong("rC", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void thirdLaunchAsksForARatingAndOkOpensTheStore() {
		// With rC at 2 this launch is the third, which asks for a rating and raises rC to 3.
		prefs().edit().putLong("rC", 2).commit();
		launch();
		waitForDialog("Please help us by rating Riddle Towers!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.jalrilor.riddletowers", store.getDataString());
		assertEquals(3, prefs().getLong("rC", 0));
	}

	@Test
	public void ratingWithNoStoreShowsTheFailure() {
		prefs().edit().putLong("rC", 2).commit();
		launch();
		// With activity checks on, starting an intent that nothing handles fails, as on a device
		// with no store, so the app shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		waitForDialog("Please help us by rating Riddle Towers!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Failed to connect.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
