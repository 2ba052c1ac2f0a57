/*
 * Supplies the Discover pages to a ViewPager: position 0 is all, 1 is trips, and any other
 * position is articles. FragmentPagerAdapter calls getItem only for positions whose fragment it
 * does not already hold.
 */
package com.prineno.prineno.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prineno.prineno.Fragments.FragmentDiscoverAll;
import com.prineno.prineno.Fragments.FragmentDiscoverArticles;
import com.prineno.prineno.Fragments.FragmentDiscoverTrips;

/**
 * The three Discover pages, in the order FragmentDiscover labels its tabs: all, trips, articles.
 */
public class DiscoverPagerAdapter extends FragmentPagerAdapter {

    public DiscoverPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // This must match the positions getItem handles; a larger count would repeat the articles
        // page.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return new FragmentDiscoverAll();
        else if (position == 1)
            return new FragmentDiscoverTrips();
        return new FragmentDiscoverArticles();
    }
}
