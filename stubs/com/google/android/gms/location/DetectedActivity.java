// Stand-in for DetectedActivity of Google Play services location: the kind of movement the device is in.
package com.google.android.gms.location;

public class DetectedActivity {

	public static final int IN_VEHICLE = 0;

	public static final int ON_BICYCLE = 1;

	public static final int UNKNOWN = 4;

	private final int mType;

	public DetectedActivity(int activityType, int confidence) {
		mType = activityType;
	}

	public int getType() {
		return mType;
	}
}
