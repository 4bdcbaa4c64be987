/*
 * Runs queued events one at a time, in submission order, on a single background thread shared by
 * every caller.
 */
package com.dalraren.pelly;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeAgent {
	private static final ExecutorService gameThread = Executors.newSingleThreadExecutor();

	public static void queueEvent(Runnable event) {
		gameThread.execute(event);
	}
}
