/*
 * Shows the signed-in user's profile card and map card, plus the user's published and draft trips
 * as two tabs sharing one RecyclerView inside a NestedScrollView. Each tab has its own backing
 * list, adapter, skip offset and paging flags. The selected tab decides which adapter the
 * RecyclerView shows and which bottom-of-scroll listener is installed on the scroll view. Pages
 * come from WebServices.getMyTrips and getMyDrafts, which take a skip offset and a page size.
 * Drafts are first fetched when their tab is first selected, and pull-to-refresh clears both lists
 * and refetches them.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.TripsAndArticlesAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.ViewModels.MapCard;
import com.prineno.prineno.ViewModels.ProfileCard;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyProfile extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TabLayout.OnTabSelectedListener {
    private Context context;
    private String TAG = "My profile";
    /**
     * Public and static so other code can reach the card; it holds the card from the most recently
     * created view.
     */
    public static ProfileCard profile_card;
    private NestedScrollView nsv;
    private RecyclerView rv_profile;
    private MapCard map_card;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private EditText et;
    private TabLayout tl_trips;
    private LinearLayout section_loading;

    /**
     * Number of published trips fetched so far, sent as the skip for the next request and advanced
     * by each page's size, e.g. two pages of 10 give 20.
     */
    public int Skip = 0;
    /**
     * Same offset as Skip, kept separately for the drafts list.
     */
    public int SkipDrafts = 0;
    public int ResultsPerPage = 10;
    private List<UniversalModel> publishedTrips = new ArrayList<UniversalModel>();
    private List<UniversalModel> draftTrips = new ArrayList<UniversalModel>();
    private TripsAndArticlesAdapter adapter = null;
    private TripsAndArticlesAdapter draftsAdapter = null;

    /**
     * True while no next-page request is in flight; loadMore sets it false before requesting and
     * back to true in the callback, so the scroll listener cannot start a second overlapping
     * request.
     */
    private boolean isLoading = true;
    private boolean isLoadingDrafts = true;
    /**
     * Turned false once a page comes back empty, which stops further paging until onRefresh sets
     * it true again.
     */
    private boolean loadMore = true;
    private boolean loadMoreDrafts = true;
    private boolean firstDraftsSelection = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The user singleton is saved so onCreateView can restore it before binding the profile
        // card; putSerializable requires User to be Serializable.
        outState.putSerializable("user", User.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_profile2, container, false);

        // Restored before the profile card is bound, because the card reads User.getInstance().
        if (savedInstanceState != null ) {
            User.setUser((User) savedInstanceState.getSerializable("user"));
        }

        profile_card = (ProfileCard) view.findViewById(R.id.profile_card);
        profile_card.setUser(User.getInstance());
        profile_card.isVisitingProfile(false);
        profile_card.bindViews();

        nsv = (NestedScrollView) view.findViewById(R.id.nsv);
        map_card = (MapCard) view.findViewById(R.id.map_card);
        map_card.setDetail(false);

        tl_trips = (TabLayout) view.findViewById(R.id.tl_trips);

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest);
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);

        mySwipeRefreshLayout.setOnRefreshListener(this);

        // The adapters wrap the same list objects the callbacks append to, so notifying them after
        // addAll shows the new rows.
        adapter = new TripsAndArticlesAdapter(context, publishedTrips);
        draftsAdapter = new TripsAndArticlesAdapter(context, draftTrips);


        rv_profile = (RecyclerView) view.findViewById(R.id.rv_profile);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_profile.setLayoutManager(llm);
        // With nested scrolling off, the RecyclerView moves with the NestedScrollView, which is
        // why paging watches scroll events on nsv.
        rv_profile.setNestedScrollingEnabled(false);

        tl_trips.addTab(tl_trips.newTab().setText(getString(R.string.published_trips)));
        LinearLayout tabOne = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab, tl_trips, false);
        TextView textOne = (TextView) tabOne.findViewById(R.id.tv_tab);
        textOne.setText(getString(R.string.published_trips));
        tl_trips.getTabAt(0).setCustomView(tabOne);

        tl_trips.addTab(tl_trips.newTab().setText(getString(R.string.draft_trips)));
        LinearLayout tabTwo = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab, tl_trips, false);
        TextView textTwo = (TextView) tabTwo.findViewById(R.id.tv_tab);
        textTwo.setText(getString(R.string.draft_trips));
        tl_trips.getTabAt(1).setCustomView(tabTwo);

        // TabLayout selects the first tab added, and the listener is registered only afterwards,
        // so that selection fires no callback; onResume's select of tab 0 then reaches
        // onTabReselected, which attaches the published adapter.
        tl_trips.addOnTabSelectedListener(this);


        et = (EditText) view.findViewById(R.id.et);
        nsv.setNestedScrollingEnabled(true);

        section_loading = (LinearLayout) view.findViewById(R.id.section_loading);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the current Skip, so each return fetches the page after those
        // already loaded and appends it.
        getTravelerTrips(Skip, ResultsPerPage);
        tl_trips.getTabAt(0).select();
    }

    /**
     * Appends the page; a non-empty page shows the tabs, attaches the published adapter, installs
     * the scroll listener and advances Skip, while an empty page only binds the map card.
     */
    public void getTravelerTrips(int skip, int rpp) {
        WebServices.getMyTrips(context, skip, rpp, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> tripsList) {
                mySwipeRefreshLayout.setRefreshing(false);
                publishedTrips.addAll(tripsList);
                if (tripsList.size() > 0) {
                    tl_trips.setVisibility(View.VISIBLE);
                    rv_profile.setAdapter(adapter);
                    setTripsListener();
                    Skip+=tripsList.size();
                } else {
                    map_card.bind();
                }
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    // Loads the next page of published trips when the scroll view reaches its bottom
    private void setTripsListener(){
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(v.getChildAt(v.getChildCount() - 1) != null) {
                    // The last child's measured height minus the viewport height is the largest
                    // scroll offset, e.g. content 3000 and viewport 1800 trigger once scrollY
                    // reaches 1200 while moving down.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY && isLoading && loadMore) {
                        // Posting runs loadMore on a later pass of the message loop, after the
                        // current scroll callback has returned.
                        rv_profile.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the loading section and clears isLoading, then the callback advances Skip, appends or
     * marks the end of data, notifies the adapter and sets isLoading true again.
     */
    private void loadMore() {
        section_loading.setVisibility(View.VISIBLE);
        isLoading = false;
        WebServices.getMyTrips(context, Skip, ResultsPerPage, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> tripsList) {
                section_loading.setVisibility(View.INVISIBLE);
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

    /**
     * The Skip parameter here shadows the field and carries the drafts offset; the visibility
     * check uses the whole drafts list, while SkipDrafts still advances by the page size only.
     */
    public void getTravelerDrafts(int Skip, int rpp) {
        WebServices.getMyDrafts(context, Skip, rpp, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> tripsList) {
                mySwipeRefreshLayout.setRefreshing(false);
                draftTrips.addAll(tripsList);
                if (draftTrips.size() > 0) {
                    tl_trips.setVisibility(View.VISIBLE);
                    // A refresh reloads drafts too, while the published tab is shown.
                    if (tl_trips.getSelectedTabPosition() == 1) {
                        rv_profile.setAdapter(draftsAdapter);
                        setDraftsListener();
                    }
                    SkipDrafts+=tripsList.size();
                }
            }
        });

        // This runs right after the request is issued, not after its result; the callback stops
        // the spinner again when the page arrives.
        mySwipeRefreshLayout.setRefreshing(false);

    }

    // Loads the next page of draft trips when the scroll view reaches its bottom
    private void setDraftsListener(){
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(v.getChildAt(v.getChildCount() - 1) != null) {
                    // Uses the same bottom threshold as the published listener, gated by the
                    // drafts flags instead.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY && isLoadingDrafts && loadMoreDrafts) {
                        nsv.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreDrafts();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Drafts version of loadMore, using SkipDrafts, draftTrips, draftsAdapter and the two drafts
     * flags.
     */
    private void loadMoreDrafts() {
        section_loading.setVisibility(View.VISIBLE);
        isLoadingDrafts = false;
        WebServices.getMyDrafts(context, SkipDrafts, ResultsPerPage, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> tripsList) {
                section_loading.setVisibility(View.INVISIBLE);
                SkipDrafts += tripsList.size();
                if (tripsList.size() > 0) {
                    draftTrips.addAll(tripsList);
                    loadMoreDrafts = true;
                } else {
                    draftsAdapter.setMoreDataAvailable(false);
                    loadMoreDrafts = false;
                }
                draftsAdapter.notifyDataChanged();
                isLoadingDrafts = true;
            }
        });
    }

    /**
     * Resets the offsets and end-of-data flags, empties both lists and builds new adapters over
     * them; the RecyclerView picks up the new published adapter when a non-empty page arrives or
     * when tab 0 is selected or reselected.
     */
    @Override
    public void onRefresh() {
        loadMoreDrafts = true;
        loadMore = true;
        Skip = 0;
        SkipDrafts = 0;
        publishedTrips.clear();
        adapter = new TripsAndArticlesAdapter(context, publishedTrips);
        draftTrips.clear();
        draftsAdapter = new TripsAndArticlesAdapter(context, draftTrips);
        getTravelerTrips(Skip, ResultsPerPage);
        getTravelerDrafts(SkipDrafts, ResultsPerPage);
        tl_trips.getTabAt(0).select();
    }

    /**
     * Replaces every entry whose id matches in either list; entries are cast to Trip, so each item
     * in both lists must be a Trip.
     */
    public void refreshTripComment(Trip trip){
        for(int i=0; i<publishedTrips.size(); ++i){
            if(((Trip) publishedTrips.get(i)).get_id().equals(trip.get_id())){
                Log.e(TAG, "refreshTripComment: ");
                publishedTrips.set(i, trip);
                adapter.notifyDataSetChanged();
            }
        }
        for(int i=0; i<draftTrips.size(); ++i){
            if(((Trip) draftTrips.get(i)).get_id().equals(trip.get_id())){
                Log.e(TAG, "refreshTripComment: ");
                draftTrips.set(i, trip);
                draftsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The first selection of the drafts tab fetches drafts, and that callback installs the drafts
     * listener while tab 1 is still selected; later selections only install the listener.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(tab.getPosition() == 0){
            rv_profile.setAdapter(adapter);
            setTripsListener();
        }
        if(tab.getPosition() == 1){
            rv_profile.setAdapter(draftsAdapter);
            if(firstDraftsSelection){
                getTravelerDrafts(SkipDrafts, ResultsPerPage);
                firstDraftsSelection = false;
            }else{
                setDraftsListener();
            }

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselection repeats the selection work without fetching, which is the path taken when
        // onResume or onRefresh selects an already selected tab 0.
        if(tab.getPosition() == 0){
            rv_profile.setAdapter(adapter);
            setTripsListener();
        }
        if(tab.getPosition() == 1){
            rv_profile.setAdapter(draftsAdapter);
            setDraftsListener();
        }
    }
}
