/*
 * Shows a satellite map with a skull marker for each kill in the shared state that has a location,
 * and opens a KillViewActivity for a tapped marker. onCreateView adds a SupportMapFragment into
 * the map container once, and setUpMapIfNeeded asks it for the map asynchronously. setMap then
 * stores the map, places markers while collecting their bounds, and moves the camera to fit them.
 * It also maps each marker to its kill JSON for the click handler. The refresh menu item restarts
 * LoadingActivity and finishes the host activity.
 */
package com.prisaria.hwassassin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prisaria.hwassassin.model.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends BaseFragment {

    private View v;

    /**
     * Null until onMapReady delivers the map; setUpMapIfNeeded only sends a request while it is
     * null.
     */
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v =  inflater.inflate(R.layout.map_view, container, false);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);
        // map_view's map is a container: the map fragment is added there as a child.
        if (getChildFragmentManager().findFragmentById(R.id.map) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.map, new SupportMapFragment()).commit();
            // commit is asynchronous, so the pending add is run now; without it, findFragmentById
            // in setUpMapIfNeeded would not yet find the new fragment.
            getChildFragmentManager().executePendingTransactions();
        }
        setUpMapIfNeeded();
        return v;
    }

    private void setUpMapIfNeeded() {

        if (mMap == null)
        {
            SupportMapFragment frag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            frag.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    setMap(googleMap);
                }
            });

        }

    }

    private void setMap(GoogleMap gm)
    {

        mMap = gm;

        if (mMap != null)
        {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            // My-location display needs location permission at runtime, and this call sits outside
            // the try block below.
            mMap.setMyLocationEnabled(true);

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            try {
                JSONArray kills = Constants.getState().getJSONArray("kills");
                // Filled in the loop and read by the marker click listener to find the kill behind
                // a tapped marker.
                final HashMap<Marker, JSONObject> idMap = new HashMap<Marker, JSONObject>();

                for (int i = 0; i < kills.length(); i++)
                {
                    JSONObject kill = kills.getJSONObject(i);

                    double lat = kill.getDouble("lat");
                    double lng = kill.getDouble("lng");

                    // A kill at exactly 0,0 is treated as having no location and gets no marker.
                    if (lat == 0 && lng == 0)
                        continue;

                    // The title uses the first word of each name, for example killer "Ann Lee" and
                    // victim "Bo Cruz" give "Ann->Bo".
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lng))
                            .title(kill.getString("killer_name").split(" ")[0] + "->" + kill.getString("victim_name").split(" ")[0])
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.skull_marker))
                            .snippet("Tap for info");

                    Marker m = mMap.addMarker(marker);
                    boundsBuilder.include(m.getPosition());
                    idMap.put(m, kill);
                }

                // build throws IllegalStateException when no point was included, that is, when no
                // kill had a location. The catch below then skips the camera move and the click
                // listener.
                LatLngBounds bounds = boundsBuilder.build();
                // Fits the bounds into a 300 by 500 pixel area with 5 pixels of padding.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 300, 500, 5);
                mMap.animateCamera(cu);

                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        KillViewActivity killViewActivity  = new KillViewActivity();
                        killViewActivity.data = idMap.get(marker);
                        // The kill view is pushed onto the first tab in tabs, whichever tab is
                        // showing. Returning true marks the click as handled.
                        mActivity.pushFragments(AppMainFragmentActivity.tabs[0], killViewActivity, true, true);
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_refresh)
        {
            // Refresh restarts LoadingActivity and finishes the host so the whole state is fetched
            // again.
            Intent i = new Intent(mActivity, LoadingActivity.class);
            startActivity(i);
            mActivity.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
