/*
 * Lists place and article cards in one scrolling list and asks a listener for more items as the
 * last card is bound. Every item uses the same card layout and PlaceDetailVH. The model's own type
 * number picks which bind method fills the card. isLoading is set before onLoadMore and cleared by
 * notifyDataChanged.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.PlaceDetailVH;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;

import java.util.List;

public class PlaceContentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every instance shares it and each new constructor call replaces it; layouts in
     * any instance inflate from the most recent context.
     */
    private static Context context;
    private static final String TAG = "DetPlaceCusTopAdapter";


    private List<UniversalModel> detailsPlaces;

    private boolean isLoading = false;
    private boolean isMoreDataAvailable = true;
    private OnLoadMoreListener loadMoreListener;

    public PlaceContentsAdapter(Context context, List<UniversalModel> detailsPlaces) {
        PlaceContentsAdapter.context = context;
        this.detailsPlaces = detailsPlaces;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is whatever the model reports, so each item decides whether it is shown as
        // a place or as an article.
        return detailsPlaces.get(position).getModelType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // One layout serves all view types; only the binding differs.
        return new PlaceDetailVH(LayoutInflater.from(context).inflate(R.layout.section_place_or_article, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Types other than CARD_PLACE and CARD_ARTICLE get no binding. Each case casts the item to
        // the model class it names, so a model's type number must match its class.
        switch (getItemViewType(position)) {
            case Constants.CARD_PLACE:
                bindPlace((PlaceDetailVH) holder, position);
                break;
            case Constants.CARD_ARTICLE:
                bindArticle((PlaceDetailVH) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return detailsPlaces.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean isMoreDataAvailable) {
        this.isMoreDataAvailable = isMoreDataAvailable;
    }

    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    private void bindArticle(PlaceDetailVH holder, int position) {
        holder.card.setArticle((Article) detailsPlaces.get(position));
        holder.card.bindArticle();
    }

    private void bindPlace(PlaceDetailVH holder, int position) {
        holder.card.setPlace((Place) detailsPlaces.get(position));
        holder.card.bindPlace();
    }

}
