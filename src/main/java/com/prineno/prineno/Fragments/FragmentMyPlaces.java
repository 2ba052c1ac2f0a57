/*
 * Shows the user's places in a RecyclerView, fetched in pages of ResultsPerPage from
 * WebServices.getMyPlacesFeed and parsed by Parsers.placeListParser. queryPlaces loads the first
 * page, binds a MyPlacesAdapter to the shared globalPlacesListReceived list and installs a scroll
 * listener. Near the end of the list, that listener gives the adapter a load-more callback that
 * leads to loadMore. loadMore shows a null placeholder row, fetches the page at offset Skip and
 * swaps in the results. A swipe refresh resets offset, counters and list through refreshPlaces
 * before querying again.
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

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.MyPlacesAdapter;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyPlaces extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "My_places";
    private Context context;
    private RecyclerView rv_places;
    private MyPlacesAdapter myPlacesAdapter;
    private LinearLayoutManager manager;
    /**
     * Server offset for the next page request.
     */
    private int Skip = 0;
    private final int ResultsPerPage = 10;
    private SwipeRefreshLayout swiperefresh;
    /**
     * List shared with the adapter. refreshPlaces replaces the instance, which lets late loadMore
     * responses spot that they are stale.
     */
    private ArrayList<Place> globalPlacesListReceived = new ArrayList<>();

    private int previousTotal = 0;
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    private int threshold = 1;
    /**
     * Starts true, so the first downward scroll only records previousTotal before paging can
     * trigger.
     */
    private boolean isLoading = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_places, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        rv_places = (RecyclerView) view.findViewById(R.id.rv_places);
        // Replaced four lines later; the manager field's instance is the one left installed and
        // the one the scroll listener reads.
        rv_places.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Stops the list from joining nested scrolling with a scrolling parent.
        rv_places.setNestedScrollingEnabled(false);
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places.setLayoutManager(manager);
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeResources(R.color.profile_background_darkest,
                R.color.profile_background_darkest,
                R.color.profile_background_darkest,
                R.color.profile_background_darkest);
        swiperefresh.setOnRefreshListener(this);
        // Runs on every view creation, so a recreated view fetches again from offset Skip.
        queryPlaces();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        refreshPlaces();
    }

    public void refreshPlaces() {
        // Resets paging as on first load. The new list instance makes pending loadMore responses
        // return without touching it.
        Skip = 0;
        globalPlacesListReceived = new ArrayList<>();
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;
        previousTotal = 0;
        isLoading = true;
        // The scroll listeners read the manager field, so they use this new manager; earlier
        // listeners stay attached.
        manager = new LinearLayoutManager(context);
        rv_places.setLayoutManager(manager);
        queryPlaces();
    }

    private void queryPlaces() {
        WebServices.getMyPlacesFeed(context, Skip, ResultsPerPage, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(final String response) {
                Log.d(TAG, "queryPlaces() getMyPlacesFeed, response: " + response);
                swiperefresh.setRefreshing(false);
                // Copies the parser output into a new list before using it.
                List<Place> placesReceivedList = new ArrayList<Place>(new Parsers().placeListParser(response));
                // the adapter shows the shared list, so pages added by loadMore() are displayed
                myPlacesAdapter = new MyPlacesAdapter(context, globalPlacesListReceived);
                rv_places.setAdapter(myPlacesAdapter);
                if (placesReceivedList.size() > 0) {
                    globalPlacesListReceived.addAll(placesReceivedList);
                    myPlacesAdapter.notifyDataChanged();
                }
                // Adds the whole list size rather than the page size. From an empty list these
                // match, e.g. 10 places give Skip 10.
                Skip += globalPlacesListReceived.size();
                // Each queryPlaces call adds another listener, all sharing the same counters.
                rv_places.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = manager.getChildCount();
                        totalItemCount = manager.getItemCount();
                        pastVisibleItems = manager.findFirstVisibleItemPosition();
                        // Only downward scrolls count. While isLoading, a count above
                        // previousTotal (e.g. 10 > 0) clears the flag. Otherwise, with 10 items, 4
                        // visible and the first visible at 5, 6 <= 6 starts paging.
                        if (dy > 0) {
                            if (isLoading) {
                                if (totalItemCount > previousTotal) {
                                    isLoading = false;
                                    previousTotal = totalItemCount;
                                }
                            } else if (!isLoading && (totalItemCount - visibleItemCount)
                                    <= (pastVisibleItems + threshold)) {
                                isLoading = true;
                                // Only registers the callback. loadMore runs when the adapter
                                // calls onLoadMore, posted to the view's queue so it runs outside
                                // the scroll callback.
                                myPlacesAdapter.setLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        rv_places.post(new Runnable() {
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
        // Runs right after the request is queued; the response callback also clears the indicator.
        swiperefresh.setRefreshing(false);
    }

    private void loadMore() {
        //add null , so the adapter will check view_type and show progress bar at bottom
        globalPlacesListReceived.add(null);

        // The placeholder is the last element, so its index is size - 1.
        myPlacesAdapter.notifyItemInserted(globalPlacesListReceived.size() - 1);
        // Remembers which list instance this page belongs to.
        final List<Place> pageList = globalPlacesListReceived;
                WebServices.getMyPlacesFeed(context, Skip, ResultsPerPage, new WebServices.ReturnStringResponse() {
                    @Override
                    public void returnStringResponse(final String response) {
                        // A refresh meanwhile started a new list; this page belongs to the old one.
                        if (pageList != globalPlacesListReceived)
                            return;
                        //   remove progress bar
                        globalPlacesListReceived.remove(globalPlacesListReceived.size() - 1);
                        List<Place> placesReceived = new ArrayList<Place>(new Parsers().placeListParser(response));
                        // Advances by this page's size only, e.g. 10 + 10 = 20.
                        Skip += placesReceived.size();
                        if (placesReceived.size() > 0)  // add received items to list
                            globalPlacesListReceived.addAll(placesReceived);
                        else {// result size 0 means there is no more data available at server
                            // An empty page ends paging on the adapter side; the placeholder was
                            // already removed above.
                            myPlacesAdapter.setMoreDataAvailable(false);
                        }
                        // One notification covers the placeholder removal and any added places.
                        myPlacesAdapter.notifyDataChanged();
                    }
                });
            }
}
