/*
 * Detail screen for one moment. onCreateView sets up the activity's shared static toolbar with a
 * back button that pops the back stack and finds the two cards. onViewCreated fetches the moment
 * again by its id, then binds the fetched moment and the trip into the main card. After that the
 * mini card either previews the next entry of momentList or is hidden. The trip, moment, list and
 * position go through the saved-state Bundle so a recreated fragment has them.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.ViewModels.MomentDetailCard;
import com.prineno.prineno.ViewModels.MomentDetailMiniCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one moment in full, plus a mini card previewing the next moment in the list. setMoment,
 * setMomentList, setPosition and setTrip must be called before the view is created, because
 * onViewCreated dereferences them; a recreated fragment gets them back from its saved state.
 */
public class FragmentMomentDetail extends Fragment {

    // -----------------------Variables---------------------------------
    private Trip trip;
    private Moment moment;
    private List<Moment> momentList;
    private int position;
    private Context context;
    /**
     * Public, so other code can reach the bound main card.
     */
    public MomentDetailCard momentDetailCard;
    private MomentDetailMiniCard miniCard;

    // -----------------------Inherited methods-------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring runs only when the fragment is recreated; otherwise the fields are the ones
        // given by the setters.
        if (savedInstanceState != null) {
            trip = (Trip) savedInstanceState.getSerializable("trip");
            moment = (Moment) savedInstanceState.getSerializable("moment");
            // The list was saved as an ArrayList below, so this cast reads back a list of moments.
            momentList = (List<Moment>) savedInstanceState.getSerializable("momentList");
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("trip", trip);
        outState.putSerializable("moment", moment);
        // The list is copied into an ArrayList so it can be stored as Serializable whatever List
        // the caller passed; momentList must not be null here.
        outState.putSerializable("momentList", new ArrayList<>(momentList));
        outState.putInt("position", position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moment_detail, container, false);

        // The toolbar is a static field of the activity, so these changes stay after this fragment
        // leaves until another screen resets them.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        TravelerMainActivity.toolbar.setNavigationIcon(null);
        ImageView backBtn = TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
            }
        });
        TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer).setVisibility(View.INVISIBLE);

        momentDetailCard = view.findViewById(R.id.momentdetailcard);
        miniCard = view.findViewById(R.id.minicard);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The callback's moment parameter hides the field: the freshly fetched moment is bound,
        // and the field keeps the one given by setMoment.
        WebServices.getMoment(context, moment.get_id(), new WebServices.ReturnMoment() {
            @Override
            public void returnMoment(Moment moment) {
                momentDetailCard.setMoment(moment);
                momentDetailCard.setTrip(trip);
                momentDetailCard.bind();

                // With 5 moments and position 3, the mini card shows index 4 and is given position
                // 4. At position 4, or when the list has a single moment, the mini card is hidden.
                if (momentList.size() > 1) {
                    if (position != momentList.size() - 1) {
                        miniCard.setMoment(momentList.get(position + 1));
                        miniCard.setTrip(trip);
                        miniCard.setMomentList(momentList);
                        miniCard.setPosition(position + 1);
                        miniCard.bind();

                        miniCard.setVisibility(View.VISIBLE);
                    } else {
                        miniCard.setVisibility(View.GONE);
                    }
                } else {
                    miniCard.setVisibility(View.GONE);
                }
            }
        });
    }

    // -----------------------Getters/Setters---------------------------
    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Moment> getMomentList() {
        return momentList;
    }

    public void setMomentList(List<Moment> momentList) {
        this.momentList = momentList;
    }
}
