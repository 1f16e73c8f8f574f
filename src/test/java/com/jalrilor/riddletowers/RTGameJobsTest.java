/*
 * Opens tower 1 from the menu and drives the game by touching fixed points and answering RTMain's
 * answer dialog. Each test checks three things: what the game draws, which riddle it is on, and
 * what it writes to the shared preferences. Progress that a test depends on is saved with
 * saveReached before launch, so the menu reads it. An answer only gets a verdict when answer is
 * followed by submit.
 */
package com.jalrilor.riddletowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The tower game's jobs, opened from the menu and touched at the tower's boxes (base pixels). */
public class RTGameJobsTest extends AppTestBase {
	/**
	 * The screen here is 480x800, the same as the base pixels, so these points land on the boxes
	 * directly.
	 */
	private static final int BUTTONS_Y = 610;
	private static final int PREVIOUS_X = 148, NEXT_X = 238;

	/**
	 * The game opens on the highest saved riddle, so the caller passes the riddle it expects.
	 */
	private RTGame openTower1(int riddle) {
		launch();
		touch(233, 160);
		return waitForGame(riddle);
	}

	/** Touches the answer field and answers RTMain's dialog with OK. */
	private void answer(String text) {
		touch(286, 503);
		// The wait needs a showing dialog, and each answer waits for its dialog to close, so a
		// second call never picks up the first dialog.
		AlertDialog dialog = waitForDialog("Answer:");
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Until the dialog closes, the next touch would go to the dialog instead of the game.
		waitUntil(() -> !dialog.isShowing());
	}

	/** A move takes a card flip and a floor, over a second in all. */
	private void staysOn(RTGame game, int riddle) {
		// Two seconds is longer than a whole move, so an unexpected move would already have
		// changed the riddle before the check.
		pass(2000);
		assertEquals(riddle, game.getRiddleCurrent());
	}

	private void submit() {
		touch(375, 634);
	}

	@Test
	public void answerDialogFillsTheAnswerLineAndAnEmptyOneIsDropped() {
		RTGame game = openTower1(1);
		answer("watch");
		// The typed answer is drawn as text before any submit.
		waitUntil(() -> drawn(game).contains("text:watch"));
		// An empty answer must clear the line instead of keeping "watch", and submitting it must
		// show no verdict.
		answer("");
		submit();
		pass(300);
		String drawn = drawn(game);
		assertFalse(drawn, drawn.contains("text:watch") || drawn.contains("text:Correct!") || drawn.contains("text:Incorrect"));
	}

	@Test
	public void rightAnswerShowsCorrectClimbsAFloorAndIsSaved() {
		RTGame game = openTower1(1);
		answer("clock");
		submit();
		waitUntil(() -> drawn(game).contains("text:Correct!"));
		waitForGame(2);
		// The card of riddle 2 is drawn once the climb has finished.
		assertTrue(drawn(game).contains("drawable/tower_card_1_2 "));
		// Saving may lag behind the move, so both the tower key and the riddle-2 key are polled.
		waitUntil(() -> prefs().getBoolean("tower1", false) && prefs().getBoolean("riddle-1-2", false));
	}

	@Test
	public void wrongAnswerShowsIncorrectAndStays() {
		RTGame game = openTower1(1);
		answer("banana");
		submit();
		waitUntil(() -> drawn(game).contains("text:Incorrect"));
		staysOn(game, 1);
		assertFalse(prefs().getBoolean("riddle-1-2", false));
	}

	@Test
	public void answersAreCleanedOfCaseArticlesAndOnePluralS() {
		RTGame game = openTower1(1);
		// A wrong word stays wrong. "The Clocks" loses its article, its capitals and its final s
		// to become "clock".
		answer("Watches");
		submit();
		waitUntil(() -> drawn(game).contains("text:Incorrect"));
		answer("The Clocks");
		submit();
		waitUntil(() -> drawn(game).contains("text:Correct!"));
	}

	@Test
	public void previousAndNextMoveBetweenReachedRiddlesOnly() {
		// Riddles 1 and 2 are reached. Next from 2 and previous from 1 lie outside that range, so
		// neither may move.
		saveReached(1, 2);
		RTGame game = openTower1(2);
		touch(NEXT_X, BUTTONS_Y);
		staysOn(game, 2);
		touch(PREVIOUS_X, BUTTONS_Y);
		waitForGame(1);
		touch(PREVIOUS_X, BUTTONS_Y);
		staysOn(game, 1);
		touch(NEXT_X, BUTTONS_Y);
		waitForGame(2);
	}

	@Test
	public void replayingAnEarlierRiddleUnlocksNothingNew() {
		saveReached(1, 2);
		RTGame game = openTower1(2);
		touch(PREVIOUS_X, BUTTONS_Y);
		waitForGame(1);
		answer("clock");
		submit();
		waitForGame(2);
		// Riddle 3 was never reached, so replaying riddle 1 must not let next move past 2.
		touch(NEXT_X, BUTTONS_Y);
		staysOn(game, 2);
	}

	@Test
	public void rightAnswerToRiddleTenCompletesTheTower() {
		// All ten riddles are reached, so the tower opens on riddle 10, its last.
		saveReached(1, 10);
		RTGame game = openTower1(10);
		answer("pi");
		submit();
		waitUntil(() -> (boolean) ReflectionHelpers.getField(game, "towerCompleteExit"));
		String drawn = drawn(game);
		assertTrue(drawn, drawn.contains("drawable/balloon ") && drawn.contains("drawable/tower_complete "));
		// A touch at the screen centre leaves the completion screen.
		touch(240, 400);
		RTMenu menu = waitForMenu();
		waitUntil(() -> prefs().getBoolean("towerc1", false));
		assertTrue(drawn(menu).contains("tower_complete_tick"));
	}

	@Test
	public void exitButtonReturnsToTheMenu() {
		openTower1(1);
		touch(193, 682);
		waitForMenu();
	}

	@Test
	public void backAsksBeforeLeavingTheTower() {
		openTower1(1);
		// "No" must leave the game usable, and the answer and move that follow prove it.
		main.onBackPressed();
		waitForDialog("Leave this Tower?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		answer("clock");
		submit();
		waitForGame(2);
		main.onBackPressed();
		waitForDialog("Leave this Tower?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForMenu();
	}
}
