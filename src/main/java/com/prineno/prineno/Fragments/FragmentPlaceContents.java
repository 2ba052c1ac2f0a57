/*
 * Shows one place, passed in as a serialized argument, with its cover image, name and country.
 * Below that is a single list that mixes articles with lodging places. The first load chains two
 * requests: getPlaceArticles fetches an article page and then calls getDetailsPlace, which adds a
 * page of places, shuffles the list and installs a scroll listener on the NestedScrollView.
 * Scrolling to the bottom runs loadMore, which fetches the next article page and then the next
 * place page, shuffles that batch and appends it. The flags readyToLoad, loadMore and loadMoreArt
 * and the two skip counters are shared by these paths; onRefresh resets the counters, readyToLoad
 * and loadMore, and rebuilds the adapter.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.PlaceContentsAdapter;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentPlaceContents extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = FragmentPlaceContents.class.getSimpleName();
    private Context context;

    /**
     * Bundle key under which newInstance stores the place; onCreateView and getDetailsPlace read
     * the place back from it.
     */
    private static final String ARG_PLACE = "ARG_PLACE";

    private TextView tv_place_desc, tv_place_name;
    private ImageView iv_place, iv_back, iv_navigation_drawer;

    private LinearLayoutManager manager;
    private PlaceContentsAdapter adapter;
    private Place currentPlace;
    private WebView wv_place_website;
    private SwipeRefreshLayout swiperefresh;
    private RecyclerView rv_detail_place;
    private NestedScrollView nsv;
    LinearLayout section_loading;
    private EditText et;

    /**
     * Set to false while loadMore runs, so further scroll events cannot start overlapping
     * requests.
     */
    private boolean readyToLoad = true;
    /**
     * Holds whether the last place page was non-empty; loadMoreArt holds the same for articles.
     * Scrolling loads more while either of them is true.
     */
    private boolean loadMore = true;
    private boolean loadMoreArt = true;
    /**
     * Offset for place requests, advanced by the count of places received. artSkip does the same
     * for articles, and two items of each kind are requested per page.
     */
    private int placeSkip = 0;
    private int placeResultsPerPage = 2;

    private int artSkip = 0;
    private int artRpp = 2;

    /**
     * Backing list of the adapter, holding both Article and Place entries as UniversalModel.
     */
    private List<UniversalModel> articlesAndPlacesList = new ArrayList<>();

    public FragmentPlaceContents() {
        // Required empty public constructor
    }

    /**
     * Stores the place in the fragment arguments, where onCreateView reads it without a null
     * check, so the fragment must be created through this method.
     */
    public static FragmentPlaceContents newInstance(Place currentPlace) {
        FragmentPlaceContents fragment = new FragmentPlaceContents();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLACE, currentPlace);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gives the shared toolbar back: the back icon this fragment showed is hidden and the
        // drawer icon is shown again.
        iv_back.setVisibility(View.INVISIBLE);
        iv_navigation_drawer.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_contents, container, false);

        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        TravelerMainActivity.toolbar.setNavigationIcon(null);

        et = rootView.findViewById(R.id.et);

        TabLayout tl_places = rootView.findViewById(R.id.tl_places);
        iv_back = (ImageView)TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes the website view if it is visible, and pops the fragment only
                // when that view is already hidden.
                if (wv_place_website.getVisibility() == View.VISIBLE) {
                    wv_place_website.setVisibility(View.GONE);
                } else {
                    ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                }
            }
        });

        iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        iv_navigation_drawer.setVisibility(View.INVISIBLE);
        currentPlace = (Place) getArguments().getSerializable(ARG_PLACE);

        section_loading = (LinearLayout) rootView.findViewById(R.id.section_loading);

        tv_place_desc = rootView.findViewById(R.id.tv_place_desc);
        tv_place_name = rootView.findViewById(R.id.tv_place_name);

        iv_place = rootView.findViewById(R.id.iv_place);

        // Exactly one tab is added, and it receives the custom view inflated below.
        tl_places.addTab(tl_places.newTab());

        RelativeLayout rl_tab_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.holtel_tab_view, tl_places, false);
        tl_places.getTabAt(0).setCustomView(rl_tab_view);
        nsv = rootView.findViewById(R.id.nsv);
        nsv.setNestedScrollingEnabled(true);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        rv_detail_place = view.findViewById(R.id.rv_detail_place);
        rv_detail_place.setLayoutManager(new LinearLayoutManager(context));
        // The manager is kept in a field so that onRefresh can install a fresh one.
        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_detail_place.setLayoutManager(manager);
        // The RecyclerView does not scroll by itself; the outer NestedScrollView scrolls, and its
        // listener drives paging.
        rv_detail_place.setNestedScrollingEnabled(false);

        swiperefresh = view.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest,
                R.color.profile_background_darkest, R.color.profile_background_darkest);
        swiperefresh.setRefreshing(false);
        swiperefresh.setOnRefreshListener(this);

        wv_place_website = (WebView) view.findViewById(R.id.wv_place_website);

        adapter = new PlaceContentsAdapter(context, articlesAndPlacesList);
        rv_detail_place.setAdapter(adapter);

        // Any failure while loading the cover, such as a place without one, is ignored and the
        // image is left unset.
        try {
            Picasso.with(context).load(currentPlace.getCoverMobile().getUrl()).into(iv_place);
        } catch (Exception e) {

        }
        // Uses the popular name when there is one, and falls back to the plain name when it is
        // null.
        tv_place_name.setText(currentPlace.getNamePopular() != null ? currentPlace.getNamePopular() : currentPlace.getName());
        tv_place_desc.setText(currentPlace.getCountry().getName());

        getPlaceArticles();
    }

    /**
     * Fetches the first article page and appends it unshuffled. It advances artSkip by the number
     * received and only then requests places, so the articles are already in the list when
     * getDetailsPlace shuffles it.
     */
    private void getPlaceArticles() {
        WebServices.getArticles(context, artSkip, artRpp, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {

                List<Article> articleList = new ArrayList<>(Arrays.asList(new Gson()
                        .fromJson(response, Article[].class)));

                if (articleList.size() > 0) {
                    for (int i = 0; i < articleList.size(); i++) {
                        // Each entry is tagged as an article before it joins the mixed list.
                        articleList.get(i).setArticleType();
                        articlesAndPlacesList.add(articleList.get(i));
                    }
                }
                artSkip += articleList.size();
                getDetailsPlace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getDetailsPlace() {
        // Reads the place from the arguments again, into a local that hides the field of the same
        // name.
        final Place currentPlace = (Place) getArguments().getSerializable(ARG_PLACE);

        // Requests the page of type "lodging" for this place's id, starting at placeSkip with
        // placeResultsPerPage items.
        WebServices.getPlaceByCity(context, placeSkip, placeResultsPerPage, currentPlace.get_id(), "lodging", new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                swiperefresh.setRefreshing(false);
                try {
                    Parsers parsers = new Parsers();
                    List<Place> places = new ArrayList<>(parsers.placeListParser(response));
                    if (places.size() > 0) {
                        for (int i = 0; i < places.size(); i++) {
                            places.get(i).setPlaceType();
                            articlesAndPlacesList.add(places.get(i));
                        }
                        // Shuffling the whole list mixes the new places with the articles already
                        // there; when no places come back, the articles keep the order they were
                        // received in.
                        Collections.shuffle(articlesAndPlacesList);
                    }
                    // The articles added before are shown even without places.
                    adapter.notifyDataChanged();

                    // Advances the place offset by the count received, which is zero for an empty
                    // page.
                    placeSkip += places.size();

                    // Load the next page once the scroll view reaches its bottom while scrolling down
                    nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (v.getChildAt(v.getChildCount() - 1) != null) {
                                // True when the scroll position reaches the bottom of the content
                                // while moving down. Example: a child 3000 tall in a view 1200
                                // tall gives a threshold of 1800, so a downward scroll to 1800 or
                                // beyond qualifies.
                                if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                                    // readyToLoad blocks repeated triggers while a load is
                                    // running; loading goes on while either kind may still have
                                    // pages.
                                    if (readyToLoad) {
                                        if (loadMore || loadMoreArt) {
                                            rv_detail_place.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadMore();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // If parsing throws, the rest of the block is skipped, including installing
                    // the scroll listener, and only the message is logged.
                    Log.d(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Loads one more page of each kind in sequence, with articles first and places requested from
     * inside that callback. Both results collect in aux, which is shuffled on its own and then
     * appended, so items already shown keep their positions. readyToLoad returns to true only
     * after the place response, which re-enables the scroll trigger.
     */
    private void loadMore() {
        section_loading.setVisibility(View.VISIBLE);
        readyToLoad = false;
        final List<UniversalModel> aux = new ArrayList<>();
        // Load articles
        WebServices.getArticles(context, artSkip, artRpp, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                // The loading section is hidden as soon as articles arrive, although the place
                // request still follows.
                section_loading.setVisibility(View.INVISIBLE);

                List<Article> articleList = new ArrayList<>(Arrays.asList(new Gson()
                        .fromJson(response, Article[].class)));
                artSkip += articleList.size();
                if (articleList.size() > 0) {
                    for (int i = 0; i < articleList.size(); i++) {
                        articleList.get(i).setArticleType();
                        aux.add(articleList.get(i));
                    }
                    loadMoreArt = true;
                } else {
                    // No more articles; scrolling can still trigger loads while places remain.
                    loadMoreArt = false;
                }

                // Load places

                WebServices.getPlaceByCity(context, placeSkip, placeResultsPerPage, currentPlace.get_id(), "lodging", new WebServices.ReturnStringResponse() {
                    @Override
                    public void returnStringResponse(String response) {
                        section_loading.setVisibility(View.INVISIBLE);
                        Parsers parsers = new Parsers();
                        List<Place> places = new ArrayList<>(parsers.placeListParser(response));
                        placeSkip += places.size();
                        if (places.size() > 0) {
                            for (int i = 0; i < places.size(); i++) {
                                places.get(i).setPlaceType();
                                aux.add(places.get(i));
                            }
                            loadMore = true;
                        } else {
                            // An empty place page tells the adapter that no more data follows.
                            adapter.setMoreDataAvailable(false);
                            loadMore = false;
                        }
                        // Only the new batch is shuffled, so entries already in the list stay
                        // where they are.
                        Collections.shuffle(aux);
                        articlesAndPlacesList.addAll(aux);
                        adapter.notifyDataChanged();
                        readyToLoad = true;
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        loadMore = true;
        // A new list is used because the adapter built next takes this list as its backing data.
        articlesAndPlacesList = new ArrayList<>();
        // A fresh adapter over the new list, so the reloaded pages are the ones shown.
        adapter = new PlaceContentsAdapter(context, articlesAndPlacesList);
        rv_detail_place.setAdapter(adapter);
        placeSkip = 0;
        artSkip = 0;
        readyToLoad = true;
        manager = new LinearLayoutManager(context);
        rv_detail_place.setLayoutManager(manager);
        // Starts the chained first load again, from zero offsets, over the empty list.
        getPlaceArticles();
    }

    /**
     * Replaces each entry whose id matches the given article and redraws the list. Place entries
     * fail the cast to Article and are skipped through the caught ClassCastException, which logs
     * the index.
     */
    public void refreshArticle(Article article){

        for (int i = 0; i < articlesAndPlacesList.size(); i++){
            try {
                if (((Article) articlesAndPlacesList.get(i)).get_id().equals(article.get_id()))  {
                    Log.e(TAG,"refreshArticle: ");
                    articlesAndPlacesList.set(i, article);
                    adapter.notifyDataSetChanged();
                }
            }catch (ClassCastException e){
                Log.e(TAG,"refreshArticle: " + i);
            }

        }

    }
}
