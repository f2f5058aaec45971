// Stand-in for MParticle of the mParticle analytics SDK (old API): events are written to the log instead of being sent.
package com.mparticle;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MParticle {

	private static final String TAG = "MParticle";

	private static MParticle sInstance;

	public enum EventType {
		Navigation, UserContent, UserPreference
	}

	private MParticle() {
	}

	public static synchronized void start(Context context) {
		if (sInstance == null) {
			sInstance = new MParticle();
			Log.i(TAG, "Started for " + context.getPackageName());
		}
	}

	/** Null until start() has run, as in the SDK. */
	public static MParticle getInstance() {
		return sInstance;
	}

	public void logEvent(String eventName, EventType eventType, String category) {
		logEvent(eventName, eventType, null, category);
	}

	public void logEvent(String eventName, EventType eventType, Map<String, String> eventInfo, String category) {
		Log.i(TAG, "Event \"" + eventName + "\" type " + eventType + ", category " + category + (eventInfo == null ? "" : ", " + eventInfo));
	}
}
