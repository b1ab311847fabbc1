package com.renmelin.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** For the device-side tests: waits for what background tasks and threads hand back. */
public class Wait {

	/**
	 * Runs the main looper, and the clock that delayed messages of other threads wait for, until the
	 * condition holds (background tasks post their results to the main looper).
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the looper clock 20 ms and then sleeps 20 ms of real time. After 500
		// rounds, about 10 s on each clock, the wait gives up.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The real sleep lets background threads run before the next check.
			Thread.sleep(20);
		}
		// Thrown as an AssertionError, so JUnit reports a timeout as a test failure.
		throw new AssertionError("timed out");
	}
}
