package com.obdaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the replacement backend once per run on a loopback port and points the app at it
 * before any *API class loads.
 */
public final class AppTestSupport {
	public static final BackendServer SERVER;

	static {
		try {
			SERVER = BackendServer.start(0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("obdaza.api.server", "http://127.0.0.1:" + SERVER.getPort());
	}

	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds (the HTTP replies arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
