/*
 * Shows paged search results for moments or trips in a RecyclerView with pull-to-refresh. The
 * arguments fix the kind of search and its text, and onViewCreated runs the first search. That
 * search clears the shared list, fetches Rpp items from offset Skip and installs a scroll
 * listener. Scrolling near the end arms the adapter's load-more listener, whose callback appends
 * the next page through loadMoreMoments or loadMoreTrips and advances Skip. Pull-to-refresh
 * replaces the list, the counters, the layout manager and the adapter, then searches again;
 * because the list object is replaced, page replies still in flight can tell they are stale.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineno.prineno.Adapters.SearchResultsAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchResults extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rv_results;
    private LinearLayoutManager manager;
    private Context context;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private SearchResultsAdapter adapter;
    private List<UniversalModel> list = new ArrayList<>();
    private String TAG = "FragmentSearchResults";
    /**
     * query holds the search kind from the arguments; the other four are scroll bookkeeping, where
     * previousTotal is the item count recorded the last time a scroll found the list had grown.
     */
    private int query, visibleItemCount, totalItemCount,pastVisibleItems,previousTotal;
    private String searchString ;
    private Bundle bundle;
    private TextView tv;

    /**
     * Offset of the next page request: a new search resets it to 0, and each reply raises it by
     * the number of items it adds.
     */
    private int Skip = 0;
    /**
     * Page size sent with every request.
     */
    private int Rpp = 10;
    /**
     * Starts true so the first downward scroll only records the item count instead of arming a
     * page; it is set true again when a load is armed, and cleared only when a scroll sees more
     * items than previousTotal.
     */
    private boolean isLoading = true;
    /**
     * How close to the end, in items, the first visible position may come before the next page is
     * armed.
     */
    private  int threshold = 1 ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the layout manager and adapters; onAttach runs before onCreateView, so
        // it is set in time.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_results, container, false);
        tv = (TextView) rootView.findViewById(R.id.tv_no_results);

        // The arguments are read here but used in onViewCreated; if there are none, no search
        // runs.
        bundle = getArguments();

        rv_results = (RecyclerView) rootView.findViewById(R.id.rv_results);
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_results.setLayoutManager(manager);

        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest,
                R.color.profile_background_darkest,R.color.profile_background_darkest,
                R.color.profile_background_darkest);
        mySwipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {


        if(bundle!=null) {
            query = bundle.getInt("SEARCH_QUERY");
            searchString = bundle.getString("SEARCH_STRING");

            Log.d(TAG, "" + query);

            // 2 = moments, 3 = trips
            switch (query) {
                // A query value other than these two cases starts no search.
                case Constants.SEARCH_MOMENTS:
                    searchMoments(searchString);
                    break;

                case Constants.SEARCH_TRIPS:
                    searchTrips(searchString);
                    break;

            }

        }
    }
    private void searchMoments(String searchString) {
        // A fresh adapter is built on each search, but it reaches the RecyclerView only when a
        // non-empty reply arrives.
        adapter = new SearchResultsAdapter(context, list);
        list.clear();
        adapter.notifyDataChanged();
        // A new search always starts from the first page.
        Skip = 0;
        Log.e(TAG, "searchMoments: ");
        WebServices.getMomentsByQuery(context, searchString, Skip, Rpp, new WebServices.ReturnMomentList() {
            @Override
            public void returnMomentList(List<Moment> resultMomentList) {
                mySwipeRefreshLayout.setRefreshing(false);
                // A first page with no items hides the list and shows the no-results text instead.
                if (resultMomentList.size() > 0) {

                    for (int i = 0; i < resultMomentList.size(); i++) {
                        resultMomentList.get(i).setMomentType();
                        list.add(resultMomentList.get(i));
                    }

                    adapter.notifyDataChanged();
                    rv_results.setAdapter(adapter);
                    // An earlier empty search may have hidden the list.
                    rv_results.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);


                    // The listener reads manager through the field, so after onRefresh swaps the
                    // layout manager it measures the new one.
                    rv_results.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            visibleItemCount = manager.getChildCount();
                            totalItemCount = manager.getItemCount();
                            pastVisibleItems = manager.findFirstVisibleItemPosition();

                            if (dy > 0) //check for scroll down
                            {
                                // Two states: while isLoading is set, a scroll only waits for the
                                // item count to pass previousTotal, which marks the last page as
                                // arrived; otherwise a page is armed once the end is near.
                                // Example: 10 items, 6 on screen and first visible position 3 give
                                // 10 - 6 = 4 <= 3 + 1, so the next page is armed.
                                if (isLoading) {
                                    if (totalItemCount > previousTotal) {
                                        isLoading = false;
                                        previousTotal = totalItemCount;

                                    }
                                } else if (!isLoading && (totalItemCount - visibleItemCount)
                                        <= (pastVisibleItems + threshold)
                                        ) {
                                    // Setting isLoading first stops further scrolls from re-arming
                                    // until the item count grows; if a page comes back empty the
                                    // count never grows, so loading stays off from then on.
                                    isLoading = true;
                                    // This only hands the adapter a listener; the adapter decides
                                    // when onLoadMore is called.
                                    adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            // Posting runs the page load later on the UI thread,
                                            // outside the adapter's call, since loadMoreMoments
                                            // inserts into the list at once.
                                            rv_results.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadMoreMoments(searchString);

                                                }
                                            });

                                        }
                                    });

                                }
                            }
                        }
                    });

                    // Skip was 0, so it becomes the first page's size, for example 10, and the
                    // next request starts after those items.
                    Skip = Skip + list.size();

                } else {
                    rv_results.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                }
                mySwipeRefreshLayout.setRefreshing(false);

            }
        });
    }
    private void loadMoreMoments(String searchString) {
        // A null entry is appended as the loading row and announced at its position; the reply
        // removes it as the last element before adding the new items.
        list.add(null);
        adapter.notifyItemInserted(list.size()-1);
        // Captures the list object so the reply can tell whether onRefresh has replaced it.
        final List<UniversalModel> pageList = list;



        WebServices.getMomentsByQuery(context, searchString, Skip, Rpp, new WebServices.ReturnMomentList() {
            @Override
            public void returnMomentList(List<Moment> resultMomentList) {
                // A refresh meanwhile started a new list; this page belongs to the old one.
                if (pageList != list)
                    return;
                list.remove(list.size() - 1);



                // Skip advances by the number of items received, for example 10 + 10 = 20 after a
                // full second page.
                Skip = Skip + resultMomentList.size();

                if (resultMomentList.size() > 0) {

                    for (int i = 0; i < resultMomentList.size(); i++) {
                        resultMomentList.get(i).setMomentType();
                        list.add(resultMomentList.get(i));
                    }

                } else {
                    // An empty page tells the adapter there is no more data.
                    adapter.setMoreDataAvailable(false);
                }
                adapter.notifyDataChanged();
            }
        });
    }

    private void searchTrips(String searchString) {
        Log.e(TAG, "searchTrips: " );
        // Same steps as searchMoments: a new adapter, a cleared list and Skip back to 0, then the
        // first page of trips.
        adapter = new SearchResultsAdapter(context, list);
        list.clear();
        adapter.notifyDataChanged();
        Skip = 0;

        WebServices.getTripsByQuery(context, searchString, Skip, Rpp, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> resultTripsList) {
                mySwipeRefreshLayout.setRefreshing(false);

                if (resultTripsList.size() > 0) {

                    for (int i = 0; i < resultTripsList.size(); i++) {
                        resultTripsList.get(i).setTripType();
                        list.add(resultTripsList.get(i));
                    }

                    rv_results.setAdapter(adapter);
                    // An earlier empty search may have hidden the list.
                    rv_results.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);

                    // Same arming rule as the moments listener, but the posted load fetches trips.
                    rv_results.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            visibleItemCount = manager.getChildCount();
                            totalItemCount = manager.getItemCount();
                            pastVisibleItems = manager.findFirstVisibleItemPosition();

                            if (dy > 0) //check for scroll down
                            {
                                if (isLoading) {
                                    if (totalItemCount > previousTotal) {
                                        isLoading = false;
                                        previousTotal = totalItemCount;

                                    }
                                } else if (!isLoading && (totalItemCount - visibleItemCount)
                                        <= (pastVisibleItems + threshold)
                                        ) {
                                    isLoading = true;
                                    adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            rv_results.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadMoreTrips(searchString);

                                                }
                                            });

                                        }
                                    });

                                }
                            }
                        }
                    });
                    // As with moments, Skip becomes the first page's size.
                    Skip = Skip + list.size();
                } else {
                    rv_results.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                }
                mySwipeRefreshLayout.setRefreshing(false);

            }
        });
    }
    private void loadMoreTrips(String searchString) {
        // The placeholder row and the list capture work as in loadMoreMoments.
        list.add(null);
        adapter.notifyItemInserted(list.size() - 1);
        final List<UniversalModel> pageList = list;

        WebServices.getTripsByQuery(context, searchString, Skip, Rpp, new WebServices.ReturnTrips() {
            @Override
            public void returnTripsList(List<Trip> resultTripsList) {
                // A refresh meanwhile started a new list; this page belongs to the old one.
                if (pageList != list)
                    return;
                list.remove(list.size() - 1);

                // The offset grows by the number of trips received; an empty page ends further
                // loading.
                Skip = Skip + resultTripsList.size();
                if (resultTripsList.size() > 0) {


                    for (int i = 0; i < resultTripsList.size(); i++) {
                        resultTripsList.get(i).setTripType();
                        list.add(resultTripsList.get(i));
                    }

                } else {
                    adapter.setMoreDataAvailable(false);
                }
                adapter.notifyDataChanged();


            }
        });
    }
    @Override
    public void onRefresh() {
        Skip = 0;
        // The list is replaced with a new object rather than cleared, so page replies still
        // pending fail their pageList check and are dropped.
        list = new ArrayList<>();

        // Zeroing the counters and setting isLoading makes the first scroll on the new results
        // record the count afresh, instead of comparing against the old total.
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;
        previousTotal = 0;

        isLoading = true;
        // A new layout manager resets the scroll position, and the scroll listeners follow it
        // through the field.
        manager = new LinearLayoutManager(context);
        rv_results.setLayoutManager(manager);

        Skip = 0;

        adapter = new SearchResultsAdapter(context, list);

        // Reruns the same kind of search with the text taken from the arguments.
        switch (query) {
            case Constants.SEARCH_MOMENTS:
                searchMoments(searchString);
                break;

            case Constants.SEARCH_TRIPS:
                searchTrips(searchString);
                break;

        }
    }

}
