/*
 * Runs the search bar. Submitting non-empty text with the keyboard's search action hides the
 * keyboard and puts a FragmentSearchQueries for that text into the lo_search_results container.
 * The advanced-search icon toggles a tagged FragmentAdvancedSearch in the same container. The
 * shared toolbar gets a back icon that pops the activity back stack. On destroy, the fragment
 * removes any advanced-search fragment and, in some cases, restores the toolbar's drawer state.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;

public class FragmentSearchBar extends Fragment implements View.OnClickListener{

    private static final String TAG = "Fragment Searchbar";
    private Context context;
    private EditText et_filter;
    /**
     * Taken from getFragmentManager in onAttach, so the result and advanced-search fragments are
     * added to the manager that holds this fragment, not to a child manager.
     */
    private FragmentManager fm;

    private int Skip = 0;
    private int Rpp = 10;

    /**
     * Views of the static toolbar. They are kept so that onDestroy can switch the icons back.
     */
    private ImageView iv_back, iv_navigation_drawer;



    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        context = _context;
        fm = getFragmentManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on destroy");
        FragmentAdvancedSearch fp  = (FragmentAdvancedSearch) fm.findFragmentByTag("FRAGMENT_ADVANCED_SEARCH");
        if(fp != null) {
            // The state may be saved already, when the activity is being recreated or finished.
            fm.beginTransaction().remove(fp).commitAllowingStateLoss();
        }

        // The drawer state comes back only when a main tab fragment is still present and none of
        // the listed detail fragments is. For example, with FRAGMENT_DISCOVER alone underneath,
        // the back icon hides and the drawer shows. If FRAGMENT_PLACE_DETAIL is still present, the
        // toolbar is left as that fragment set it.
        if((fm.findFragmentByTag("FRAGMENT_MY_FEED") != null ||
                fm.findFragmentByTag("FRAGMENT_DISCOVER") != null ||
                fm.findFragmentByTag("FRAGMENT_CHAT") != null ||
                fm.findFragmentByTag("FRAGMENT_MY_PLACES") != null ||
                fm.findFragmentByTag("FRAGMENT_MY_PROFILE") != null) &&

                (fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL") == null && //cuando aprieto el back en FTD
                        fm.findFragmentByTag("FRAGMENT_MOMENT_DETAIL") == null && //cuando aprieto el back en FMD
                        fm.findFragmentByTag("FRAGMENT_VISIT") == null && //cuando la unica que quedo es FVisit
                        fm.findFragmentByTag("FRAGMENT_PLACE_CONTENTS") == null &&
                        fm.findFragmentByTag("FRAGMENT_PLACE_DETAIL") == null &&
                        fm.findFragmentByTag("FRAGMENT_NOTIFICATIONS") == null)) {
            //volves a la bottom view
            iv_back.setVisibility(View.INVISIBLE);
            iv_navigation_drawer.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_search_bar, container, false);

        v.findViewById(R.id.iv_advanced_search).setOnClickListener(this);

        et_filter = v.findViewById(R.id.et_filter);
        et_filter.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean wasDone = false;
                // Returning true consumes the search action. Any other action, or empty text,
                // returns false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !et_filter.getText().toString().isEmpty()) {
                    wasDone = true;
                    Utils.hideKeyboard((AppCompatActivity)context);
                    //llamo al fragment query
                    FragmentSearchQueries fragmentSearchQueries = new FragmentSearchQueries();
                    // Set before the transaction, so the text is already in the new fragment's
                    // arguments when its view is created.
                    fragmentSearchQueries.setSearchString(et_filter.getText().toString());

                    // replace removes whatever is in lo_search_results, including an open
                    // advanced-search fragment.
                    fm.beginTransaction().replace(R.id.lo_search_results, fragmentSearchQueries).commit(); //le paso la string
                }
                return wasDone;
            }
        });

        iv_back = TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
            }
        });
        iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        iv_navigation_drawer.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_advanced_search){
            FragmentAdvancedSearch advanced  = (FragmentAdvancedSearch) fm.findFragmentByTag("FRAGMENT_ADVANCED_SEARCH");
            // The tag lookup makes the icon a toggle: the first tap adds the panel and the next
            // tap removes it. The same tag lets onDestroy find and remove it.
            if(advanced == null) {
                Log.d("was null", "yes");
                advanced = new FragmentAdvancedSearch();
                fm.beginTransaction().replace(R.id.lo_search_results, advanced, "FRAGMENT_ADVANCED_SEARCH").commit();
            }else {
                fm.beginTransaction().remove(advanced).commit();
                Log.d("was null", "no");
            }
        }

    }
}
