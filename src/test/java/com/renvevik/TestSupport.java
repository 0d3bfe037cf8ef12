/*
 * Shared helpers for the tests: starting the API server once per JVM, building a resumed activity,
 * and running the main looper. waitFor repeatedly runs the looper and checks a condition, sleeping
 * between tries, until the condition holds or ten seconds pass. Tests call startApi before start
 * so the app finds the API address when the activity is built.
 */
package com.renvevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renvevik.activity.BaseActivity;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts the app and the Vimeo API stand-in, and waits for the loaders' threads. */
public final class TestSupport {

	/**
	 * Cached for the life of the JVM, so later tests reuse the same server.
	 */
	private static String api;

	/** Starts stubs/vimeo-api.js once and points the app's API setting at it. */
	public static String startApi() throws IOException {
		// An address already set in the system property is used as is, and no server is started.
		if (api == null && System.getProperty("vimeo.api.url") != null) {
			api = System.getProperty("vimeo.api.url");
		} else if (api == null) {
			// Argument "0" is passed to the script. Its first output line holds the address, taken
			// from where "http" begins. The shutdown hook stops the process when the JVM exits.
			Process server = new ProcessBuilder("node", "stubs/vimeo-api.js", "0").start();
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			api = line.substring(line.indexOf("http"));
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		}
		System.setProperty("vimeo.api.url", api);
		return api;
	}

	public static BaseActivity start() {
		// setup() runs the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	public static Fragment screen(BaseActivity activity) {
		// Pending fragment transactions run first, so the fragment returned is the current one.
		idle();
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, not looper time; it allows ten seconds for background
		// threads to finish.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked once more after the deadline before this assertion fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives background threads time to post results for the next idle.
			Thread.sleep(20);
		}
	}
}
