/*
 * Starts a BackendServer on any free port and points the app's static URLConfig.URL_BOOT at it,
 * and polls a condition while running the main looper's pending tasks, which is where the app's
 * answers arrive.
 */
package com.galmefen;

import android.os.Looper;

import com.galmefen.backend.BackendServer;
import com.galmefen.config.URLConfig;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh backend stand-in and points the app at it; waits for answers on the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	/** A backend with the seed data only; stop it after the test. */
	public static BackendServer startBackend() {
		BackendServer server = BackendServer.start(0);
		URLConfig.URL_BOOT = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	/** Runs the main looper until the condition holds (at most about 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		// 200 rounds with 50 ms sleeps give about 10 s; the last assert then fails with a message.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
