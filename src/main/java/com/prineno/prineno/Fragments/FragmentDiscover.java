/*
 * Hosts a tabbed pager of three discover pages, all, trips and articles, shown on a TabLayout with
 * custom tab views of equal weight. It also forwards an updated trip or article to whichever pages
 * currently exist. Showing it makes the activity toolbar visible again.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.DiscoverPagerAdapter;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;

public class FragmentDiscover extends Fragment {

    public static final String TAG = "FragmentDiscover";

    /*
     *************
     *** VIEWS ***
     *************
     */
    public ViewPager vp_discover;
    /**
     * Set in onAttach and used to inflate the custom tab views.
     */
    private Context context;

    public FragmentDiscover() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);

        vp_discover = (ViewPager) view.findViewById(R.id.vp_discover);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        DiscoverPagerAdapter pagerAdapter = new DiscoverPagerAdapter(getChildFragmentManager());
        vp_discover.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page; getTabAt(0) to getTabAt(2) need at
        // least three pages.
        tabLayout.setupWithViewPager(vp_discover);

        LinearLayout tabLayoutAll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab, tabLayout, false);
        TextView tab_label = (TextView) tabLayoutAll.findViewById(R.id.tv_tab);
        tab_label.setText(getString(R.string.all));
        tabLayout.getTabAt(0).setCustomView(tabLayoutAll);
        // The TabLayout's first child holds one view per tab. Each gets weight 0.5, and equal
        // weights split the width evenly: 0.5 of 1.5 gives each tab a third.
        LinearLayout vg = (LinearLayout) tabLayout.getChildAt(0);
        vg = (LinearLayout) vg.getChildAt(0);
        LinearLayout.LayoutParams weightedLayout = (LinearLayout.LayoutParams) vg.getLayoutParams();
        weightedLayout.weight = 0.5f;
        vg.setLayoutParams(weightedLayout);


        LinearLayout tabLayoutTrips = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab, tabLayout, false);
        TextView tab_label2 = (TextView) tabLayoutTrips.findViewById(R.id.tv_tab);
        tab_label2.setText(getString(R.string.trips));
        tabLayout.getTabAt(1).setCustomView(tabLayoutTrips);

        LinearLayout vg2 = (LinearLayout) tabLayout.getChildAt(0);
        vg2 = (LinearLayout) vg2.getChildAt(1);
        LinearLayout.LayoutParams weightedLayout2 = (LinearLayout.LayoutParams) vg2.getLayoutParams();
        weightedLayout2.weight = 0.5f;
        vg2.setLayoutParams(weightedLayout2);

        LinearLayout tabLayoutArticles = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab, tabLayout, false);
        TextView tab_label3 = (TextView) tabLayoutArticles.findViewById(R.id.tv_tab);
        tab_label3.setText(getString(R.string.articles));
        tabLayout.getTabAt(2).setCustomView(tabLayoutArticles);

        LinearLayout vg3 = (LinearLayout) tabLayout.getChildAt(0);
        vg3 = (LinearLayout) vg3.getChildAt(2);
        LinearLayout.LayoutParams weightedLayout3 = (LinearLayout.LayoutParams) vg3.getLayoutParams();
        weightedLayout3.weight = 0.5f;
        vg3.setLayoutParams(weightedLayout3);
        return view;
    }

    /**
     * Finds each page by the tag "android:switcher:<pager id>:<position>"; a page with no fragment
     * under that tag is skipped. The trip goes to pages 0 and 1, the article only to page 2, and a
     * null value updates nothing.
     */
    public void updateChildrenFragments(Trip trip, Moment moment, Article article) {
        FragmentDiscoverAll fragment = (FragmentDiscoverAll) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_discover + ":" + 0);
        if (fragment != null && trip != null) {
            fragment.refreshTripComment(trip);
        }

        FragmentDiscoverTrips FragmentTrip = (FragmentDiscoverTrips) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_discover + ":" + 1);
        if (FragmentTrip != null && trip != null) {
            FragmentTrip.refreshTripComment(trip);
        }

        FragmentDiscoverArticles FragmentArt = (FragmentDiscoverArticles) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_discover + ":" + 2);
        if (FragmentArt != null && article != null) {
            FragmentArt.refreshArticle(article);
        }
    }
}
