/*
 * Sets up the map shared by the chatroom list fragments. A subclass assigns googleMap first and
 * then calls initialiseMap. That method reads the saved latitude and longitude strings into the
 * public fields, locks most map gestures and controls, and centres on a marker when both values
 * are stored. The coordinate strings stay in those fields for later use by subclasses.
 */
package com.melvafen.pack1.chatroomfragments;

import android.support.v4.app.Fragment;

import com.melvafen.pack0.utilities.MyPrefManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class BaseFragment extends Fragment {
    public GoogleMap googleMap;
    public String strLongitude;
    public String strLatitude;

    public void initialiseMap() {
        // 13 and 14 are the preference keys of the stored latitude and longitude
        strLatitude = (String) MyPrefManager.getData(getActivity(), 13);
        strLongitude = (String) MyPrefManager.getData(getActivity(), 14);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setMyLocationEnabled(false);
        UiSettings uiSettingsObj = googleMap.getUiSettings();
        uiSettingsObj.setZoomControlsEnabled(false); // true to enable
        uiSettingsObj.setScrollGesturesEnabled(false);
        uiSettingsObj.setMyLocationButtonEnabled(false);
        uiSettingsObj.setCompassEnabled(true);
        uiSettingsObj.setRotateGesturesEnabled(true);
        uiSettingsObj.setZoomGesturesEnabled(false);
        // Only when both strings are present are zoom controls turned back on, the map cleared and
        // marked, and the camera moved to zoom level 15. A stored value that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        if (strLatitude != null && strLongitude != null) {
            for (int i = 1; i <= 1; i++) {
                uiSettingsObj.setZoomControlsEnabled(true);
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions()
                        .title("Current position")
                        .position(new LatLng(Double.parseDouble(strLatitude),
                                Double.parseDouble(strLongitude))));

                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(Double
                                        .parseDouble(strLatitude), Double
                                        .parseDouble(strLongitude)),
                                15.0f));
            }
        }
    }
}
