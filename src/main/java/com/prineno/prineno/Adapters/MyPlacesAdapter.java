/*
 * Shows a list of places as cards with a cover image, a display name and the country name, and
 * asks a listener for more data as the last card is bound. onBindViewHolder fills each Holder from
 * the shared places list and sets isLoading before it calls onLoadMore. The caller appends to that
 * same list, then calls notifyDataChanged to redraw and clear isLoading so the next page can be
 * requested. Tapping a card opens that place's contents fragment over the current screen.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Fragments.FragmentPlaceContents;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPlacesAdapter extends RecyclerView.Adapter<MyPlacesAdapter.Holder>{

    private Context context;
    private String TAG = "MyPlacesAdapter";

    /**
     * Stops a new page being requested while one is pending; it is set in onBindViewHolder and
     * cleared only by notifyDataChanged.
     */
    private boolean isLoading = false;
    /**
     * The caller sets this to false once no more pages exist, which stops any further onLoadMore
     * calls.
     */
    private boolean isMoreDataAvailable = true;
    /**
     * Kept by reference from the constructor, so appending to the caller's list and then calling
     * notifyDataChanged is how new pages appear.
     */
    private ArrayList<Place> places;
    private OnLoadMoreListener loadMoreListener;

    public MyPlacesAdapter(Context context, ArrayList<Place> places) {
        this.context = context;
        this.places = places;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.section_places,parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        // Fires when the last position is bound: with 20 places, binding position 19 sets
        // isLoading and calls onLoadMore once.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Any failure loading the cover, such as a missing cover, is only logged, and the image
        // view is left as it was.
        try {
            Picasso.with(context)
                    .load(places.get(position).getCoverMobile().getUrl())
                    .into(holder.iv_place);
        }catch (Exception e){ Log.e(TAG, e.getMessage()); }


        // Prefers the popular name and falls back to the plain name when the popular one is null.
        String name = places.get(position).getNamePopular() != null ? places.get(position).getNamePopular() : places.get(position).getName();
        holder.tv_place_name.setText(name);
        holder.tv_place_desc.setText(places.get(position).getCountry().getName());

    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView iv_place;
        TextView tv_place_name;
        TextView tv_place_desc;

        Holder (View view){
            super(view);

            iv_place = view.findViewById(R.id.iv_place);
            tv_place_name = view.findViewById(R.id.tv_place_name);
            tv_place_desc = view.findViewById(R.id.tv_place_desc);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index in places at the moment of the
            // click.
            openPlaceDetail(places.get(getAdapterPosition()));
        }

        private void openPlaceDetail(Place place){
            // The context passed to the constructor must be an AppCompatActivity for this cast to
            // work.
            FragmentManager fm =  ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            // The place fragment is added over the container rather than replacing it, and goes on
            // the back stack, so Back removes it and shows this list again.
            t.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .add(R.id.lo_fragment_container_undertoolbar, FragmentPlaceContents.newInstance(place), "FRAGMENT_PLACE_CONTENTS" )
                    .addToBackStack("FRAGMENT_PLACE_CONTENTS")
                    .commit();
        }

    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean isMoreDataAvailable) {
        this.isMoreDataAvailable = isMoreDataAvailable;
    }

    /**
     * Call after changing places; clearing isLoading here is what lets the next bind of the last
     * row request another page.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }


}
