// Stand-in for SmartLocation of smart-location-lib 1.x (old API): location updates through the LocationClient
// stand-in, i.e. the platform LocationManager. There is no activity recognition: every fix comes with a
// DetectedActivity of type UNKNOWN.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class SmartLocation {

	private static final String TAG = "SmartLocation";

	private static SmartLocation sInstance;

	private LocationClient mLocationClient;

	private DetectedActivity mLastActivity;

	public interface OnLocationUpdatedListener {

		void onLocationUpdated(Location location, DetectedActivity detectedActivity);
	}

	public static synchronized SmartLocation getInstance() {
		if (sInstance == null) {
			sInstance = new SmartLocation();
		}
		return sInstance;
	}

	public void start(Context context, SmartLocationOptions options, final OnLocationUpdatedListener listener) {
		stop(context);
		final LocationRequest request = LocationRequest.create()
				.setPriority(options.getDefaultUpdateStrategy().getPriority())
				.setInterval(options.getInterval());
		final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mLastActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 100);
				listener.onLocationUpdated(location, mLastActivity);
			}
		};
		final LocationClient client = new LocationClient(context, new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				mLocationClient.requestLocationUpdates(request, locationListener);
			}

			@Override
			public void onDisconnected() {
			}
		}, new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				Log.w(TAG, "No location service");
			}
		});
		mLocationClient = client;
		client.connect();
	}

	/** The newest last known location of the enabled providers, or null. */
	public Location getLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
				lastLocation = location;
			}
		}
		return lastLocation;
	}

	/** The activity sent with the last fix, or null before the first fix. */
	public DetectedActivity getLastKnownActivity(Context context) {
		return mLastActivity;
	}

	public void stop(Context context) {
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	/** Drops the client; there is no activity recognizer to release. */
	public void cleanup(Context context) {
		stop(context);
		mLocationClient = null;
	}
}
