// Stand-in for LocationRequest of Google Play services location (old API): priority and interval of the updates.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

	private long mInterval = 60 * 60 * 1000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}

	public long getInterval() {
		return mInterval;
	}
}
