/*
 * Shows one trip in detail: a header card, a map of its moment locations and a paged list of its
 * moments with pull-to-refresh and load-more. The trip must be handed in through setTrip before
 * the view is built, or come back from the saved state, because onCreateView and onViewCreated
 * read it straight away. onViewCreated binds the cards and starts the first page through
 * getMoments. Later pages come from loadMore when the CardAdapter asks for more, and refresh
 * resets the offset and the list. The trip's owner can add a moment to an open trip or finalize
 * it, and a blocked-user action from the adapter refreshes other lists and leaves the screen.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.CardAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.ViewModels.MapCard;
import com.prineno.prineno.ViewModels.TravelerTripDetailCard;

import java.util.ArrayList;
import java.util.List;

/*
  Trip detail, User Trips
 */

public class FragmentTripDetail extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CardAdapter.returnAction {

    /**
     * Static, so it holds the refresh layout of the most recently created view of this fragment.
     */
    private static SwipeRefreshLayout mySwipeRefreshLayout;
    public TravelerTripDetailCard travelerTripDetailCard;
    private String TAG = "trip_detail";
    /**
     * List shared with the CardAdapter. Pages are appended to it, and during load-more a trailing
     * null marks the loading row.
     */
    private List<Moment> globalMomentList = new ArrayList<>();
    /**
     * Offset of the next page, equal to the number of moments received so far; refresh resets it
     * to 0.
     */
    private int Skip = 0;
    private int ResultsPerPage = 10;
    private RecyclerView rv_moments;
    private CardAdapter adapter = null;
    private Context context;
    /**
     * Activity's support fragment manager, captured in onAttach and used in onDestroyView to look
     * up other screens by tag.
     */
    private FragmentManager fm;
    private ImageView iv_back;

    private MapCard map_card;
    private RelativeLayout lo_add_moment, lo_finalize_trip;

    private ImageView iv_navigation_drawer;
    private Trip trip;
    private int position;
    private ProgressBar pb;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When no search fragment is present but one of the main tab fragments is, the shared
        // toolbar is switched back from the back arrow to the drawer icon that onCreateView
        // swapped.
        Fragment myFragmentSearch = fm.findFragmentByTag("FRAGMENT_SEARCH");
        if (myFragmentSearch == null) {

            Fragment myFragmentFeed = fm.findFragmentByTag("FRAGMENT_MY_FEED");
            Fragment myFragmentDiscover = fm.findFragmentByTag("FRAGMENT_DISCOVER");
            Fragment myFragmentMyPlaces = fm.findFragmentByTag("FRAGMENT_MY_PLACES");
            Fragment myFragmentMyProfile = fm.findFragmentByTag("FRAGMENT_MY_PROFILE");

            if (myFragmentFeed != null ||
                    myFragmentDiscover != null ||
                    myFragmentMyPlaces != null ||
                    myFragmentMyProfile != null) {
                iv_back.setVisibility(View.INVISIBLE);
                iv_navigation_drawer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trip is stored serialized so onCreateView can restore it after recreation, when
        // setTrip has not been called on the new instance.
        outState.putSerializable("trip", trip);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_detail, container, false);

        if (savedInstanceState != null) {
            setTrip((Trip) savedInstanceState.getSerializable("trip"));
        }
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        // The toolbar is shown without a navigation icon; its own back and drawer image views are
        // toggled below instead.
        TravelerMainActivity.toolbar.setNavigationIcon(null);
        pb = (ProgressBar) view.findViewById(R.id.pb);

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest,
                R.color.profile_background_darkest,
                R.color.profile_background_darkest,
                R.color.profile_background_darkest);

