/*
 * Holds at most one partial wake lock, which keeps the CPU running while the screen may turn off,
 * in a static field. acquire releases any lock already held before taking a new one, and release
 * drops it.
 */
package com.melvafen;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock for the whole process.
 */
public class WakeLocker {

	private static PowerManager.WakeLock mWakeLock;

	public static void acquire(Context mContext) {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "melvafen:WakeLock");
		mWakeLock.acquire();
	}

	public static void release() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		mWakeLock = null;
	}
}
