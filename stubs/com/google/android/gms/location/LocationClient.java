// Stand-in for LocationClient of Google Play services location (old API): hands location requests on to the platform
// LocationManager. High accuracy uses the gps and network providers, other priorities the network provider (or gps
// while network is off).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps each app listener in a platform listener and keeps the pair in a map, so removal and
 * disconnect can cancel it; unlike Play services, there is no fused provider, and only the
 * request's priority and interval are used.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;

	private final GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener;

	private final LocationManager mLocationManager;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	private boolean mConnected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListener = connectionFailedListener;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Connects at once; the callback follows on the main thread. */
	@Override
	public void connect() {
		if (mConnected) {
			return;
		}
		mConnected = mLocationManager != null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLocationManager == null) {
					mConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
				} else if (mConnected) {
					mConnectionCallbacks.onConnected(null);
				}
			}
		});
	}

	/** Cancels every update requested through this client. */
	@Override
	public void disconnect() {
		for (android.location.LocationListener listener : mListeners.values()) {
			mLocationManager.removeUpdates(listener);
		}
		mListeners.clear();
		mConnected = false;
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		removeLocationUpdates(listener);
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		mListeners.put(listener, platformListener);
		String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				|| !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (mLocationManager.isProviderEnabled(provider)) {
				// The minimum distance is fixed at 0, so the request's fastest interval and
				// smallest displacement, which Play services honours, have no effect.
				mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null) {
			mLocationManager.removeUpdates(platformListener);
		}
	}
}