        // These icons are found in the activity's toolbar, not in this fragment's layout, so their
        // state outlives this view and is reset in onDestroyView.
        iv_back = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                fm.popBackStack();
            }
        });
        iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        iv_navigation_drawer.setVisibility(View.INVISIBLE);

        mySwipeRefreshLayout.setOnRefreshListener(this);

        map_card = (MapCard) view.findViewById(R.id.map_card);
        map_card.setDetail(true);
        // The trip and its owner must already be set here; a null trip throws before the view is
        // returned.
        map_card.setLocationOwnerId(getTrip().getOwner().get_id());
        map_card.setMomentsLocations(trip.getMomentsLocations(), true);

        lo_add_moment = (RelativeLayout) view.findViewById(R.id.lo_add_moment);
        lo_add_moment.setOnClickListener(this);

        lo_finalize_trip = (RelativeLayout) view.findViewById(R.id.lo_finalize_trip);
        lo_finalize_trip.setOnClickListener(this);

        travelerTripDetailCard = (TravelerTripDetailCard) view.findViewById(R.id.travelerTripDetailCard);

        rv_moments = view.findViewById(R.id.rv_moments);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_moments.setLayoutManager(mLayoutManager);
        rv_moments.setNestedScrollingEnabled(false);

        // The adapter is built now but attached to the RecyclerView only once a non-empty page
        // arrives in getMoments. It is given globalMomentList itself, which this fragment changes
        // and then notifies.
        adapter = new CardAdapter(getTrip(), globalMomentList, context);
        adapter.onActionReturn(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        travelerTripDetailCard.setTrip(getTrip());
        travelerTripDetailCard.bind();
        map_card.showTopSeparator(true);

        // Only the owner of a trip with no end date gets the add-moment and finalize buttons.
        if (getTrip().getOwner().get_id().equals(User.getInstance().get_id()) && trip.getEndDate() == null) {
            lo_add_moment.setVisibility(View.VISIBLE);
            lo_finalize_trip.setVisibility(View.VISIBLE);
            map_card.showLowerSeparator(true);
        }

        // First page load, started after the cards are bound, because its callback uses pb, the
        // refresh layout and rv_moments.
        getMoments();
    }

    public void getMoments() {
        try {
            pb.setVisibility(View.VISIBLE);
            // Requests ResultsPerPage moments starting at the current Skip, which is 0 on first
            // load and after refresh.
            WebServices.getMomentsByTrip(context, this.getTrip().get_id(), Skip, ResultsPerPage, new WebServices.ReturnMomentList() {
                @Override
                public void returnMomentList(List<Moment> list) {
                    pb.setVisibility(View.GONE);

                    // A null list, as from a failed request, changes nothing else: the list and
                    // Skip stay as they were.
                    if (list != null) {
                        mySwipeRefreshLayout.setRefreshing(false);
                        globalMomentList.addAll(list);

                        if (globalMomentList.size() > 0) {
                            // The adapter and load-more listener are attached again on every
                            // non-empty response, including after a refresh.
                            rv_moments.setAdapter(adapter);
                            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // Posted so loadMore runs after the adapter's current call
                                    // returns, instead of changing the list and notifying from
                                    // inside it.
                                    rv_moments.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMore();
                                        }
                                    });

                                }
                            });

                            // Advanced by this page's size, so 10 moments give a Skip of 10, also
                            // when the list already held earlier pages.
                            Skip += list.size();
                        }
                    }
                }
            });

            // Runs right after the request is sent, before its answer, so a pull-to-refresh
            // spinner stops at once; the success callback turns it off again.
            mySwipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            pb.setVisibility(View.GONE);
            Log.e(TAG, "no trip ");
        }
    }

    private void loadMore() {
        //add load more progress
        globalMomentList.add(null);
        // The null entry is notified as the last row; for example, with 10 moments it goes in at
        // index 10. It must stay last, because the callback removes the final element.
        adapter.notifyItemInserted(globalMomentList.size() - 1);

        // Reads this.trip directly, with the Skip reached so far; after the first page of 10 it
        // sends skip 10 and 10 results.
        WebServices.getMomentsByTrip(context, this.trip.get_id(), Skip, ResultsPerPage, new WebServices.ReturnMomentList() {
            @Override
            public void returnMomentList(List<Moment> list) {
//                remove loading item

                globalMomentList.remove(globalMomentList.size() - 1);
                // Advanced by the number of moments returned. For example, 10 then 4 moves Skip
                // from 10 to 24. An empty page, or none when the request failed, stops further
                // load-more requests.
                Skip += list == null ? 0 : list.size();

                if (list != null && list.size() > 0) {
                    globalMomentList.addAll(list);

                } else {
                    adapter.setMoreDataAvailable(false);
                }
                // Notified after both the removal and any additions, so the adapter sees the
                // loading row gone and the new moments in one change.
                adapter.notifyDataChanged();
            }
        });
    }

    public Trip getTrip() {
        return trip;
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView and onViewCreated
     * use the trip without a null check.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored for callers; nothing in this class reads it except the getter.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Drops every loaded moment and resets the offset, notifies the adapter so the old rows
     * disappear, then fetches the first page again.
     */
    public void refresh() {
        Skip = 0;
        globalMomentList.clear();
        adapter.notifyDataChanged();
        getMoments();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lo_add_moment:
                addNewMoment();
                break;

            case R.id.lo_finalize_trip: {
                finalizeTrip();
                break;
            }
        }
    }

    private void addNewMoment() {
        FragmentCreateNewMoment fragment = new FragmentCreateNewMoment();
        fragment.setTrip(trip);

        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, fragment, "FRAGMENT_NEW_MOMENT")
                .addToBackStack("FRAGMENT_NEW_MOMENT")
                .commit();

        // Hidden for the create-moment screen, which is added over this one on the back stack.
        TravelerMainActivity.toolbar.setVisibility(View.GONE);
    }

    private void finalizeTrip() {

        // Only the yes button sends the finalize request; any other response does nothing.
        PrinenoDialogs.decisionDialog(context, context.getString(R.string.finalize_trip_query), new PrinenoDialogs.DialogResponseListener() {
            @Override
            public void onDialogResponse(int response) {
                switch (response) {
                    case R.id.bt_yes: {
                        // The returned message is not inspected: whatever string the callback
                        // delivers, the owner buttons are hidden and the map's lower separator is
                        // removed.
                        WebServices.finalizeTrip(context, trip.get_id(), new WebServices.ReturnStringResponse() {
                            @Override
                            public void returnStringResponse(String message) {
                                lo_finalize_trip.setVisibility(View.INVISIBLE);
                                lo_add_moment.setVisibility(View.INVISIBLE);
                                map_card.showLowerSeparator(false);
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    public void refreshMomentComment(Moment momentComment) {
        // Replaces every moment whose id matches the given one, refreshes the list and marks the
        // detail card as closed for each match; with no match nothing changes.
        for (int i = 0; i < globalMomentList.size(); i++) {
            if (momentComment.get_id().equals(globalMomentList.get(i).get_id())) {
                Log.e(TAG, "moment: ");
                globalMomentList.set(i, momentComment);
                adapter.notifyDataSetChanged();
                travelerTripDetailCard.setClosedTrip(true);
            }
        }
    }

    // actions returned by the card adapter, such as a blocked user
    @Override
    public void actionBack(String action) {
        // Only "userBlocked" is handled. The discover-all and search-results (trips) lists are
        // refreshed if present, then this screen is left through the activity's back handling.
        // Both are pages found under their pager's tag in the child manager of the fragment that
        // holds the pager.
        if (action.equals("userBlocked")) {

            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            Fragment discover = fm.findFragmentByTag("FRAGMENT_DISCOVER");
            // Each lookup is null-checked, so when the discover screen or its first page is
            // absent, that list is skipped.
            FragmentDiscoverAll fragmentDiscoverAll = discover == null ? null : (FragmentDiscoverAll) discover.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_discover + ":0");

            if (fragmentDiscoverAll != null) {
                fragmentDiscoverAll.onRefresh();
            }

            Fragment queries = fm.findFragmentById(R.id.lo_search_results);
            FragmentSearchResults fragmentSearchResults = queries == null ? null : (FragmentSearchResults) queries.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_queries + ":0");

            if (fragmentSearchResults != null) {
                fragmentSearchResults.onRefresh();
            }

            // Leaves through the activity's back handling once the other lists have been
            // refreshed.
            getActivity().onBackPressed();
        }

    }
}
