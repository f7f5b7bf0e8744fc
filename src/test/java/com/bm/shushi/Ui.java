package com.bm.shushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.shushi.frist.LoginActivity;
import com.bm.shushi.home.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the jobs' tests do as a user does: open a screen, wait for the stand-in's answer on the
 * paused main looper, log in, follow the screen that was started, read the last toast.
 */
public final class Ui {

	private Ui() {
	}

	/**
	 * Runs the main looper until the condition holds (an answer has arrived); a condition that
	 * throws (its view not there yet) counts as not yet. Fails after 10 s.
	 */
	public static void waitUntil(Callable<Boolean> condition) {
		// 10 s in nanoseconds.
		long end = System.nanoTime() + 10000000000L;
		Exception last = null;
		while (System.nanoTime() < end) {
			// The main looper is paused in tests; idle runs everything posted so far, including
			// answers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// The latest failure is attached to the timeout error.
				last = e;
			}
			try {
				// Gives the request threads time to deliver an answer.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no answer within 10 s", last);
	}

	/** Starts the stand-in and creates, starts and resumes the screen with the intent. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		TestServer.start();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from started next, checked to be of that class, opened with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in on the launcher screen as the user does and returns the home screen it opens. */
	public static MainActivity login(String phone, String password) {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_pass)).setText(password);
		login.findViewById(R.id.login_commit).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place, so next() can still take it.
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return next(login, MainActivity.class);
	}

	/** View id in a screen, a dialog or a row. */
	public static View view(Object in, int id) {
		// Anything that is not an Activity or a Dialog has to be a View, or the cast fails.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		return root.findViewById(id);
	}

	/** The texts of views ids in a screen, a dialog or a row, joined by spaces. */
	public static String text(Object in, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// Every id has to name a TextView.
			b.append(b.length() > 0 ? " " : "").append(((TextView) view(in, id)).getText());
		}
		return b.toString();
	}

	/** Taps view id in a screen, a dialog or a row. */
	public static void tap(Object in, int id) {
		view(in, id).performClick();
	}

	/** Types text into the field id of a screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits until a toast is shown and returns its text. */
	public static String toast() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drag of dy px on the view (DOWN, MOVEs, UP), then the looper runs: scrolls, pulls to refresh. */
	public static void drag(android.view.View v, float dy) {
		long t = android.os.SystemClock.uptimeMillis();
		// Starts near the bottom for an upward drag and near the top for a downward one, so the
		// whole distance lies on the view.
		float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scrolls to the end and pulls up (up) or to the top and pulls down until done holds: rows whose
	 * pictures arrive late grow the list, which can move its end away from a single pull.
	 */
	public static void pullUntil(android.view.View pull, boolean up, Callable<Boolean> done) {
		waitUntil(() -> {
			if (Boolean.TRUE.equals(done.call())) {
				return true;
			}
			// The long drag reaches the end and the short one then pulls past it.
			drag(pull, up ? -3000 : 3000);
			drag(pull, up ? -400 : 400);
			return false;
		});
	}

	/** The user comes back to a screen under the one that finished: it pauses and resumes. */
	public static void back(Activity screen) {
		// Only pause and resume are called; onStop, onRestart and onStart are not.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
	}
}
