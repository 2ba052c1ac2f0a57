/*
 * Shows mixed search results in a RecyclerView. Trips, moments, places and articles share one card
 * layout, a null list entry becomes a loading row, and the sponsor type gets its own holder.
 * onCreateViewHolder picks a holder from getItemViewType, and onBindViewHolder routes each row to
 * bindCommonCard, which pulls the fields of each model and passes them to bindResult. Binding the
 * last row asks the listener for the next page, and isLoading blocks repeat requests until the
 * owner calls notifyDataChanged. Tapping a trip or moment fetches it again through WebServices and
 * pushes a detail fragment, which needs the context to be an AppCompatActivity.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentMomentDetail;
import com.prineno.prineno.Fragments.FragmentPlaceDetail;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.UniversalModel;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given, not copied, so changes the owner makes to it show up
     * here after a notify call.
     */
    private List<UniversalModel> list;
    private Context context;

    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading is set when a page is requested and cleared only by notifyDataChanged. While
     * isMoreDataAvailable stays true, each arrival at the last row with isLoading clear fires a
     * request.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;
    /**
     * View type of the loading row, which getItemViewType returns for a null entry.
     */
    private final int TYPE_LOAD = 0;

    public SearchResultsAdapter(Context c, List<UniversalModel> list){
        context = c;
        this.list = list;
    }

    /**
     * Call this instead of notifyDataSetChanged after a page arrives, because it also clears
     * isLoading; without that reset no further page is ever requested.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    // View types: 0 loading, 1 trip, 3 moment, 21 sponsor result; 19 and 20 use the common card
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;

        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case Constants.CARD_TRIP:
            case Constants.CARD_MOMENT:
            case Constants.CARD_PLACE:
            case Constants.CARD_ARTICLE:
                vh = new CommonResultVH(inflater.inflate(R.layout.card_search_result_common, viewGroup, false));
                break;
            case TYPE_LOAD:
                vh = new LoadingViewHolder(inflater.inflate(R.layout.section_loading, viewGroup, false));
                break;
            case Constants.CARD_SPONSOR:
                vh = new SponsorResultVH(inflater.inflate(R.layout.section_place_or_article, viewGroup, false));
                break;
            default:
                // unknown types get no view holder
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Fires only when the last row is bound, e.g. with 10 entries at i = 9 (9 >= 10 - 1) but
        // not at i = 8, and only once until notifyDataChanged clears isLoading. On an empty list
        // no row is bound, so nothing is requested from here.
        if (i >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows have nothing to bind. The switch uses the holder's own type, which matches
        // getItemViewType(i) because the holder was created for that type.
        if (getItemViewType(i) != TYPE_LOAD){
            switch (viewHolder.getItemViewType()) {
                case Constants.CARD_TRIP:
                case Constants.CARD_MOMENT:
                case Constants.CARD_PLACE:
                case Constants.CARD_ARTICLE:
                    bindCommonCard((CommonResultVH)viewHolder, i);
                    break;
                case Constants.CARD_SPONSOR:
                    bindSponsorResult((SponsorResultVH)viewHolder, i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each branch casts the entry to the model its view type names, so a model whose type
     * disagrees with its class throws ClassCastException here.
     */
    private void bindCommonCard(final CommonResultVH vh, final int index) {
        switch (vh.getItemViewType()) {
            case Constants.CARD_TRIP:
                final Trip trip = (Trip)list.get(index);
                // A missing cover or owner picture is passed as null, so the card is still bound
                // and its image cleared. The click listener below is set either way.
                try {
                    // A null owner throws while the arguments are built, before bindResult runs,
                    // so the catch skips the text and images of this card.
                    bindResult(trip.getOwner().getFirstName(), Utils.convertDate(trip.getCreatedAt()),
                            trip.getCoverMini() == null ? null : trip.getCoverMini().getUrl(),
                            trip.getOwner().getProfilePictureMedium() == null ? null : trip.getOwner().getProfilePictureMedium().getUrl(),
                            trip.getTitle(),  trip.getDescription(), R.drawable.icon_trips_type, vh, index);
                } catch (Exception e) {
                    // No photo
                }

                // The listener is replaced on every bind because holders are recycled; the
                // captured trip and index belong to this position.
                vh.lo_common.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToTrip(trip, index);
                    }
                });
                break;
            case Constants.CARD_MOMENT:
                final Moment mom = (Moment)list.get(index);
                try {
                    // A null creator throws before bindResult in the same way as a null trip owner
                    // does, and the click listener is still set.
                    bindResult(mom.getMomentCreator().getFirstName(), Utils.convertDate(mom.getCreatedAt()),
                            mom.getMomentCardPreviewUrl(),
                            mom.getMomentCreator().getProfilePictureMedium() == null ? null : mom.getMomentCreator().getProfilePictureMedium().getUrl(),
                            mom.getTitle(), mom.getDescription(), R.drawable.icon_trips_type, vh, index);
                } catch (Exception e) {
                    // no photo
                }
                vh.lo_common.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMoment(mom, index);
                    }
                });
                break;
            case Constants.CARD_PLACE:
                // Places and articles have no owner or date; the place opens its detail as on its
                // own card, and an article opens nothing.
                final Place place = (Place)list.get(index);
                // Owner and date go in as null, and the place's location string fills the slot
                // that trips use for their description.
                bindResult(null, null, place.getCoverMobile() == null ? null : place.getCoverMobile().getUrl(), null,
                        place.getName(), place.getLocationString(), R.drawable.icon_places_on, vh, index);
                vh.lo_common.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentPlaceDetail.open(context, place);
                    }
                });
                break;
            case Constants.CARD_ARTICLE:
                final Article article = (Article)list.get(index);
                bindResult(null, null, article.getCoverMini() == null ? null : article.getCoverMini().getUrl(), null,
                        article.getTitle(), null, R.drawable.icon_add_article, vh, index);
                // Clearing the listener keeps a recycled holder from still opening the trip,
                // moment or place it showed before.
                vh.lo_common.setOnClickListener(null);
                break;
        }
    }

    /**
     * Fetches the moment again by id, then opens the detail fragment with the returned moment, its
     * trip, an empty moment list and this adapter position. The fragment is added over the
     * container with a back-stack entry, so Back removes it.
     */
    private void goToMoment(Moment moment, final int index) {
        // Start moment web service call
        WebServices.getMoment(context, moment.get_id(), new WebServices.ReturnMoment() {
            @Override
            public void returnMoment(Moment returnedmoment) {
                FragmentMomentDetail fmd = new FragmentMomentDetail();
                fmd.setMoment(returnedmoment);
                fmd.setTrip(returnedmoment.getTrip());
                fmd.setMomentList(new ArrayList<Moment>());
                fmd.setPosition(index);

                // The cast requires an AppCompatActivity context; any other context throws
                // ClassCastException when the response arrives.
                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_undertoolbar, fmd, "FRAGMENT_MOMENT_DETAIL")
                        .addToBackStack("FRAGMENT_MOMENT_DETAIL")
                        .commit();
            }
        });
    }

    /**
     * Fetches the trip by id and opens its detail fragment with the fetched trip and this adapter
     * position, on the back stack like the moment detail.
     */
    private void goToTrip(Trip trip, final int index) {
        // Start trip web service call
        WebServices.getTrip(context, trip.get_id(), new WebServices.ReturnTrip() {
            @Override
            public void returnTrip(Trip returntrip) {
                FragmentTripDetail ftd = new FragmentTripDetail();
                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_undertoolbar, ftd, "FRAGMENT_TRIP_DETAIL")
                        .addToBackStack("FRAGMENT_TRIP_DETAIL")
                        .commit();

                ftd.setTrip(returntrip);
                ftd.setPosition(index);
            }
        });
    }

    private void bindSponsorResult(SponsorResultVH vh, int index) {

    }

    /**
     * Trips and moments pass their description as location. Each image load has its own try, so a
     * failed cover does not stop the owner picture or the type icon from being set.
     */
    private void bindResult(String owner, String posted, String coverUrl,
                            String ownerUrl, String title, String location,
                            int typeSourceID, CommonResultVH vh, int index) {
        // TextView shows nothing for the nulls that places and articles pass as owner and date.
        vh.tv_owner_name.setText(owner);
        vh.tv_date.setText(posted);
        vh.tv_result_title.setText(title);
        vh.tv_result_location.setText(location);
        try {
            // Picasso loads asynchronously and fills the view later; the try only catches errors
            // thrown while the request is set up.
            Picasso.with(context).load(coverUrl).into(vh.iv_preview_pic);
        } catch (Exception e) {
            // no photo
        }
        try {

            Picasso.with(context).load(ownerUrl).into(vh.iv_owner);
        } catch (Exception e) {
            // no photo
        }
        vh.iv_type_icon.setImageDrawable(context.getResources().getDrawable(typeSourceID));
    }

    @Override
    public int getItemCount() {
        // Counts null loading entries too, so the last row that triggers paging may itself be the
        // loading row.
        return list.size();
    }

    @Override
    public int getItemViewType(int index) {
        // A non-null entry reports its own model type, which both onCreateViewHolder and
        // onBindViewHolder switch on.
        return list.get(index) == null ? TYPE_LOAD :  list.get(index).getModelType();
    }

    /**
     * Wraps the sponsor row's view without looking up any child views.
     */
    class SponsorResultVH extends RecyclerView.ViewHolder {
        // uses R.layout.section_place_or_article
        public SponsorResultVH(View v) {
            super(v);
        }
    }

    // CommonResultVH holds a Trip, a Moment, a Place or an Article
    class CommonResultVH extends RecyclerView.ViewHolder {
        /**
         * Views of the shared result card, looked up once per holder and rewritten by bindResult
         * on each bind.
         */
        ImageView iv_owner, iv_preview_pic, iv_type_icon;
        TextView tv_owner_name, tv_date, tv_result_title, tv_result_location;
        FrameLayout lo_common;
        // uses R.layout.card_search_result_common
        public CommonResultVH(View v) {
            super(v);
            // layout bindings
            iv_owner = v.findViewById(R.id.iv_owner);
            iv_preview_pic = v.findViewById(R.id.iv_preview_pic);
            iv_type_icon = v.findViewById(R.id.iv_type_icon);
            tv_owner_name = v.findViewById(R.id.tv_owner_name);
            tv_date = v.findViewById(R.id.tv_date);
            tv_result_title = v.findViewById(R.id.tv_result_title);
            tv_result_location = v.findViewById(R.id.tv_result_location);
            lo_common = v.findViewById(R.id.lo_common);
        }
    }
}
