/*
 * Shows the user's notifications in a paged RecyclerView with pull-to-refresh. While it is open,
 * the shared toolbar's drawer button is swapped for a back button that pops the back stack.
 * onViewCreated fetches the first page, and drawNotifications replaces the list and adapter,
 * caches that page through CacheService and registers a load-more listener. loadMore then appends
 * further pages behind a placeholder row, with Skip counting what has been fetched so far.
 * onDestroyView restores the drawer button unless one of the listed detail fragments is still
 * present.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.NotificationsAdapter;
import com.prineno.prineno.Connection.CacheService;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentNotifications extends Fragment implements SwipeRefreshLayout.OnRefreshListener { private Context context;
    private FragmentManager fm;

    private ImageView iv_back, iv_navigation_drawer;
    private String TAG = "Notifications_fragment";
    private CacheService cacheService;

    private RecyclerView rv_notifications;
    private SwipeRefreshLayout swipe_notifications;
    private CardView cv_notifications;

    /**
     * Replaced with a new list on each non-empty first page in drawNotifications; loadMore appends
     * to the current one.
     */
    private List<SocialRelated.Notifications> globalNotificationsList = new ArrayList<SocialRelated.Notifications>();
    NotificationsAdapter adapter;

    /**
     * Count of notifications fetched so far, sent as the skip of the next request;
     * refreshNotifications resets it to 0.
     */
    int Skip = 0;

    int rpp = 20;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an AppCompatActivity or this cast throws; its fragment manager is kept
        // for the tag checks in onDestroyView.
        AppCompatActivity act = (AppCompatActivity) context;
        cacheService = CacheService.getInstance(act);
        fm = act.getSupportFragmentManager();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restore the drawer button unless another detail fragment is still showing
        if (fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL") == null
                && fm.findFragmentByTag("FRAGMENT_MOMENT_DETAIL") == null
                && fm.findFragmentByTag("FRAGMENT_PLACE_CONTENTS") == null
                && fm.findFragmentByTag("FRAGMENT_PLACE_DETAIL") == null
                && fm.findFragmentByTag("FRAGMENT_EDIT_PROFILE") == null
                && fm.findFragmentByTag("FRAGMENT_CHAT") == null
                && fm.findFragmentByTag("FRAGMENT_SEARCH") == null
                ) {
            iv_back.setVisibility(View.INVISIBLE);
            iv_navigation_drawer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The back and drawer buttons belong to the activity's static toolbar, not to this
        // fragment's layout.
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

        cv_notifications = (CardView) view.findViewById(R.id.cv_notifications);

        // The new-notifications indicator is hidden because the user is now viewing them.
        TravelerMainActivity.iv_exist_notifs.setVisibility(View.GONE);

        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        swipe_notifications = (SwipeRefreshLayout) view.findViewById(R.id.swipe_notifications);
        swipe_notifications.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest);
        swipe_notifications.setOnRefreshListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_notifications = (RecyclerView) view.findViewById(R.id.rv_notifications);
        rv_notifications.setLayoutManager(llm);

        rv_notifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is only enabled while the list is scrolled to the top
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                // A first row whose top is negative, e.g. -40, means the list is scrolled down, so
                // refresh is disabled; an empty list counts as 0 and keeps it enabled.
                swipe_notifications.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fetching here means the views looked up in onCreateView already exist when the callback
        // draws.
        getCloudNotifications();
    }

    public void getCloudNotifications(){
        swipe_notifications.setRefreshing(false);
        WebServices.getNotifications(context, Skip, rpp , new WebServices.ReturnNotifications() {
            @Override
            public void returnNotifications(List<SocialRelated.Notifications> notificationsList) {
                drawNotifications(notificationsList);
            }
        });
    }

    /**
     * Advances Skip, then a non-empty page replaces the list and adapter so a refresh shows fresh
     * rows rather than appending; an empty page leaves the current list and adapter in place.
     */
    public void drawNotifications(List<SocialRelated.Notifications> notificationsList){
        Skip+= notificationsList.size();
        if (notificationsList.size()>0){
            cv_notifications.setVisibility(View.VISIBLE);

            globalNotificationsList = new ArrayList<>();
            globalNotificationsList.addAll(notificationsList);

            adapter = new NotificationsAdapter(context, globalNotificationsList);

            adapter.notifyDataChanged();

            cacheNotifications(globalNotificationsList);

            rv_notifications.setAdapter(adapter);

            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Posting defers loadMore to a later pass of the message loop, so the list is
                    // not changed inside the adapter's own callback.
                    rv_notifications.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    });

                }
            });


            rv_notifications.setAdapter(adapter);
        }
    }

    /**
     * The null row must be added before the request, because the callback removes the last element
     * first, e.g. with 20 rows the null sits at index 20 and is removed before the new page is
     * appended.
     */
    private void loadMore() {
        // A null entry acts as the loading placeholder row
        globalNotificationsList.add(null);
        adapter.notifyItemInserted(globalNotificationsList.size() - 1);
        WebServices.getNotifications(context, Skip, rpp, new WebServices.ReturnNotifications() {
            @Override
            public void returnNotifications(List<SocialRelated.Notifications> notificationsList) {
                globalNotificationsList.remove(globalNotificationsList.size() - 1);
                Skip+=notificationsList.size();
                if (notificationsList.size() >0){
                    globalNotificationsList.addAll(notificationsList);
                } else {
                    // An empty page tells the adapter there is nothing more to load, and Skip is
                    // left unchanged.
                    adapter.setMoreDataAvailable(false);
                }
                adapter.notifyDataChanged();
            }});
    }

    @Override
    public void onRefresh() {
        refreshNotifications();
    }

    /**
     * Restarting from skip 0 makes drawNotifications rebuild the list from the first page.
     */
    public void refreshNotifications(){
        Skip=0;
        getCloudNotifications();
    }

    /**
     * Cache failures are printed and swallowed, so the list still shows when caching throws.
     */
    void cacheNotifications(List<SocialRelated.Notifications> notificationsList){
        try {
            cacheService.cacheNotifications(notificationsList);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
