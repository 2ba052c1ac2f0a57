/*
 * Shows the signed-in user's trips as a list with a cover image and a title, and opens the
 * create-moment screen for the trip that is tapped. onCreateView builds the view and hides the
 * activity's shared toolbar. Each onResume asks the web service for the first 10 trips and, for a
 * user whose type identifier is "traveler", fills the list through the inner adapter. Tapping a
 * row adds a FragmentCreateNewMoment for that trip on the back stack, and the back icon pops the
 * back stack. On destroy the toolbar is shown again unless the edit-profile fragment is present.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
  My Trips
 */

public class FragmentTravelerSelectTrip extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Context from onAttach, cast to AppCompatActivity in onDestroy, onClick and onItemClick to
     * reach the support fragment manager.
     */
    private Context context;
    private ListView lv_trips;
    private TextView tv_no_trips;
    /**
     * Singleton user read in onCreateView; in the trips callback its type decides whether the
     * result is shown at all.
     */
    private User user;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        Fragment myFragment = fm.findFragmentByTag("FRAGMENT_EDIT_PROFILE");

        // Undoes the toolbar hiding done in onCreateView, except while a fragment tagged
        // FRAGMENT_EDIT_PROFILE is still found.
        if (myFragment == null)
            TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traveler_select_trip, container, false);
        TravelerMainActivity.toolbar.setVisibility(View.GONE);
        tv_no_trips = view.findViewById(R.id.tv_no_trips);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        lv_trips = view.findViewById(R.id.lv_select_trip);
        user = User.getInstance();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and always asks for the first page (skip 0, 10 results), so a new
        // adapter replaces the old one each time. The click listener is set here because the list
        // view only exists after onCreateView.
        getMyTrips(0, 10);
        lv_trips.setOnItemClickListener(this);
    }

    private void getMyTrips(int skip, int results) {

        WebServices.getMyTrips(context, skip, results, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> list) {
                // Results for a user whose type identifier is not "traveler" are dropped, and both
                // views keep their current visibility.
                if (user.getUserType().getIdentifier().equals("traveler")) {
                    // An empty list shows the no-trips text and hides the list, so the adapter
                    // below is never built with zero trips; trips show the list again.
                    if (list.size() > 0) {
                        tv_no_trips.setVisibility(View.GONE);
                        lv_trips.setVisibility(View.VISIBLE);
                        SelectTripAdapter adapter = new SelectTripAdapter(context, list);
                        lv_trips.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        tv_no_trips.setVisibility(View.VISIBLE);
                        lv_trips.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back: {
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                fm.popBackStack();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's getItem, so it is the Trip at that index in the list
        // from the last response.
        Trip theTrip = (Trip) parent.getItemAtPosition(position);
        FragmentCreateNewMoment fragment = new FragmentCreateNewMoment();
        // The new screen is added over this one rather than replacing it, and the back-stack entry
        // lets back remove it again.
        fragment.setTrip(theTrip);

        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, fragment, "FRAGMENT_NEW_MOMENT")
                .addToBackStack("FRAGMENT_NEW_MOMENT")
                .commit();

    }

    /**
     * Adapter over the trips of one response. Each row shows the trip title and loads the trip's
     * mobile cover URL into the rounded image view with Picasso.
     */
    private class SelectTripAdapter extends BaseAdapter {
        private Context context;
        private List<Trip> tripList;
        private LayoutInflater inflater;
        private String TAG = "select trip";

        public SelectTripAdapter(Context context, List<Trip> tripsList) {
            this.context = context;
            this.tripList = tripsList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Together with getItemViewType returning the position, this gives every row its own
            // view type, so a recycled view is only handed back for the same position. For
            // example, 10 trips give 10 types.
            return getCount();
        }

        @Override
        public int getCount() {
            return tripList.size();
        }

        @Override
        public Object getItem(int position) {
            return tripList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are only stable for the lifetime of this list.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on every call, but it is replaced by the tagged holder when
            // convertView is reused.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.section_select_trip, parent, false);
                holder.tv_trip_title = convertView.findViewById(R.id.tv_trip_title);
                holder.tv_trip_location = convertView.findViewById(R.id.tv_trip_location);
                holder.iv_trip_cover = convertView.findViewById(R.id.iv_trip_cover);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any exception while binding, for example a trip without a mobile cover, is logged as
            // a warning. The row is still returned with whatever was set before the failure.
            try {
                holder.tv_trip_title.setText(tripList.get(position).getTitle());
                Picasso.with(context)
                        .load(tripList.get(position).getCoverWebMobile().getUrl())
                        .into(holder.iv_trip_cover);

            } catch (Exception e) {
                Log.w(TAG, "No profile picture found");
            }

            return convertView;
        }

        class ViewHolder {
            SelectableRoundedImageView iv_trip_cover;
            TextView tv_trip_title, tv_trip_location;
        }

    }
}
