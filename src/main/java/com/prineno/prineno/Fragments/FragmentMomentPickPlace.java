/*
 * Lets the user choose a place, either by tapping a suggestion in an autocomplete field or by
 * opening a separate map screen. onAttach requires the host activity to implement
 * OnPlaceChosenListener and keeps its fragment manager. onCreateView wires the cancel, back and
 * open-maps views to onClick. onViewCreated attaches the suggestion adapter, seeded with whatever
 * location setLastKnownLocation stored before that point. A tapped suggestion is reported to the
 * host at once, while the map screen's result goes to the activity, because the activity starts
 * it.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.prineno.prineno.Activities.MapsActivityCurrentPlace;
import com.prineno.prineno.Adapters.GooglePlacesAdapter;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

public class FragmentMomentPickPlace extends Fragment implements View.OnClickListener {

    /**
     * Callback the host activity must implement; it receives each suggestion the user taps.
     */
    public interface OnPlaceChosenListener {
        void onPlaceChosen(Place place);
    }

    private OnPlaceChosenListener listener;

    private Context context;
    private static final String LOG_TAG = "Pick a place";
    private FragmentManager fm;
    private Place chosenPlace = null;
    private AutoCompleteTextView et_filter;
    private LatLng lastKnownLocation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the host is an AppCompatActivity. Because fm is the activity's manager,
        // popBackStack in onClick pops the activity's back stack.
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
        try {
            listener = (OnPlaceChosenListener) context;
        } catch (ClassCastException e) {
            // Rethrows with the host's name, so a host missing the interface fails when attached
            // rather than on the first selection.
            throw new ClassCastException(context.toString() + " must implement OnPlaceChosenListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_place, container, false);

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvCancel.setText(context.getString(R.string.cancel));
        et_filter = (AutoCompleteTextView) view.findViewById(R.id.et_filter);

        View iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);


        TextView tvOpenMaps = (TextView) view.findViewById(R.id.tv_open_maps);
        tvOpenMaps.setVisibility(View.VISIBLE);
        tvOpenMaps.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // lastKnownLocation is read only here for the adapter. A location set after the view
        // exists reaches only the map intent.
        GooglePlacesAdapter adapter = new GooglePlacesAdapter(context, R.layout.places_autocomplete_row, lastKnownLocation);
        et_filter.setAdapter(adapter);
        et_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast relies on the adapter's items being Place objects.
                chosenPlace = (Place) adapterView.getItemAtPosition(i);
                listener.onPlaceChosen(chosenPlace);
                // The field shows the chosen name after the host has been told.
                et_filter.setText(chosenPlace.getName());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                fm.popBackStack();
                break;
            case R.id.tv_cancel:
                // Cancel works in two steps. Text such as " a " is cleared; empty or
                // whitespace-only text leaves the screen instead.
                if (et_filter.getText().toString().trim().length() > 0) {
                    et_filter.setText("");
                } else {
                    fm.popBackStack();
                }
                break;
            case R.id.tv_open_maps:
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                // Started through the activity, so the REQUEST_MAP result arrives in the
                // activity's onActivityResult, not this fragment's.
                Intent intent = new Intent(context, MapsActivityCurrentPlace.class);
                // Coordinates are added only when a location is known; otherwise the map activity
                // gets no position extras.
                if (lastKnownLocation != null) {
                    intent.putExtra("latitude", lastKnownLocation.latitude);
                    intent.putExtra("longitude", lastKnownLocation.longitude);
                }
                ((AppCompatActivity) context).startActivityForResult(intent, Constants.REQUEST_MAP);
                break;
            default:
                break;
        }
    }

    /**
     * Only affects the adapter if called before onViewCreated; later map launches always see the
     * latest value.
     */
    public void setLastKnownLocation(LatLng lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

}
