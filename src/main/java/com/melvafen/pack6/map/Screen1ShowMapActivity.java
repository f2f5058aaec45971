package com.melvafen.pack6.map;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvafen.R;
import com.melvafen.pack0.utilities.MyPrefManager;

/**
 * Opened by a shake (MelvafenApplicationClass.onShake): a map with a marker on the user's last
 * stored position (keys 13 and 14), set up like the chat room list's map in BaseFragment.
 */
public class Screen1ShowMapActivity extends Activity {

	private GoogleMap googleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen1_show_map);
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_show)).getMap();
		initialiseMap();
	}

	private void initialiseMap() {
		String strLatitude = (String) MyPrefManager.getData(this, 13);
		String strLongitude = (String) MyPrefManager.getData(this, 14);
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Without a stored position the map keeps its default view
		if (strLatitude != null && strLongitude != null) {
			LatLng position = new LatLng(Double.parseDouble(strLatitude), Double.parseDouble(strLongitude));
			googleMap.clear();
			googleMap.addMarker(new MarkerOptions().title("Current position").position(position));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
		}
	}
}
