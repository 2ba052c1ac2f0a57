/*
 * Shows a static advanced-search screen: onCreateView inflates its layout, and onDestroyView only
 * logs after calling the superclass.
 */
package com.prineno.prineno.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineno.prineno.R;

public class FragmentAdvancedSearch extends Fragment {
    private static final String TAG = "FragmentAdvancedSearch";

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroy");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, while the container
        // still supplies the layout parameters for the root.
        return inflater.inflate(R.layout.fragment_advanced_search, container, false);

    }
}
