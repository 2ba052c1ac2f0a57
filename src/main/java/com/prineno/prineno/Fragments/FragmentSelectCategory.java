/*
 * Lets the user search trip categories, toggle which ones are selected, and create a category that
 * does not exist yet. Every change to the search text asks the server for matches.
 * manageCategories parses the reply, rebuilds the list, and marks as selected each category whose
 * id or title is a key in the selection map. Selections live in categoryMap keyed by id, which is
 * reloaded from and written back to TravelerMainActivity's shared map. When the fragment is
 * destroyed, the map is handed to whichever of the new-moment, new-trip, edit-trip and edit-moment
 * fragments the fragment manager still holds.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.CategoriesAdapter;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSelectCategory extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    private SearchView sv_categories;
    private ListView lv_select_trip;
    private Context context;
    private CategoriesAdapter adapter;
    /**
     * Rows shown in the list; manageCategories clears or appends to them.
     */
    private List<Moment.Category> momentCategoriesList = new ArrayList<>();
    private TextView tv_add_category;
    /**
     * Selected categories keyed by id; replaced by the activity's map on each reply.
     */
    private HashMap<String, Moment.Category> categoryMap = new HashMap<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_category, container, false);
        sv_categories = (SearchView) rootView.findViewById(R.id.sv_categories);
        sv_categories.setOnQueryTextListener(this);


        View back_btn = rootView.findViewById(R.id.iv_back);
        back_btn.setOnClickListener(this);
        lv_select_trip = (ListView) rootView.findViewById(R.id.lv_select_trip);

        // The adapter is built here but attached to the ListView only by manageCategories, after
        // the first reply.
        adapter = new CategoriesAdapter(momentCategoriesList, context);
        lv_select_trip.setOnItemClickListener(this);
        tv_add_category = (TextView) rootView.findViewById(R.id.tv_add_category);
        tv_add_category.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs after the back button pops this fragment, so the selection passes back to
        // any editor fragment still held. The casts require context to be an AppCompatActivity and
        // each found fragment to be of the named class.
        FragmentCreateNewMoment newMoment = (FragmentCreateNewMoment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_MOMENT");
        if(newMoment != null){
            newMoment.setCategories(categoryMap);
        }
        FragmentCreateNewTrip newTrip = (FragmentCreateNewTrip) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_TRIP");
        if(newTrip != null){
            newTrip.setCategories(categoryMap);
        }
        FragmentEditTrip editTrip = (FragmentEditTrip) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_TRIP");
        if(editTrip != null){
            editTrip.setCategories(categoryMap);
        }
        FragmentEditMoment editMoment = (FragmentEditMoment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_MOMENT");
        if(editMoment != null){
            editMoment.setCategories(categoryMap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_add_category:

                createCategory();
                break;


        }
    }

    private void createCategory() {
        // A blank or whitespace-only query creates nothing; the text is sent untrimmed.
        if (sv_categories.getQuery().toString().trim().length() > 0) {
            WebServices.createCategory(context, sv_categories.getQuery().toString(), new WebServices.ReturnStringResponse() {
                @Override
                public void returnStringResponse(String resultString) {
                    tv_add_category.setVisibility(View.GONE);
                    Moment.Category category = new Moment.Category();
                    // The reply string is taken as the new category's id and becomes its key in
                    // categoryMap.
                    category.set_id(resultString);
                    category.setTitle(sv_categories.getQuery().toString());
                    category.setSelected(true);
                    categoryMap.put(resultString, category);
                    // Writing the map back to the activity keeps this selection when
                    // manageCategories reloads the map on the next reply.
                    TravelerMainActivity.setCategoryMap(categoryMap);
                    momentCategoriesList.add(category);
                    adapter.notifyDataSetChanged();
                    // Passing 0 replaces the list with the search results, which hold the category
                    // just added, selected through categoryMap, once only.
                    getCategories(sv_categories.getQuery().toString(), 0);


                }
            });
        }
    }


    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves SearchView's default submit handling in place.
        getCategories(query, 0);


        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // Every change of text sends a request, and each reply replaces the list.
        getCategories(newText, 0);
        return false;
    }

    private void getCategories(String keyword, final int mode) {
        // mode is final so that the reply callback can pass it on.
        WebServices.getTripcategoriesByQuery(context, keyword, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String resultString) {

                manageCategories(resultString, mode);
            }
        });
    }

    /**
     * mode 0 replaces the list; any other value appends to it.
     */
    void manageCategories(String result, int mode) {
        if (mode == 0)
            momentCategoriesList.clear();

        // The activity's shared map replaces the local one, so selections made here and elsewhere
        // agree; if there is no shared map, an empty one is used.
        categoryMap = TravelerMainActivity.getCategoryMap() != null ? TravelerMainActivity.getCategoryMap() : new HashMap<String, Moment.Category>();
        try {
            List<Moment.Category> tempList = new Parsers().TripCategoryParser(result);
            momentCategoriesList.addAll(tempList);
            // The parser answers nothing found, and any reply it can't read, with an empty list.
            if (tempList.isEmpty())
                tv_add_category.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
            for (int i = 0; i < momentCategoriesList.size(); i++) {
                // Example: with map keys {c1}, a row whose id is c1 is marked selected and the add
                // option is hidden; a row whose title is a key also counts. An empty map marks
                // nothing.
                if (categoryMap.size() > 0 && (categoryMap.containsKey(momentCategoriesList.get(i).get_id()) || categoryMap.containsKey(momentCategoriesList.get(i).getTitle()))) {
                    momentCategoriesList.get(i).setSelected(true);
                    adapter.notifyDataSetChanged();
                    tv_add_category.setVisibility(View.GONE);
                }

            }

            // This gives the ListView its adapter on the first reply; later calls attach the same
            // adapter again.
            lv_select_trip.setAdapter(adapter);


        } catch (Exception e) {
            Log.e("manageCategories: ", e.getMessage());
            // A reply that throws while it is parsed or marked empties the list and offers to
            // create the typed category.
            momentCategoriesList.clear();
            adapter.notifyDataSetChanged();
            tv_add_category.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's icon is switched directly, and the adapter is refreshed as well.
        Moment.Category category = (Moment.Category) parent.getItemAtPosition(position);
        ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_icon_selected);

        if (category.isSelected()) {
            iv_selected.setVisibility(View.INVISIBLE);
            category.setSelected(false);
            // Removal is by id, the same key used when entries are put.
            categoryMap.remove(category.get_id());
        } else {
            iv_selected.setVisibility(View.VISIBLE);
            category.setSelected(true);
            categoryMap.put(category.get_id(), category);
        }
        adapter.notifyDataSetChanged();

        // Written back on every tap so the next reply's reload of categoryMap keeps this choice.
        TravelerMainActivity.setCategoryMap(categoryMap);


    }
}
