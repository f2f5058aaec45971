// Stand-in for MarkerOptions of Google Play services maps.
package com.google.android.gms.maps.model;

/**
 * Only title and position, unlike Play services.
 */
public final class MarkerOptions {

	private String mTitle;

	private LatLng mPosition;

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
