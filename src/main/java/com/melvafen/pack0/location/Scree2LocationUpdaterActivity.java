/*
 * Requests high-accuracy location updates through the Google Play services LocationClient and
 * writes each fix's latitude and longitude, as strings, to MyPrefManager slots 13 and 14. The
 * client connects in onCreate and again in each onStart, and disconnects in onStop. Updates start
 * only from onConnected and are removed before disconnecting, but only while connected. The
 * update-requested flag is saved to a private SharedPreferences file on pause and read back on
 * resume.
 */
package com.melvafen.pack0.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melvafen.pack0.utilities.MyPrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class Scree2LocationUpdaterActivity extends FragmentActivity implements
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private LocationClient mLocationClient;

	private LocationRequest mLocationRequest;


	boolean mUpdatesRequested = false;


	private SharedPreferences mPrefs;


	/**
	 * One editor is reused for every write; each commit saves synchronously.
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		mUpdatesRequested = false;

		mPrefs = getSharedPreferences(
				"com.example.android.location.SHARED_PREFERENCES",
				Context.MODE_PRIVATE);


		mEditor = mPrefs.edit();

		// The activity is passed as both connection callback and failure listener, so onConnected
		// and onConnectionFailed below receive the results.
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
	}


	@Override
	public void onStop() {


		stopLocationClientAndUpdates();

		super.onStop();
	}


	private void stopLocationClientAndUpdates(){

		// removeLocationUpdates is called only while connected; disconnect runs either way.
		if (mLocationClient.isConnected()) {
			stopPeriodicUpdates();
		}
		// After disconnect() is called, the client is considered "dead".
		mLocationClient.disconnect();
	}

	@Override
	public void onPause() {
		// Save the current setting for updates
		mEditor.putBoolean("com.example.android.location.KEY_UPDATES_REQUESTED",
				mUpdatesRequested);
		mEditor.commit();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reconnects after each onStop disconnect; on first launch, onCreate has already called
		// connect once.
		mLocationClient.connect();



	}

	@Override
	public void onResume() {
		super.onResume();
		// If the app already has a setting for getting location updates, get it
		if (mPrefs.contains("com.example.android.location.KEY_UPDATES_REQUESTED")) {
			mUpdatesRequested = mPrefs.getBoolean("com.example.android.location.KEY_UPDATES_REQUESTED", false);
			// Otherwise, turn off location updates until requested
		} else {
			mEditor.putBoolean("com.example.android.location.KEY_UPDATES_REQUESTED", false);
			mEditor.commit();
		}
	}



	@SuppressLint("NewApi")
	public void getAddress(View v) {
		// Ensure that a Geocoder services is available
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent() ) {
			return;
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates start only here, once the client reports a connection.
		startPeriodicUpdates();
	}

	@Override
	public void onDisconnected() {


	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// Without a resolution, the failure is ignored and no updates arrive.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(
						this,
						9000
						);
			} catch (IntentSender . SendIntentException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onLocationChanged(Location location) {

		// Each fix overwrites both slots, so they always hold the latest latitude and longitude as
		// strings.
		MyPrefManager.saveData(Scree2LocationUpdaterActivity.this, 13, String.valueOf(location.getLatitude()));
		MyPrefManager.saveData(Scree2LocationUpdaterActivity.this, 14, String.valueOf(location.getLongitude()));
	}

	/**
	 * Start location updates
	 */
	@SuppressWarnings("deprecation")
	private void startPeriodicUpdates() {
		mLocationClient.requestLocationUpdates(mLocationRequest, this);

	}

	/**
	 * Stop location updates
	 */
	private void stopPeriodicUpdates() {
		mLocationClient.removeLocationUpdates(this);

	}

}
