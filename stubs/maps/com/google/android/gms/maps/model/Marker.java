// Stand-in for Google Maps (not served by the registries): a marker added to the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    /**
     * Drops icon and snippet; Google Maps markers keep them.
     */
    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
