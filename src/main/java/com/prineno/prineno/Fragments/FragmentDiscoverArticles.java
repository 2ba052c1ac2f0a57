/*
 * Shows a swipe-to-refresh feed of articles fetched as JSON through WebServices.getArticles and
 * parsed with Gson. onResume calls getArticles. Its callback puts a new adapter over articlesList,
 * appends the first page and adds a scroll listener. Near the end of the list, that listener gives
 * the adapter a load-more listener, which posts loadMore to fetch the page at Skip behind a null
 * placeholder row. onRefresh clears Skip, the list and the scroll counters, then calls getArticles
 * again; all of these callbacks share those fields.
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
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentDiscoverArticles extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private String TAG = "discover trips";
    private Context context;
    private RecyclerView rv_articles;
    private TripsAndArticlesAdapter adapter;
    /**
     * Offset sent with each request: articles already received for the current list, advanced by
     * each page's size and reset to 0 on refresh.
     */
    private int Skip = 0;
    /**
     * Pages of 4 articles. With threshold 1, another page is requested once at most one row
     * remains below the visible ones.
     */
    private int ResultsPerPage = 4;
    private LinearLayoutManager manager;
    private List<UniversalModel> articlesList = new ArrayList<>();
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
        // Uses the host activity from getActivity instead of the context argument.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_discover_trips, container, false);
        mySwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(this);
        rv_articles = (RecyclerView) mainView.findViewById(R.id.rv_trips);
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_articles.setLayoutManager(manager);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest,
                R.color.profile_background_darkest, R.color.profile_background_darkest);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skip is not reset on resume, so returning here appends the next page after the articles
        // already shown.
        getArticles();
    }

    public void getArticles() {
        WebServices.getArticles(context, Skip, ResultsPerPage, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                Gson gson = new Gson();
                // Convert the response to the array of articles
                List<Article> articles = Arrays.asList(gson.fromJson(response, Article[].class));
                // Rebuilt on every response, so a load-more listener or end-of-data flag set on
                // the previous adapter is left behind.
                adapter = new TripsAndArticlesAdapter(context, articlesList);
                rv_articles.setAdapter(adapter);
                if (articles.size() > 0) {
                    for (int i = 0; i < articles.size(); i++) {
                        articles.get(i).setArticleType();
                        articlesList.add(articles.get(i));
                    }
                    adapter.notifyDataChanged();
                }
                // Example: Skip 4 plus a full page of 4 moves the next request to offset 8; an
                // empty page leaves it unchanged.
                Skip = Skip + articles.size();

                // Each response adds another listener without removing earlier ones, and all of
                // them share the counters below.
                rv_articles.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = manager.getChildCount();
                        totalItemCount = manager.getItemCount();
                        pastVisibleItems = manager.findFirstVisibleItemPosition();

                        if (dy > 0) {
                            // isLoading starts true, so the first downward scroll after items
                            // arrive only records the count in previousTotal and arms the trigger.
                            // Any later growth in the count arms it again.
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
                                        rv_articles.post(new Runnable() {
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
        // On this path the spinner is cleared only here, after the request call; the response
        // callback leaves it alone.
        mySwipeRefreshLayout.setRefreshing(false);

    }

    private void loadMore() {
        Log.d(TAG, "loadMore: ");
        // Null is the loading placeholder row. The callback removes the last element on the
        // assumption that this placeholder is still last.
        articlesList.add(null);
        adapter.notifyItemInserted(articlesList.size() - 1);
        final List<UniversalModel> pageList = articlesList;

        WebServices.getArticles(context, Skip, ResultsPerPage, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                // A refresh meanwhile started a new list; this page belongs to the old one.
                if (pageList != articlesList)
                    return;
                // Parsing happens only after the identity check, so a page for a replaced list is
                // dropped unparsed.
                Gson gson = new Gson();
                // Convert the response to the array of articles
                List<Article> articles = Arrays.asList(gson.fromJson(response, Article[].class));
                articlesList.remove(articlesList.size() - 1);
                Skip = Skip + articles.size();
                if (articles.size() > 0) {
                    for (int i = 0; i < articles.size(); i++) {
                        articles.get(i).setArticleType();
                        articlesList.add(articles.get(i));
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
        Skip = 0;
        // Resets offset, list and scroll counters so the next response starts a new list from 0
        // and the trigger arms again from zero.
        articlesList = new ArrayList<>();
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisibleItems = 0;
        previousTotal = 0;
        isLoading = true;
        // The scroll listener reads the manager field, so the view and the field are replaced
        // together.
        manager = new LinearLayoutManager(context);
        rv_articles.setLayoutManager(manager);
        getArticles();

    }

    public void refreshArticle(Article article) {

        Log.e(TAG, "refreshArticle: " );

        for (int i=0; i < articlesList.size(); i++)
        {
            // Matches by id and skips null placeholders. Other entries are cast to Article, which
            // holds because this class adds only articles.
            if (articlesList.get(i) != null && ((Article) articlesList.get(i)).get_id().equals(article.get_id()))
            {
                Log.e(TAG, "refreshArticle: " );
                articlesList.set(i,article);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
