/*
 * Adds a SmartLocation session while the activity is resumed, alongside the inherited
 * LocationClient updates. Both write latitude and longitude to MyPrefManager slots 13 and 14. The
 * session asks for updates every 5 seconds, and at most every 1 second. It uses NAVIGATION while
 * in a vehicle or on a bicycle and BEST_EFFORT otherwise. It stops after the first non-null fix,
 * or on pause.
 */
package com.melvafen.pack0.location;

import android.location.Location;

import com.melvafen.pack0.utilities.MyPrefManager;
import com.google.android.gms.location.DetectedActivity;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.SmartLocationOptions;
import io.nlopez.smartlocation.UpdateStrategy;

public class Screen1MelvafenLocationFinderActivity extends Scree2LocationUpdaterActivity {

	private static final String PACKAGE_NAME = "com.melvafen";

	@Override
	public void onResume() {
		super.onResume();
		// super.onResume runs first, so the inherited preference flag is restored before tracking
		// starts.
		startLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// super.onPause runs first, so the flag is committed before the session stops.
		stopLocation();
	}

	/**
	 * Start location tracking
	 */
	private void startLocation() {

		SmartLocationOptions options = new SmartLocationOptions();
		options
				.setPackageName(PACKAGE_NAME)
				.setInterval(5000)
				.setFastestInterval(1000)
				.setDefaultUpdateStrategy(UpdateStrategy.BEST_EFFORT)
				.setOnActivityRecognizerUpdatedNewStrategy(new SmartLocationOptions.OnActivityRecognizerUpdated() {
					@Override
					public UpdateStrategy getUpdateStrategyForActivity(DetectedActivity detectedActivity) {
						// Example: IN_VEHICLE gives NAVIGATION, while ON_FOOT or STILL falls to
						// the default, BEST_EFFORT.
						switch (detectedActivity.getType()) {
							case DetectedActivity.IN_VEHICLE:
								return UpdateStrategy.NAVIGATION;
							case DetectedActivity.ON_BICYCLE:
								return UpdateStrategy.NAVIGATION;
							default:
								return UpdateStrategy.BEST_EFFORT;
						}
					}
				});

		SmartLocation.getInstance().start(this, options, new SmartLocation.OnLocationUpdatedListener() {
			@Override
			public void onLocationUpdated(Location location, DetectedActivity detectedActivity) {
				if (location != null) {
					MyPrefManager.saveData(Screen1MelvafenLocationFinderActivity.this, 13, String.valueOf(location.getLatitude()));
					MyPrefManager.saveData(Screen1MelvafenLocationFinderActivity.this, 14, String.valueOf(location.getLongitude()));

					// Only the first non-null fix is kept; null updates leave the session running.
					stopLocation();
				}
			}
		});
		Location tryLastLocation = SmartLocation.getInstance().getLastKnownLocation(this);
		DetectedActivity tryLastActivity = SmartLocation.getInstance().getLastKnownActivity(this);
		// The cached location is saved only if a cached activity also exists; a later live fix
		// overwrites it.
		if (tryLastLocation != null && tryLastActivity != null) {
			MyPrefManager.saveData(Screen1MelvafenLocationFinderActivity.this, 13, String.valueOf(tryLastLocation.getLatitude()));
			MyPrefManager.saveData(Screen1MelvafenLocationFinderActivity.this, 14, String.valueOf(tryLastLocation.getLongitude()));


		}

	}

	/**
	 * Stop location tracking
	 */
	private void stopLocation() {

		// stopLocation can run twice per session, after the first fix and again on pause, and any
		// exception from stop or cleanup is discarded.
		try{
			SmartLocation.getInstance().stop(this);
			SmartLocation.getInstance().cleanup(this);
		}catch(Exception e){

		}

	}



}
