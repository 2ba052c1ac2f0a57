/*
 * Lets the user pick a place from search suggestions. An optional latitude/longitude pair in the
 * starting intent centers the map at zoom 15 once it is ready, and it is also handed to
 * GooglePlacesAdapter. Choosing a suggestion sends its coordinates, name, place id and location
 * text back as RESULT_OK extras and finishes the activity. The MapView works only because onCreate
 * and onResume are forwarded to it.
 */
package com.prineno.prineno.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.prineno.prineno.Adapters.GooglePlacesAdapter;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.R;

/**
 * Picking a moment's place on the map: the places found near the given location (or the
 * default one) are searched as the user types; the one picked goes back to the caller.
 */
public class MapsActivityCurrentPlace extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mapView;
    /**
     * Stays null when either extra is missing. onMapReady then leaves the camera where it is, and
     * the adapter is given null.
     */
    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_current_place);
        Intent intent = getIntent();
        // Both extras are checked first, so the 0 defaults are never taken as real coordinates.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude"))
            location = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));

        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get its own onCreate before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        AutoCompleteTextView et_filter = (AutoCompleteTextView) findViewById(R.id.et_filter);
        et_filter.setAdapter(new GooglePlacesAdapter(this, R.layout.places_autocomplete_row, location));
        et_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning Place objects from its items.
                returnPlace((Place) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (location != null)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }

    private void returnPlace(Place place) {
        Intent data = new Intent();
        // Place keeps float coordinates. They are widened to double here, so they must be read
        // back with getDoubleExtra under the keys "lat" and "lng".
        data.putExtra("lat", (double) place.getLatitude());
        data.putExtra("lng", (double) place.getLongitude());
        data.putExtra("address", place.getName());
        data.putExtra("place_id", place.getPlaceId());
        data.putExtra("place_description", place.getLocationString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume is the only lifecycle call forwarded besides onCreate.
        mapView.onResume();
    }
}
