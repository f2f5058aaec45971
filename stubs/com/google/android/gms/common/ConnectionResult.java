// Stand-in for ConnectionResult of Google Play services: why a client could not connect, with an optional resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

	public static final int SERVICE_MISSING = 1;

	private final int mStatusCode;

	private final PendingIntent mResolution;

	public ConnectionResult(int statusCode, PendingIntent resolution) {
		mStatusCode = statusCode;
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mStatusCode != 0 && mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}
}
