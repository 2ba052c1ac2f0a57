/*
 * Shows another user's profile and, for travelers, a paged list of their published trips, reusing
 * the activity's shared toolbar for a back arrow. The friend must be set through setVisitedFriend
 * before the view is created, because onCreateView and every request read its id. Once the view
 * exists, getVisitedUser fetches the full profile and then, only for a "traveler" user type,
 * getVisitedTravelerTrips loads the first page. Later pages come from loadMore, fired by scrolling
 * to the bottom. Skip, publishedTrips, isLoading and loadMore are shared by the first load, paging
 * and swipe refresh.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.TripsAndArticlesAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.ViewModels.MapCard;
import com.prineno.prineno.ViewModels.ProfileCard;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FragmentVisitFriendProfile extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Public so that code outside the fragment can reach the card after the view is built.
     */
    public ProfileCard profile_card;
    private ImageView iv_back;
    private Context context;
    private FragmentManager fm;
    private String TAG = "visit profile";
    private User.Friend visitedFriend;
    private ImageView iv_navigation_drawer;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Offset of the next page request, advanced by the number of trips received so far.
     */
    public int Skip = 0;
    public int ResultsPerPage = 10;
    /**
     * Backs the adapter directly, so adding, clearing or replacing items here changes what the
     * list shows once the adapter is notified.
     */
    private List<UniversalModel> publishedTrips = new ArrayList<>();
    private RecyclerView rv_profile;
    private TripsAndArticlesAdapter adapter = null;
    private NestedScrollView nsv;
    private LinearLayout section_loading;
    private EditText et;

    /**
     * True while no page request is in flight; loadMore sets it false and its callback sets it
     * back, so one bottom-reach starts one request.
     */
    private boolean isLoading = true;
    /**
     * Stays true until a page comes back empty, which ends paging until a refresh.
     */
    private boolean loadMore = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fm = getFragmentManager();
    }

    /**
     * Puts the drawer icon back in place of the back arrow unless a "FRAGMENT_MY_PROFILE" or
     * "FRAGMENT_SEARCH" fragment is still in the manager, in which case the toolbar is left as it
     * is.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fm.findFragmentByTag("FRAGMENT_MY_PROFILE") == null && fm.findFragmentByTag("FRAGMENT_SEARCH") == null) {
            iv_back.setVisibility(View.INVISIBLE);
            iv_navigation_drawer.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mRoot = inflater.inflate(R.layout.fragment_my_profile2, container, false);

        // The toolbar is a static view owned by TravelerMainActivity, so these visibility changes
        // last after this fragment is gone until onDestroyView undoes them.
        iv_back = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
            }
        });

        iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        iv_navigation_drawer.setVisibility(View.INVISIBLE);

        profile_card = (ProfileCard) mRoot.findViewById(R.id.profile_card);

        nsv = (NestedScrollView) mRoot.findViewById(R.id.nsv);
        nsv.setNestedScrollingEnabled(true);

        MapCard map_card = (MapCard) mRoot.findViewById(R.id.map_card);
        map_card.setDetail(false);

        Trip fakeTripWithOwner = new Trip();
        User.Owner owner = new User.Owner();
        owner.set_id(getVisitedFriend().get_id());
        fakeTripWithOwner.setOwner(owner);
        // Reads the id of the friend set before creation; if no friend was set, this call fails.
        map_card.setLocationOwnerId(getVisitedFriend().get_id());

        mySwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest,
                R.color.profile_background_darkest, R.color.profile_background_darkest,
                R.color.profile_background_darkest);
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);

        mySwipeRefreshLayout.setOnRefreshListener(this);

        adapter = new TripsAndArticlesAdapter(context, publishedTrips);


        rv_profile = (RecyclerView) mRoot.findViewById(R.id.rv_profile);
        section_loading = (LinearLayout) mRoot.findViewById(R.id.section_loading);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv_profile.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off on the list so that the outer NestedScrollView scrolls the whole
        // page, and that view's scroll listener drives paging.
        rv_profile.setNestedScrollingEnabled(false);

        et = (EditText) mRoot.findViewById(R.id.et);

        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        getVisitedUser();
    }

    /**
     * The callback replaces visitedFriend with the full user parsed from the response, and gives
     * the profile card its own separately parsed copy. Trips are requested only when the user type
     * identifier equals "traveler", so for any other type the list stays empty.
     */
    private void getVisitedUser() {
        WebServices.visitUserProfile(context, getVisitedFriend().get_id(),
                new WebServices.ReturnUser() {
                    @Override
                    public void returnUser(String user) {
                        mySwipeRefreshLayout.setRefreshing(false);

                        setVisitedFriend(new Gson().fromJson(user, User.Friend.class));
                        profile_card.setUser(new Gson().fromJson(user, User.Friend.class));
                        profile_card.isVisitingProfile(true);
                        profile_card.bindViews();
                        if (getVisitedFriend().getUserType().getIdentifier().equals("traveler")) {

                            getVisitedTravelerTrips();

                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The catch covers only exceptions thrown while starting the request, not failures inside the
     * later callback. The spinner is cleared right away at the end, as well as again when the
     * response arrives.
     */
    private void getVisitedTravelerTrips() {
        try {
            WebServices.getTripsByUser(context,
                    getVisitedFriend().get_id(), Skip, ResultsPerPage, new WebServices.ReturnTrips() {
                        @Override
                        public void returnTripsList(List<Trip> tripsList) {

                            mySwipeRefreshLayout.setRefreshing(false);

                            publishedTrips.addAll(tripsList);

                            // The adapter and scroll listener are attached only once at least one
                            // trip exists, so a user with no trips gets no paging.
                            if (publishedTrips.size() > 0) {
                                rv_profile.setAdapter(adapter);
                                nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                                    @Override
                                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                        if (v.getChildAt(v.getChildCount() - 1) != null) {
                                            // Fires when the bottom of the content is reached
                                            // while scrolling down. For example, with content 2000
                                            // px tall and a viewport of 800 px, it triggers once
                                            // scrollY is at least 1200 and greater than
                                            // oldScrollY.
                                            if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                                                    scrollY > oldScrollY)
                                                if (isLoading && loadMore) {
                                                    // Posting defers the request until after the scroll
                                                    // callback returns.
                                                    nsv.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadMore();
                                                        }
                                                    });
                                                }
                                        }

                                    }
                                });

                                // After a refresh Skip is 0 and the list was cleared, so Skip
                                // becomes the first page's size, for example 10.
                                Skip = Skip + publishedTrips.size();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Userdata not found");
            e.printStackTrace();
            mySwipeRefreshLayout.setRefreshing(false);
            PrinenoDialogs.showErrorDialog(context, "NO USER DATA FOUND");

        }
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Each call asks for the page at the current Skip. For example, with Skip at 10 and a reply of
     * 4 trips, Skip becomes 14. A following empty reply sets loadMore false and tells the adapter
     * that no more data is available.
     */
    private void loadMore() {
        isLoading = false;
        section_loading.setVisibility(View.VISIBLE);

        WebServices.getTripsByUser(context,
                getVisitedFriend().get_id(), Skip, ResultsPerPage, new WebServices.ReturnTrips() {
                    @Override
                    public void returnTripsList(List<Trip> tripsList) {
                        section_loading.setVisibility(View.INVISIBLE);

                        // Skip is advanced before the empty check; an empty reply adds 0, so the
                        // offset is unchanged.
                        Skip += tripsList.size();

                        if (tripsList.size() > 0) {
                            publishedTrips.addAll(tripsList);
                            loadMore = true;
                        } else {
                            adapter.setMoreDataAvailable(false);
                            loadMore = false;
                        }

                        adapter.notifyDataChanged();
                        isLoading = true;

                    }
                });
    }

    public User.Friend getVisitedFriend() {
        return visitedFriend;
    }

    public void setVisitedFriend(User.Friend visitedFriend) {
        this.visitedFriend = visitedFriend;
    }

    @Override
    public void onRefresh() {

        // A refresh resets the offset and the paging flag and attaches a fresh adapter over the
        // same, now empty, list, so no row of the old one stays shown.
        Skip = 0;
        loadMore = true;
        publishedTrips.clear();
        adapter = new TripsAndArticlesAdapter(context, publishedTrips);
        rv_profile.setAdapter(adapter);
        // Only the trips are reloaded; the profile card keeps the data from the last
        // getVisitedUser.
        getVisitedTravelerTrips();
    }

    /**
     * Replaces every list entry whose id matches the given trip and redraws the list. Each entry
     * is cast to Trip, so the list is expected to hold only trips.
     */
    public void refreshTripComment(Trip trip) {
        for (int i = 0; i < publishedTrips.size(); i++) {
            if (((Trip) publishedTrips.get(i)).get_id().equals(trip.get_id())) {
                Log.e(TAG, "refreshTripComment: ");
                publishedTrips.set(i, trip);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
