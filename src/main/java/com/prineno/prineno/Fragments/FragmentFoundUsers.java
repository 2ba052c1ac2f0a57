/*
 * Shows one user search as a paged list. onViewCreated takes the search text from the arguments,
 * starts from offset 0 with a new list and adapter, and asks for the first page. queryUsers sends
 * the current Skip and Rpp to WebServices.getUsersByQuery and passes the returned list to a
 * callback. If the first page has users, the result card is shown and a load-more listener is
 * installed. That listener adds a placeholder row, asks for the next page, then removes the
 * placeholder and appends the results. If the first page is empty, the no-results text is shown
 * instead.
 */
package com.prineno.prineno.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineno.prineno.Adapters.FoundUsersAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentFoundUsers extends Fragment {

    // -----------------------Variables--------------------------------
    private String TAG = "Found users fragment";

    /**
     * Offset of the next page to request. Each received page adds its size, so a full first page
     * of 10 moves it from 0 to 10. It is reset to 0 for each new search.
     */
    private int Skip = 0;
    /**
     * Page size sent with every request.
     */
    private int Rpp = 10;

    private Context context;
    private TextView tv;
    private CardView cv_holder;
    private RecyclerView rv_found_users;
    private FoundUsersAdapter adapter;
    /**
     * The adapter holds this same list instance, so anything added here shows up once the adapter
     * is notified.
     */
    private List<User.Friend> globalUserList = new ArrayList<>();

    // -----------------------Inherited methods-------------------------
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_found, container, false);

        rv_found_users = view.findViewById(R.id.rv_found_users);

        rv_found_users.setLayoutManager(new LinearLayoutManager(context));

        cv_holder = view.findViewById(R.id.cv_holder);
        tv = view.findViewById(R.id.tv_no_results);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String searchString = bundle.getString("SEARCH_STRING");
            Skip = 0;
            // A new list instance goes to a new adapter, so rows from an earlier search are not
            // kept.
            globalUserList = new ArrayList<>();
            adapter = new FoundUsersAdapter(context, globalUserList, rv_found_users);
            rv_found_users.setAdapter(adapter);
            getUsersByQuery(searchString);
        }
    }

    private void getUsersByQuery(final String query) {
        queryUsers(query, new SetUserListListener() {
            @Override
            public void onUserListReceived(List<User.Friend> query_list) {
                if (query_list.size() > 0) {
                    tv.setVisibility(View.GONE);
                    cv_holder.setVisibility(View.VISIBLE);
                    globalUserList.addAll(query_list);
                    adapter.notifyDataSetChanged();

                    // Skip grows only after the page has been appended, so the next load-more
                    // request starts right after the rows already shown.
                    Skip += query_list.size();

                    // The listener is installed only after a non-empty first page, so a search
                    // with no results never pages.
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // A null entry marks the progress row; both branches of the response
                            // below remove it again.
                            globalUserList.add(null);
                            // The insert notification is posted to the RecyclerView, so it runs
                            // after the current call returns instead of inside it.
                            rv_found_users.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemInserted(globalUserList.size() - 1);
                                }
                            });

                            // queryUsers reads Skip when it is called, so this request asks for
                            // the page after the rows already loaded.
                            queryUsers(query, new SetUserListListener() {
                                @Override
                                public void onUserListReceived(List<User.Friend> query_list) {
                                    if (query_list.size() > 0) {
                                        //remove progress item
                                        globalUserList.remove(globalUserList.size() - 1);
                                        // After the removal, the list size equals the index the
                                        // placeholder had: 11 rows minus the null leaves 10, which
                                        // was its index.
                                        adapter.notifyItemRemoved(globalUserList.size());

                                        globalUserList.addAll(query_list);
                                        adapter.notifyDataSetChanged();
                                        // setLoaded is called only when a page arrives; an empty
                                        // page just removes the placeholder.
                                        adapter.setLoaded();

                                        Skip += query_list.size();
                                    } else {
                                        //remove progress item
                                        globalUserList.remove(globalUserList.size() - 1);
                                        adapter.notifyItemRemoved(globalUserList.size());
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // No users on the first page: the text is shown and the list card is hidden.
                    tv.setVisibility(View.VISIBLE);
                    cv_holder.setVisibility(View.GONE);
                }
            }
        });
    }

    private void queryUsers(String query, final SetUserListListener callback) {
        WebServices.getUsersByQuery(context,
                query,
                Skip,
                Rpp,
                new WebServices.ReturnUsersList() {
                    @Override
                    public void returnUsersList(List<User.Friend> list) {
                        // Passes the list through unchanged; the emptiness checks happen in the
                        // callers.
                        callback.onUserListReceived(list);
                    }
                });
    }

    // -----------------------Interfaces-------------------------------
    interface SetUserListListener {
        void onUserListReceived(List<User.Friend> query_list);
    }
}
