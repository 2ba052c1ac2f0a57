/*
 * Lists trips and articles in a RecyclerView, with a null entry shown as a loading row. Binding
 * the last row requests one more page, and isLoading blocks repeats until notifyDataChanged clears
 * it. getItemViewType folds every non-null model into either an article or a trip,
 * onCreateViewHolder inflates the matching card, and onBindViewHolder hands the model to that card
 * to bind.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.PlaceDetailVH;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.ViewModels.TravelerTripCard;

import java.util.List;

public class TripsAndArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May stay null; getItemCount then reports 0, so no row is ever bound and getItemViewType
     * never reads it.
     */
    private List<UniversalModel> list = null;
    private Context context;
    public static final String TAG = "TripsAndArticlesAdapter";

    private OnLoadMoreListener loadMoreListener;
    private boolean isLoading = false, isMoreDataAvailable = true;
    public final int TYPE_LOAD = 0;


    public TripsAndArticlesAdapter(Context c, List<UniversalModel> list){
        this.list = list;
        context = c;
        // getItemId returns the position, which is no stable id, so ids are not stable.
        setHasStableIds(false);
    }

    /**
     * Owners must call this after a page arrives, because it is what clears isLoading and lets the
     * next page be requested.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    // View types: 0 loading, 1 trip, anything else an article
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case Constants.CARD_TRIP:
                vh = new TripCardViewHolder(inflater.inflate(R.layout.section_trip_card, viewGroup, false));
                break;
            case TYPE_LOAD:
                vh = new LoadingViewHolder(inflater.inflate(R.layout.section_loading, viewGroup, false));
                break;
            default:
                // Only the article type reaches this branch, since getItemViewType returns just
                // the trip, article or loading type.
                vh = new PlaceDetailVH(LayoutInflater.from(context)
                        .inflate(R.layout.section_place_or_article, viewGroup, false));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Fires once when the last row is bound, e.g. at i = 4 of 5 entries, and stays off until
        // notifyDataChanged.
        if (i >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(i) != TYPE_LOAD){
            // Any non-null model not typed as an article is cast to Trip in bindTripCard, so such
            // entries must be Trips or a ClassCastException follows.
            if (getItemViewType(i) == Constants.CARD_TRIP)
                bindTripCard((TripCardViewHolder) viewHolder, i);
            else
                bindArticle((PlaceDetailVH) viewHolder, i);
        }
    }

    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    // model type 20 is an article, every other model is shown as a trip
    @Override
    public int getItemViewType(int index) {
        // An article keeps its type and any other non-null model is reported as a trip, so
        // onCreateViewHolder only ever sees three types.
        return (list.get(index) != null) ? (list.get(index).getModelType() == Constants.CARD_ARTICLE ? Constants.CARD_ARTICLE : Constants.CARD_TRIP) : TYPE_LOAD;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    class TripCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Custom card view from the trip layout that takes a trip and draws it through its own
         * bindViews.
         */
        TravelerTripCard tripCard;

        public TripCardViewHolder(View v) {
            super(v);
            tripCard = v.findViewById(R.id.tripcard);
        }
    }

    private void bindTripCard(TripCardViewHolder holder, int index) {
        holder.tripCard.setTrip((Trip) list.get(index));
        holder.tripCard.bindViews();
    }

    private void bindArticle(PlaceDetailVH vh, int index) {
        // The cast holds because only entries whose model type is the article type are routed
        // here.
        vh.card.setArticle((Article) list.get(index));
        vh.card.bindArticle();
    }
}
