package com.bm.shushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the jobs' tests do as a user does: open a screen, wait for the stand-in's answer on the
 * paused main looper, follow the screen that was started, read the last toast.
 */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until the condition holds (an answer has arrived); fails after 10 s. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.nanoTime() + 10000000000L;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.nanoTime() > end) {
					break;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("no answer within 10 s");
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
}
