/*
 * Shows a swipe-to-refresh feed of discover trips that loads page by page through
 * WebServices.getDiscoverTrips. onResume calls getTrips. Its callback puts a new adapter over
 * tripsList, appends the first page and adds a scroll listener. Near the end of the list, that
 * listener gives the adapter a load-more listener, which posts loadMore to fetch the page at Skip
 * behind a null placeholder row. onRefresh resets Skip, the list and the scroll counters, then
 * calls getTrips again.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineno.prineno.Adapters.TripsAndArticlesAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentDiscoverTrips extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private String TAG = "discover trips";
    private Context context;
    private RecyclerView rv_trips;
    private TripsAndArticlesAdapter adapter;
    /**
     * Offset sent with each request: trips already received for the current list, advanced by each
     * page's size and reset to 0 on refresh.
     */
    private int Skip = 0;
    private int ResultsPerPage = 10;
    private LinearLayoutManager manager;
    private List<UniversalModel> tripsList = new ArrayList<>();
    // Variables for the pagination stats
    private boolean isLoading = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int previousTotal = 0;
    private int threshold = 1;
    private int pastVisibleItems;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_discover_trips, container, false);
        mySwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(this);
        rv_trips = (RecyclerView) mainView.findViewById(R.id.rv_trips);
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_trips.setLayoutManager(manager);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest,
                R.color.profile_background_darkest, R.color.profile_background_darkest);

        // Created here so the adapter field is set before the first response arrives; getTrips
        // still replaces it on every response.
        adapter = new TripsAndArticlesAdapter(context, tripsList);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skip is not reset on resume, so each resume appends the page after the trips already
        // shown.
        getTrips();
    }

    public void getTrips() {
        WebServices.getDiscoverTrips(context, Skip, ResultsPerPage, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> trips) {
                mySwipeRefreshLayout.setRefreshing(false);
                // A new adapter per response means a load-more listener or end-of-data flag on the
                // previous one no longer applies.
                adapter = new TripsAndArticlesAdapter(context, tripsList);
                rv_trips.setAdapter(adapter);
                if (trips.size() > 0) {
                    for (int i = 0; i < trips.size(); i++) {
                        trips.get(i).setTripType();
                        tripsList.add(trips.get(i));
                    }
                    adapter.notifyDataChanged();
                }
                // Example: Skip 0 plus a full page of 10 makes the next request start at 10; an
                // empty page leaves it unchanged.
                Skip = Skip + trips.size();

                // Each response adds another listener without removing earlier ones, and all of
                // them share the counters below.
                rv_trips.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = manager.getChildCount();
                        totalItemCount = manager.getItemCount();
                        pastVisibleItems = manager.findFirstVisibleItemPosition();

                        if (dy > 0) {
                            // isLoading starts true, so the first downward scroll after items
                            // arrive only records the count in previousTotal and arms the trigger.
                            // Any later growth in the count, including the placeholder row, arms
                            // it again.
                            if (isLoading) {
                                if (totalItemCount > previousTotal) {
                                    isLoading = false;
                                    previousTotal = totalItemCount;
                                }
                            } else if (!isLoading && (totalItemCount - visibleItemCount) <= (pastVisibleItems + threshold)) {
                                isLoading = true;
                                // This only hands the adapter a listener; loadMore runs when the
                                // adapter invokes it.
                                adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // Posting moves loadMore onto the view's message queue, so
                                        // the list changes after the current callback rather than
                                        // during it.
                                        rv_trips.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMore();
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    }
                });
            }
        });
        // Clears the spinner right after the request call as well as inside the callback.
        mySwipeRefreshLayout.setRefreshing(false);

    }

    private void loadMore() {
        // Null is the loading placeholder row. The callback removes the last element on the
        // assumption that this placeholder is still last.
        tripsList.add(null);
        adapter.notifyItemInserted(tripsList.size() - 1);
        final List<UniversalModel> pageList = tripsList;

        WebServices.getDiscoverTrips(context, Skip, ResultsPerPage, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> trips) {
                // A refresh meanwhile started a new list; this page belongs to the old one.
                if (pageList != tripsList)
                    return;

                tripsList.remove(tripsList.size() - 1);
                Skip = Skip + trips.size();
                if (trips.size() > 0) {
                    for (int i = 0; i < trips.size(); i++) {
                        trips.get(i).setTripType();
                        tripsList.add(trips.get(i));
                    }
                } else {
                    // An empty page tells this adapter there is no more data.
                    adapter.setMoreDataAvailable(false);
                }
                adapter.notifyDataChanged();
            }
        });

    }

    @Override
    public void onRefresh() {

        Log.e(TAG, "onRefresh: ");
        // Resets offset, list and scroll counters so the next response starts a new list from 0
        // and the trigger arms again from zero.
        Skip = 0;
        tripsList = new ArrayList<>();
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;
        previousTotal = 0;
        isLoading = true;
        // The scroll listener reads the manager field, so the view and the field are replaced
        // together.
        manager = new LinearLayoutManager(context);
        rv_trips.setLayoutManager(manager);
        getTrips();

    }

    public void refreshTripComment(Trip trip) {

        for (int i=0; i < tripsList.size(); i++)
        {
            // Matches by id and skips null placeholders. Every other entry is cast to Trip, which
            // holds because this class adds only trips.
            if (tripsList.get(i) != null && ((Trip) tripsList.get(i)).get_id().equals(trip.get_id()))
            {
                Log.e(TAG, "refreshTripComment: " );
                tripsList.set(i,trip);
                adapter.notifyDataSetChanged();
            }
        }

    }
}
