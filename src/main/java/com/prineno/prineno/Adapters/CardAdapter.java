/*
 * Feeds a RecyclerView either trip cards or moment cards, chosen by the constructor. getItemCount
 * and getItemViewType read the moments list when it is set and the trips list otherwise. A null
 * entry gives the loading row. Binding the last position calls the load-more listener once;
 * isLoading blocks further calls until notifyDataChanged clears it. Moment cards report actions to
 * this adapter, which passes them on to the callback set with onActionReturn.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.ViewModels.MomentCard;
import com.prineno.prineno.ViewModels.TravelerTripCard;

import java.util.List;

/**
 * Cards of trips (My feed) or of a trip's moments (trip detail); a null entry is the loading row.
 * The list is the caller's own. Call notifyDataChanged, not notifyDataSetChanged, after adding a
 * page, or no more pages are asked for.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MomentCard.returnAction {
    /**
     * Marks the loading row. It must differ from every card type constant, or real cards would be
     * drawn as spinners.
     */
    private static final int TYPE_LOAD = 0;
    private Context context;
    private List<Trip> trips;
    private List<Moment> moments;
    private Trip trip;
    private int cardType;
    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat requests while a page is in flight. isMoreDataAvailable starts true
     * and is turned off by the caller through setMoreDataAvailable.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;
    private returnAction callBack;

    public interface returnAction {
        void actionBack(String action);
    }

    public CardAdapter(Context context, List<Trip> trips, int cardType) {
        this.context = context;
        this.trips = trips;
        this.cardType = cardType;
    }

    /**
     * The argument order tells this constructor apart. trips stays null, so every count and lookup
     * uses moments.
     */
    public CardAdapter(Trip trip, List<Moment> moments, Context context) {
        this.context = context;
        this.trip = trip;
        this.moments = moments;
        this.cardType = Constants.CARD_MOMENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD)
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.section_loading, parent, false));
        if (viewType == Constants.CARD_MOMENT) {
            MomentCard card = new MomentCard(context);
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps each card.
            return new RecyclerView.ViewHolder(card) {};
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.section_trip_card, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fires when the last row is bound. Example: with 10 items, binding position 9 calls
        // onLoadMore. Binding 9 again does nothing until notifyDataChanged resets isLoading, and
        // nothing happens once isMoreDataAvailable is false.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        int type = getItemViewType(position);
        if (type == Constants.CARD_MOMENT) {
            MomentCard card = (MomentCard) holder.itemView;
            // Besides its moment, each card gets the trip, the whole list and its index. It also
            // gets this adapter as its action callback.
            card.setMoment(moments.get(position));
            card.setTrip(trip);
            card.setMomentList(moments);
            card.setPosition(position);
            card.onActionReturn(this);
            card.bind();
        } else if (type != TYPE_LOAD) {
            // The inflated trip layout wraps a TravelerTripCard, which is looked up by id inside
            // it.
            TravelerTripCard card = (TravelerTripCard) holder.itemView.findViewById(R.id.tripcard);
            card.setTrip(trips.get(position));
            card.setPosition(position);
            card.bindViews();
        }
    }

    @Override
    public int getItemCount() {
        return moments != null ? moments.size() : trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same list choice as getItemCount. A null item turns into the loading view type
        // whatever cardType is.
        Object item = moments != null ? moments.get(position) : trips.get(position);
        return item == null ? TYPE_LOAD : cardType;
    }

    public void notifyDataChanged() {
        // isLoading is cleared only here. This lets the next bind of the last row ask for the
        // following page.
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    public void onActionReturn(returnAction callBack) {
        this.callBack = callBack;
    }

    @Override
    public void actionBack(String text) {
        // Forwards moment-card actions to the outer callback. onActionReturn must be called before
        // any card reports, because callBack is used without a check.
        callBack.actionBack(text);
    }
}
