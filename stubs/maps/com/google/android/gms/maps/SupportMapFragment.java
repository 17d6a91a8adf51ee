// Stand-in for Google Maps (not served by the registries): a fragment showing a plain coloured area and holding one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFF3A5F3A);
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        // Called before returning, unlike Google Maps' later callback.
        callback.onMapReady(mMap);
    }
}
