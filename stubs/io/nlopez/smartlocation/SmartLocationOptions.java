// Stand-in for SmartLocationOptions of smart-location-lib 1.x. The stand-in recognises no activities, so the
// activity callback is kept but never asked and the default strategy applies.
package io.nlopez.smartlocation;

import com.google.android.gms.location.DetectedActivity;

public class SmartLocationOptions {

	/**
	 * Never read in this stub.
	 */
	private String mPackageName;

	private long mInterval = 5000;

	/**
	 * Never read: SmartLocation's request gets only the interval and priority.
	 */
	private long mFastestInterval = 1000;

	private UpdateStrategy mDefaultUpdateStrategy = UpdateStrategy.BEST_EFFORT;

	private OnActivityRecognizerUpdated mOnActivityRecognizerUpdated;

	public interface OnActivityRecognizerUpdated {

		UpdateStrategy getUpdateStrategyForActivity(DetectedActivity detectedActivity);
	}

	public SmartLocationOptions setPackageName(String packageName) {
		mPackageName = packageName;
		return this;
	}

	public SmartLocationOptions setInterval(long interval) {
		mInterval = interval;
		return this;
	}

	public SmartLocationOptions setFastestInterval(long fastestInterval) {
		mFastestInterval = fastestInterval;
		return this;
	}

	public SmartLocationOptions setDefaultUpdateStrategy(UpdateStrategy updateStrategy) {
		mDefaultUpdateStrategy = updateStrategy;
		return this;
	}

	public SmartLocationOptions setOnActivityRecognizerUpdatedNewStrategy(OnActivityRecognizerUpdated onActivityRecognizerUpdated) {
		mOnActivityRecognizerUpdated = onActivityRecognizerUpdated;
		return this;
	}

	long getInterval() {
		return mInterval;
	}

	UpdateStrategy getDefaultUpdateStrategy() {
		return mDefaultUpdateStrategy;
	}
}
