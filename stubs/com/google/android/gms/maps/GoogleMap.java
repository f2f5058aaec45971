// Stand-in for GoogleMap of Google Play services maps: draws nothing (MapFragment shows a blank view) and records
// the markers and the camera position; getMarkers() is the stand-in's own way to read the markers back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final UiSettings mUiSettings = new UiSettings();

	private final List<Marker> mMarkers = new ArrayList<Marker>();

	private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);

	GoogleMap() {
	}

	/** No tiles are drawn, so the map type changes nothing. */
	public void setMapType(int type) {
	}

	/** No location layer is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void clear() {
		mMarkers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mCameraPosition;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}
}
