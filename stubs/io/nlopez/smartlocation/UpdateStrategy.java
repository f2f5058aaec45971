// Stand-in for UpdateStrategy of smart-location-lib 1.x: how precise the location updates are.
package io.nlopez.smartlocation;

import com.google.android.gms.location.LocationRequest;

public enum UpdateStrategy {

	BEST_EFFORT(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),

	NAVIGATION(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private final int mPriority;

	UpdateStrategy(int priority) {
		mPriority = priority;
	}

	int getPriority() {
		return mPriority;
	}
}
