/*
 * Feeds a three-page search pager: trip results, moment results and found users. Each page's
 * fragment is created with the search kind and the current search string in its arguments.
 * setSearchString must therefore be called before a page is created for that page to see the
 * string.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prineno.prineno.Fragments.FragmentFoundUsers;
import com.prineno.prineno.Fragments.FragmentSearchResults;
import com.prineno.prineno.Utilities.Constants;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    /**
     * Read only when getItem builds a page; a page already built keeps the string it was created
     * with.
     */
    private String searchString;


    public SearchPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return 3;
    }


    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 both use FragmentSearchResults and differ only in SEARCH_QUERY, while
        // position 2 uses FragmentFoundUsers. Any other position returns null.
        if (position == 0) {
            FragmentSearchResults fragment = new FragmentSearchResults();
            Bundle b = new Bundle();
            b.putInt("SEARCH_QUERY", Constants.SEARCH_TRIPS);
            b.putString("SEARCH_STRING", getSearchString());
            fragment.setArguments(b);
            return fragment;
        } else if (position == 1) {
            FragmentSearchResults fragment = new FragmentSearchResults();
            Bundle b = new Bundle();
            b.putInt("SEARCH_QUERY", Constants.SEARCH_MOMENTS);
            b.putString("SEARCH_STRING", getSearchString());
            fragment.setArguments(b);
            return fragment;
        } else if (position == 2) {
            Bundle b = new Bundle();
            b.putInt("SEARCH_QUERY", Constants.SEARCH_USERS);
            b.putString("SEARCH_STRING", getSearchString());
            FragmentFoundUsers fragment = new FragmentFoundUsers();
            fragment.setArguments(b);
            return fragment;
        }
        return null;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

}
