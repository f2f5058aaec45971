// Stand-in for MapFragment of Google Play services maps (old API with getMap()): a framework fragment showing a blank
// view. Its GoogleMap draws nothing and only records markers and camera.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap() {
		if (mMap == null) {
			mMap = new GoogleMap();
		}
		return mMap;
	}
}
