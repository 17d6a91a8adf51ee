// Stand-in for Google Maps (not served by the registries): keeps map type, markers, last camera update and marker click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_SATELLITE = 2;

    public int mapType;
    public boolean myLocationEnabled;
    public final List<Marker> markers = new ArrayList<Marker>();
    public CameraUpdate lastCameraUpdate;
    public OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only stores the flag, with no location permission check, unlike Google Maps, which throws
     * without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Only stores the update; Google Maps moves the camera.
     */
    public void animateCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
