/*
 * Shows the user's trip feed in a RecyclerView, fetched in pages of ResultsPerPage trips from
 * WebServices.getmyFeed and parsed by Parsers.userTripsParser. getMyFeed loads the first page,
 * binds a CardAdapter to the shared globalTripListReceived list and installs a scroll listener.
 * When the user nears the end, that listener gives the adapter a load-more callback that leads to
 * loadMore. loadMore appends a null placeholder row, fetches the page at offset Skip and replaces
 * the placeholder with the results. A swipe refresh resets the offset, counters and list through
 * refreshFeed before calling getMyFeed again, and refreshTripComments replaces matching trips in
 * place.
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
import android.widget.EditText;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.CardAdapter;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyFeed extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "My_feed";
    private EditText et;
    private Context context;
    private RecyclerView rv_feed;
    private LinearLayoutManager manager;
    /**
     * Server offset of the next page to request.
     */
    private int Skip = 0;
    private final int ResultsPerPage = 10;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private CardAdapter adapter = null;
    /**
     * List shown by the adapter. refreshFeed swaps in a new instance, which is how a pending
     * loadMore response detects that it is stale.
     */
    private List<Trip> globalTripListReceived = new ArrayList<>();

    /**
     * isLoading starts true, so the first downward scroll only records previousTotal. threshold is
     * how many rows from the end trigger a load.
     */
    private boolean isLoading = true;
    private int previousTotal = 0;
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    private int threshold = 1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_feed, container, false);
        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest,
                R.color.profile_background_darkest,
                R.color.profile_background_darkest,
                R.color.profile_background_darkest);

        mySwipeRefreshLayout.setOnRefreshListener(this);
        // Static toolbar on TravelerMainActivity; this line assumes that activity has already set
        // it.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        rv_feed = (RecyclerView) view.findViewById(R.id.rv_feed);
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_feed.setLayoutManager(manager);
        et = (EditText) view.findViewById(R.id.et);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The request runs on every view creation, so a recreated view reloads from offset Skip.
        getMyFeed();
    }

    public void getMyFeed() {
        WebServices.getmyFeed(context, Skip, ResultsPerPage, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(final String response) {
                List<Trip> feedList = new Parsers().userTripsParser(response);
                mySwipeRefreshLayout.setRefreshing(false);
                // A new adapter is built on each response and bound to the current list instance,
                // which after refreshFeed is the new one.
                adapter = new CardAdapter(context, globalTripListReceived, Constants.CARD_TRIP);
                rv_feed.setAdapter(adapter);
                if (feedList.size() > 0) {
                    globalTripListReceived.addAll(feedList);
                    adapter.notifyDataChanged();
                }
                // Adds the whole list size, not the page size. Starting from an empty list these
                // match, e.g. 10 trips give Skip 10.
                Skip += globalTripListReceived.size();
                // Each getMyFeed call attaches another listener. All of them share the same
                // counter fields and manager.
                rv_feed.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = manager.getChildCount();
                        totalItemCount = manager.getItemCount();
                        pastVisibleItems = manager.findFirstVisibleItemPosition();
                        // Only downward scrolls count. While isLoading, a count above
                        // previousTotal (e.g. 10 > 0) means a page arrived and clears the flag.
                        // Otherwise, with 10 items, 4 visible and the first visible at 5, 10 - 4 =
                        // 6 <= 5 + 1, so paging starts.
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
                                // calls onLoadMore, posted to the view's queue so the list is not
                                // changed inside the scroll callback.
                                adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        rv_feed.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "setOnScrollListener setLoadMoreListener run OPEN, load more");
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
        // Runs right after the request is queued, before any response; the callback clears it
        // again.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    private void loadMore() {
        //add null , so the adapter will check view_type and show progress bar at bottom
        globalTripListReceived.add(null);

        // The placeholder is the last element, so its index is size - 1.
        adapter.notifyItemInserted(globalTripListReceived.size() - 1);
        // Remembers which list instance this page belongs to.
        final List<Trip> pageList = globalTripListReceived;
                WebServices.getmyFeed(context, Skip, ResultsPerPage, new WebServices.ReturnStringResponse() {
                    @Override
                    public void returnStringResponse(final String response) {
                        // A refresh meanwhile started a new list; this page belongs to the old one.
                        if (pageList != globalTripListReceived)
                            return;
                        //   remove progress bar
                        globalTripListReceived.remove(globalTripListReceived.size() - 1);
                        List<Trip> tripList = new Parsers().userTripsParser(response);
                        // Advances by this page's size only, e.g. 10 + 10 = 20.
                        Skip += tripList.size();
                        if (tripList.size() > 0)  // add received items to list
                            globalTripListReceived.addAll(tripList);
                        else// result size 0 means there is no more data available at server
                        {
                            // An empty page marks the end of the server data; the placeholder is
                            // already gone at this point.
                            adapter.setMoreDataAvailable(false);
                        }
                        // One notification covers both the placeholder removal and any new trips.
                        adapter.notifyDataChanged();
                    }
                });
            }

    @Override
    public void onRefresh() {
        refreshFeed();
    }

    public void refreshFeed() {
        // Resets paging so the scroll logic behaves as on first load. The new list instance makes
        // loadMore responses still in flight return early.
        Skip = 0;
        globalTripListReceived = new ArrayList<>();
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;
        previousTotal = 0;
        isLoading = true;
        // The scroll listeners read the manager field, so they see this new manager; listeners
        // added earlier stay attached.
        manager = new LinearLayoutManager(context);
        rv_feed.setLayoutManager(manager);
        getMyFeed();
    }

    public void refreshTripComments(Trip tripItem) {
        for (int i = 0; i < globalTripListReceived.size(); i++) {
            // The null check skips the progress placeholder. Every entry with a matching id is
            // replaced, not just the first.
            if (globalTripListReceived.get(i) != null && globalTripListReceived.get(i).get_id().equals(tripItem.get_id())) { // check trip id in current feed
                Log.e(TAG, "refreshTripComment: ");
                globalTripListReceived.set(i, tripItem);  // refresh all trip fields in feed's trip
                adapter.notifyDataSetChanged();
            }
        }
    }

}
