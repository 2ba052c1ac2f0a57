/*
 * A card holding a Google MapView that places a marker for each trip or moment location and fits
 * the camera around them, plus a button that opens the new-trip fragment. The map loads
 * asynchronously, and onMapReady picks the data once: a list given through setMomentsLocations,
 * otherwise the trips of the user named by setLocationOwnerId, otherwise the current user's trips,
 * both fetched through WebServices. Setters therefore only take effect if called before the map is
 * ready. The MapView lifecycle is forwarded from attach and detach.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentCreateNewTrip;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONException;

public class MapCard extends RelativeLayout implements OnMapReadyCallback {

    /**
     * map_card is the root returned by inflate, which is this card itself; viewup and viewdown are
     * the top and bottom separators.
     */
    private View map_card, card_button,viewup,viewdown;
    private TextView tv, tv_title;
    private ImageView image;
    private MapView mMapView;
    private GoogleMap myMap;
    /**
     * Null means the current user's trips are shown; a value selects the trips of that user
     * instead.
     */
    private String locationOwnerId = null;
    /**
     * When not null, these locations are drawn directly and no web request is made.
     */
    private List<Trip.TripOrMomentLocation> momentsLocations;
    /**
     * isDetail switches on the top separator and recolours the title when data comes from the web.
     */
    private boolean isDetail = false, isMomentDetail;
    private Trip trip;

    private Context context;

    public MapCard(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MapCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MapCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        map_card = inflate(getContext(), R.layout.card_map, this);
        card_button = map_card.findViewById(R.id.button_add);
        image = (ImageView) map_card.findViewById(R.id.iv_button_card_image);
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.add_trip3x));
        tv = (TextView) map_card.findViewById(R.id.tv_button_card_text);
        tv.setText(context.getString(R.string.create_my_first_trip));
        // Button text is set to 13 scaled pixels, independent of the layout's size.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv_title = (TextView) map_card.findViewById(R.id.tv_title);

        mMapView = (MapView) map_card.findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded by hand; here it is created without saved
        // state and resumed at construction, then paused while the card is off the window and
        // resumed when it is back.
        mMapView.onCreate(null);
        mMapView.onResume();

        // onMapReady is called later, once the GoogleMap instance exists; until then myMap stays
        // null.
        mMapView.getMapAsync(this);

        viewup = map_card.findViewById(R.id.viewup);
        viewdown = map_card.findViewById(R.id.viewdown);

        card_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared invited-friends state is reset to null before the new-trip screen
                // opens.
                TravelerMainActivity.setInvitedFriends(null);
                FragmentCreateNewTrip fragment = new FragmentCreateNewTrip();
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container, fragment, "FRAGMENT_NEW_TRIP").addToBackStack("FRAGMENT_NEW_TRIP").commit();
                // The shared toolbar is hidden for the new-trip screen, and nothing in this class
                // shows it again.
                TravelerMainActivity.toolbar.setVisibility(GONE);
            }
        });
    }


    /**
     * Only makes the add button visible; the map content is not touched.
     */
    public void bind() {
        card_button.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already resumed the map, so the first attach resumes it a second
        // time; later attaches resume it after a pause.
        mMapView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The map is paused before the view is detached.
        mMapView.onPause();
        super.onDetachedFromWindow();
    }

    public void showLowerSeparator(boolean show){
        if(show){
            viewdown.setVisibility(VISIBLE);
        }else{
            viewdown.setVisibility(GONE);
        }
    }

    public void showTopSeparator(boolean show){
        if(show){
            viewup.setVisibility(VISIBLE);
        }else{
            viewup.setVisibility(GONE);
        }
    }

    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setLocationOwnerId(String locationOwnerId) {
        this.locationOwnerId = locationOwnerId;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        myMap = googleMap;
        // A list supplied by setMomentsLocations takes priority over both web requests.
        if (momentsLocations != null) {
            drawLocationsOnMap(momentsLocations);
        } else {

            // No owner id means the current user's own trip locations; the title keeps its text
            // from the layout.
            if (locationOwnerId == null) {

                if (isDetail())
                {
                    viewup.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(context.getResources().getColor(R.color.color_prineno_font));
                }

                // Locations of all trips of the current user
                WebServices.getUserTripsLocations(context, new WebServices.ReturnTripOrMomentLocations() {
                    @Override
                    public void returnTripOrMomentLocations(List<Trip.TripOrMomentLocation> tripOrMomentLocations) {
                        drawLocationsOnMap(tripOrMomentLocations);
                    }
                });
            } else {
                // Logged at error level on this branch, even though it is normal flow.
                Log.e("Map card: ", "trip not null");
                tv_title.setText(context.getString(R.string.trip_map));

                // In detail mode the title is black here, whereas the current-user branch uses
                // color_prineno_font.
                if (isDetail()){
                    viewup.setVisibility(View.VISIBLE);
                    tv_title.setTextColor(context.getResources().getColor(android.R.color.black));
                }

                // Locations of all trips of the visited user
                WebServices.getVisitedUserTripsLocations(context, locationOwnerId, new WebServices.ReturnTripOrMomentLocations() {
                    @Override
                    public void returnTripOrMomentLocations(List<Trip.TripOrMomentLocation> tripOrMomentLocations) {
                        drawLocationsOnMap(tripOrMomentLocations);
                    }
                });
            }
        }
    }

    /**
     * Requires myMap to be set, so it must only run after onMapReady. Markers are added without
     * clearing earlier ones, so repeated calls add more markers to the same map.
     */
    public void drawLocationsOnMap(List<Trip.TripOrMomentLocation> tripOrMomentLocations) {
        try {

            // A null or empty list adds nothing and leaves the camera where it is.
            if (tripOrMomentLocations != null && tripOrMomentLocations.size()>0) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (int i= 0; i < tripOrMomentLocations.size(); i++) {
                    // Coordinates are stored longitude first and latitude second, so index 1 is
                    // the latitude: [13.4, 52.5] becomes LatLng(52.5, 13.4). A JSONException while
                    // reading a location ends the loop, but markers already added stay.
                    LatLng latLng = new LatLng((double) tripOrMomentLocations.get(i).getLocation().getCoordinates().get(1), (double) tripOrMomentLocations.get(i).getLocation().getCoordinates().get(0));
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker));
                    myMap.addMarker(markerOptions);
                    builder.include(markerOptions.getPosition());
                }

                // Fit the camera to all markers once the view has been laid out
                try {
                    // The bounds cover every marker, with 50 px of padding around them. The move
                    // is posted because a bounds update needs the map to have a size, which it
                    // only has after layout.
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                    map_card.post(new Runnable() {
                        @Override
                        public void run() {
                            myMap.moveCamera(cu);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only read in onMapReady, so it must be called before the map is ready. isMomentDetail is
     * stored but not read anywhere in this class.
     */
    public void setMomentsLocations(List<Trip.TripOrMomentLocation> momentsLocations, boolean isMomentDetail) {
        this.momentsLocations = momentsLocations;
        this.isMomentDetail = isMomentDetail;
    }
}
