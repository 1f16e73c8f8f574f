package com.jalrilor.riddletowers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a person would: launched as the launcher launches it, touched at the boxes of
 * the placeholder art (480x800 base pixels, which is the screen here), answered through its
 * dialogs. RTMain's loops and the views' threads run in real time, so every wait polls the main
 * looper until a condition has held for a few polls in a row, with a deadline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTestBase {
	protected RTMain main;

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MMCSK", 0);
	}

	/** Saves towers and riddles reached, as RTMain saves them, before a launch. */
	protected void saveReached(int tower, int riddles) {
		SharedPreferences.Editor editor = prefs().edit().putBoolean("tower" + tower, true);
		for (int r = 1; r <= riddles; r++) editor.putBoolean("riddle-" + tower + "-" + r, true);
		editor.commit();
	}

	/** Launches RTMain and waits through the intro for the loaded menu. */
	protected RTMenu launch() {
		main = Robolectric.buildActivity(RTMain.class).setup().get();
		return waitForMenu();
	}

	protected RTMenu waitForMenu() {
		waitUntil(() -> shown() instanceof RTMenu && (boolean) ReflectionHelpers.getField(shown(), "layoutDone"));
		return (RTMenu) shown();
	}

	/** Waits for the game on the given riddle, ready for touches. */
	protected RTGame waitForGame(int riddle) {
		waitUntil(() -> shown() instanceof RTGame && ((RTGame) shown()).getRiddleCurrent() == riddle
				&& (boolean) ReflectionHelpers.getField(shown(), "layoutDone")
				&& !(boolean) ReflectionHelpers.getField(shown(), "lockInterface"));
		return (RTGame) shown();
	}

	/** The menu or game that RTMain shows, or the intro. */
	protected View shown() {
		View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : content;
	}

	protected void touch(float x, float y) {
		View root = main.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** What the view draws now: its bitmaps by resource name, and its text. */
	protected String drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		StringBuilder text = new StringBuilder(shadowOf(canvas).getDescription());
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			text.append("\ntext:").append(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return text.toString();
	}

	protected AlertDialog waitForDialog(String message) {
		waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		for (int held = 0; held < 3; held = condition.getAsBoolean() ? held + 1 : 0) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			pass(30);
		}
	}

	/** Lets time pass for RTMain's loops and the views' threads. */
	protected void pass(long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Ends RTMain's loops and the shown view's threads, which would run on into later tests. */
	@After
	public void endLoops() {
		if (main == null) return;
		ReflectionHelpers.setField(main, "superRun", false);
		pass(100);
		View view = shown();
		if (view instanceof RTMenu) ((RTMenu) view).stopRunning();
		if (view instanceof RTGame) ((RTGame) view).emptyVariables();
	}
}
