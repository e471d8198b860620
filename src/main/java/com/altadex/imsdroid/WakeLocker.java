package com.altadex.imsdroid;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen for a call event. Nothing releases the lock, so it lets go by itself after a
 * while; a new event replaces it.
 */
public abstract class WakeLocker {
	private static final long TIMEOUT_MS = 10000;
	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquire(Context ctx) {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
			| PowerManager.ON_AFTER_RELEASE, "foxapp:call");
		wakeLock.acquire(TIMEOUT_MS);
	}
}
