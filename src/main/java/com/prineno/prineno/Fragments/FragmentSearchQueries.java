/*
 * Shows the results for one query as three tabs — trips, moments and users — in a ViewPager.
 * SearchPagerAdapter supplies the pages and manages them through the child fragment manager.
 * setSearchString stores the query in a field and in the arguments. onAttach restores the field
 * from the arguments after recreation, and onCreateView hands the query to the adapter. Each tab
 * gets a custom label view and a layout weight set on the TabLayout's internal strip.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.prineno.Adapters.SearchPagerAdapter;
import com.prineno.prineno.R;

public class FragmentSearchQueries extends Fragment {
    private Context context;
    private FragmentManager fm;

    private String searchString;

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        context = _context;
        // The pages are nested inside this fragment, so they must use the child manager rather
        // than the activity's.
        fm = getChildFragmentManager();
        // On first use the field was already set by setSearchString. After recreation this
        // restores it from the saved arguments.
        if (getArguments() != null)
            searchString = getArguments().getString("searchString");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_queries, container, false);

        ViewPager viewPager =  v.findViewById(R.id.vp_queries);
        TabLayout tabLayout =  v.findViewById(R.id.tab_layout);

        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(context, fm);
        // The search string is read only here, so setSearchString has to be called before the view
        // is created; a recreated fragment has it from its arguments.
        pagerAdapter.setSearchString(getSearchString());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page. The getTabAt calls for indexes 0 to
        // 2 therefore need the adapter to report at least three pages.
        tabLayout.setupWithViewPager(viewPager);

        //Trips
        LinearLayout layout1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab,tabLayout, false);
        ((TextView) layout1.findViewById(R.id.tv_tab)).setText(getString(R.string.trips));
        tabLayout.getTabAt(0).setCustomView(layout1);
        //Cambio weight para que ocupe todo el ancho
        LinearLayout tabWidget = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tabView = (LinearLayout) tabWidget.getChildAt(0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabView.getLayoutParams();
        lp.weight = 0.9f;
        tabView.setLayoutParams(lp);

        //Moments
        LinearLayout layout2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab,tabLayout, false);
        ((TextView) layout2.findViewById(R.id.tv_tab)).setText(getString(R.string.moments));
        tabLayout.getTabAt(1).setCustomView(layout2);
        //Cambio weight para que ocupe todo el ancho
        LinearLayout tabWidget2 = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tabView2 = (LinearLayout) tabWidget2.getChildAt(1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)tabView2.getLayoutParams();
        lp2.weight = 1f;
        tabView2.setLayoutParams(lp2);

        //Users
        LinearLayout layout3 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab,tabLayout, false);
        ((TextView) layout3.findViewById(R.id.tv_tab)).setText(getString(R.string.users));
        tabLayout.getTabAt(2).setCustomView(layout3);
        //Cambio weight para que ocupe todo el ancho
        LinearLayout tabWidget3 = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tabView3 = (LinearLayout) tabWidget3.getChildAt(2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)tabView3.getLayoutParams();
        lp3.weight = 1f;
        tabView3.setLayoutParams(lp3);


        return v;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        // A fragment is recreated with its arguments, not its fields. Writing a fresh Bundle here
        // replaces any arguments set earlier.
        this.searchString = searchString;
        // Also kept in the arguments, which a recreated fragment gets back.
        Bundle arguments = new Bundle();
        arguments.putString("searchString", searchString);
        setArguments(arguments);
    }
}
