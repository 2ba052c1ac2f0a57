/*
 * Shows one place's details. The Place passed in the arguments supplies the cover image and
 * whether a booking button appears. A WebServices.getPlace request then fetches fresh data, and
 * its response fills the name, location, phone, map marker and logo. The book button's listener is
 * wired only inside that response. onClick then shows the booking page in the embedded WebView,
 * and the toolbar's shared back icon closes that page before it closes the fragment.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;

public class FragmentPlaceDetail extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private final String TAG = "FragmentPlaceDetail";
    private static final String ARG_PLACE = "ARG_PLACE_ID";
    /**
     * Set in onAttach and used later for image loading, resources and casts to AppCompatActivity,
     * so those calls need the fragment to be attached.
     */
    private Context context;
    /**
     * Found in onCreateView and made visible in onViewCreated. Its click listener is set only when
     * the place response arrives, so a tap before that does nothing.
     */
    private Button bt_book_now;
    /**
     * Assigned in onViewCreated, which runs before any click. The toolbar back handler checks its
     * visibility to decide whether to close the booking page or the whole fragment.
     */
    private WebView wv_place_website;
    /**
     * The Place from the arguments. onClick reads the booking URL from this object, not from the
     * Place parsed out of the server response.
     */
    private Place loc;

    /**
     * The Place goes in as a Serializable argument under ARG_PLACE, so onViewCreated can read
     * it back and it is restored with the fragment.
     */
    public static FragmentPlaceDetail newInstance(Place place) {
        FragmentPlaceDetail fragment = new FragmentPlaceDetail();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLACE, place);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the place's detail over the current screen, which add keeps underneath; Back returns
     * to it. The fixed tag means every place detail shares one tag and back-stack name.
     */
    public static void open(Context context, Place place) {
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container_undertoolbar, newInstance(place), "FRAGMENT_PLACE_DETAIL")
                .addToBackStack("FRAGMENT_PLACE_DETAIL")
                .commit();
    }

    public FragmentPlaceDetail() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        context = _context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_detail, container, false);

        // The toolbar is a static view shared through TravelerMainActivity. This fragment shows
        // it, removes the navigation icon, and uses its own back icon and drawer icon instead.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        TravelerMainActivity.toolbar.setNavigationIcon(null);

        bt_book_now = v.findViewById(R.id.bt_book_now);
        ImageView iv_back = TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back works in two steps: the first press hides an open booking page, and the
                // next press pops this fragment off the activity's back stack.
                if(wv_place_website.getVisibility() == View.VISIBLE) {
                    wv_place_website.setVisibility(View.GONE);
                }else {
                    ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
                }
            }
        });

        ImageView nav_drawer = TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        // INVISIBLE hides the drawer icon but keeps its space in the toolbar, so the other icons
        // do not shift.
        nav_drawer.setVisibility(View.INVISIBLE);

        return v;
    }



    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        // The arguments are present when the fragment is built through newInstance, and the cast
        // matches what newInstance stored under ARG_PLACE.
        loc = (Place) getArguments().getSerializable(ARG_PLACE);

        ImageView stub = view.findViewById(R.id.stub);
        // Any failure here, such as a missing cover or URL, is swallowed, so the stub keeps
        // whatever its layout shows.
        try {
            Picasso.with(context).load(loc.getCoverMobile().getUrl()).into(stub);
        }catch (Exception e){}

        wv_place_website = view.findViewById(R.id.wv_place_website);
        // The button is only ever made visible here. Without a booking URL it keeps the visibility
        // set in the layout.
        if(loc.getBookingUrl() != null){
            bt_book_now.setVisibility(View.VISIBLE);
        }


        //request place info
        WebServices.getPlace(context, loc.get_id(), new WebServices.ReturnStringResponse() {
            @SuppressLint("CheckResult")
            @Override
            public void returnStringResponse(String response) {
                // The user may have left the screen meanwhile.
                if (!isAdded())
                    return;
                final Parsers parser = new Parsers();
                final Place currentPlace = parser.placeParser(response);

                // Null fields leave the layout's text in place rather than writing null.
                if(currentPlace.getName() != null) {
                    ((TextView) view.findViewById(R.id.tv_hotel_name)).setText(currentPlace.getName());
                }

                if(currentPlace.getLocationString() != null) {
                    ((TextView) view.findViewById(R.id.tv_hotel_location)).setText(currentPlace.getLocationString());
                }

                MapView mMap = view.findViewById(R.id.map);
                // The MapView is started by hand with no saved state and resumed at once, so
                // getMapAsync can deliver a map inside this callback.
                mMap.onCreate(null);
                mMap.onResume();
                mMap.getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        LatLng coordinates = null;
                        try {
                            // The coordinate list holds longitude first and latitude second, as in
                            // GeoJSON. For example, [2.17, 41.38] becomes LatLng(41.38, 2.17).
                            coordinates = new LatLng((double) currentPlace.getLocation().getCoordinates().get(1), (double) currentPlace.getLocation().getCoordinates().get(0));
                        } catch (Exception e) {
                            // Missing or malformed coordinates: no marker and no camera move.
                            e.printStackTrace();
                            return;
                        }
                        MarkerOptions marker = new MarkerOptions().position(coordinates)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker));
                        googleMap.addMarker(marker);
                        builder.include(marker.getPosition());

                        // Centers on the single marker at zoom 17, a close, street-level view.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 17));
                    }
                });

                if(currentPlace.getPhone() != null) {
                    ((TextView) view.findViewById(R.id.tv_hotel_phone)).setText(currentPlace.getPhone());
                }

                final SelectableRoundedImageView hotel_logo = view.findViewById(R.id.iv_hotel_logo);
                //check if is owner?
                if(User.getInstance().isOwner()){
                    Log.d(TAG, "onViewCreated, company " + (currentPlace.getCompany() != null ? currentPlace.getCompany().getUrl() : null));
                    if(currentPlace.getCompany() != null){
                        RequestOptions options = new RequestOptions();
                        // Asks Glide for a 300×300 decode size and its automatic disk caching.
                        options.override(300, 300);
                        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                        // setDefaultRequestOptions applies these options to the request manager
                        // obtained for this context, not only to this one load.
                        Glide.with(context).setDefaultRequestOptions(options).load(currentPlace.getCompany().getUrl()).into(hotel_logo);

                        bt_book_now.setOnClickListener(FragmentPlaceDetail.this);
                    }else {
                        hotel_logo.setVisibility(View.GONE);
                        bt_book_now.setText(getString(R.string.reques_ownership));
                    }
                }else {
                    hotel_logo.setVisibility(View.GONE);
                    bt_book_now.setOnClickListener(FragmentPlaceDetail.this);
                }

                ImageView navigate = view.findViewById(R.id.imageView);
                navigate.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_geo));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        wv_place_website.setVisibility(View.VISIBLE);
        wv_place_website.loadUrl(loc.getBookingUrl());
        // The client is set right after the first load and catches links followed inside the page.
        // Loading each one in the same view and returning true keeps navigation in the WebView
        // instead of handing it to another app.
        wv_place_website.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

}
