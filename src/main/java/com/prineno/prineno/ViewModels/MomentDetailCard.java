/*
 * Fills a moment detail card from a Moment and Trip set beforehand, then wires up its embedded
 * map, picture pager, like button, comments and share actions. Callers must call setMoment, and
 * setTrip if the comments dialog should carry a trip, before bind, because bind and its listeners
 * read those fields directly. The layout is inflated and child views are looked up once in the
 * constructors, so bind only fills views and attaches behaviour. bind starts the MapView, which
 * later calls back into onMapReady to place a marker. Likes go through hitLike, which updates the
 * shown and stored count and then refreshes the trip detail fragment through the fragment manager
 * captured in bind.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Adapters.MomentMediaAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentComments;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.List;

/**
 * Implements OnMapReadyCallback so that bind can pass this card to getMapAsync and receive the
 * ready map in onMapReady.
 */
public class MomentDetailCard extends RelativeLayout implements OnMapReadyCallback {

    private View momentDetailCard;
    private TextView tv_day_counter, tv_moment_location, tv_likes, tv_moment_info, tv_moment_tags,
            tv_comments;
    private ImageView iv_moment_like;
    private Moment moment;
    private Trip trip;
    /**
     * Captured in bind from the hosting activity and read by updateParentMomentCard, so it stays
     * null until bind has run past that point.
     */
    private FragmentManager fm;

    private HashTagHelper helper;
    private ViewPager momentPager;
    private Context context;
    private LinearLayout lo_comments, lo_share;


    /**
     * Looked up in bind rather than init, and its lifecycle calls are made there by hand.
     */
    MapView mMapView;
    /**
     * Assigned only in onMapReady, so it is null until the map has loaded.
     */
    GoogleMap myMap;


    public MomentDetailCard(Context context) {
        super(context);

        // The context is kept because bind and the click handlers cast it to AppCompatActivity for
        // fragment managers and pass it to the web calls.
        this.context = context;
        init(null, 0);
    }

    public MomentDetailCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public MomentDetailCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    /**
     * Inflates card_moment_detail with this card as the parent, so findViewById on the card
     * reaches the new children; attrs and defStyle are not read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        momentDetailCard = inflate(getContext(), R.layout.card_moment_detail, this);

        tv_day_counter = (TextView) findViewById(R.id.tv_day_counter);
        tv_moment_location = (TextView) findViewById(R.id.tv_moment_location);
        tv_likes = (TextView) findViewById(R.id.tv_likes);
        tv_moment_info = (TextView) findViewById(R.id.tv_moment_info);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        iv_moment_like = (ImageView) findViewById(R.id.iv_moment_like);
        tv_moment_tags = (TextView) findViewById(R.id.tv_moment_tags);
        momentPager = (ViewPager) findViewById(R.id.moment_pager);

        lo_comments = (LinearLayout) findViewById(R.id.lo_comments);
        lo_share = (LinearLayout) findViewById(R.id.lo_share);
    }

    public void bind() {
        try {

            // The map is started manually: onCreate with no saved state, then onResume so it
            // draws, then getMapAsync so onMapReady is called on this card.
            mMapView = (MapView) findViewById(R.id.map);
            mMapView.onCreate(null);

            mMapView.onResume();
            mMapView.getMapAsync(this);

            // Any exception in bind, for example a null moment or a context that is not an
            // AppCompatActivity, jumps to the catch below and leaves every later view and listener
            // unset.
            fm = ((AppCompatActivity) context).getSupportFragmentManager();

            tv_day_counter.setText(Utils.convertDateShort(moment.getDay()));
            tv_moment_location.setText(moment.getLocation());
            tv_moment_info.setText(moment.getDescription());
            tv_likes.setText(Utils.formatBigNumbers(moment.getNumberOfLikes()));
            tv_comments.setText(Utils.formatBigNumbers(moment.getNumberOfComments()));

            // create hash tag helper
            helper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), null);

            // highlight hashtags in the description
            helper.handle(tv_moment_info);

            // With no pictures the pager gets no adapter and no page listener.
            if (moment.getMediaPictures().size() > 0) {
                // This list object is shared with the adapter, so appending to it in the callback
                // and calling notifyDataSetChanged adds pages without a new adapter.
                final List<Media.MediaPictures> pagerMediaPictures = moment.getMediaPictures();
                final MomentMediaAdapter adapter = new MomentMediaAdapter(context, pagerMediaPictures, moment);
                momentPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                momentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // load the next batch of pictures when the last page is reached
                        if (position == momentPager.getAdapter().getCount() - 1) {
                            // Passes the current page count and 5. Example: with 3 pictures,
                            // selecting index 2 sends 3; if 5 pictures come back the pager grows
                            // to 8 and the next request fires at index 7. Selecting the last page
                            // again before new pictures arrive sends the same request again.
                            WebServices.getMomentMedia(context, moment.get_id(), momentPager.getAdapter().getCount(), 5, new WebServices.ReturnMediaPicturesList() {
                                @Override
                                public void returnPicturesList(List<Media.MediaPictures> mp) {
                                    // An empty reply leaves the list and the pager unchanged.
                                    if (mp.size() > 0) {
                                        pagerMediaPictures.addAll(mp);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }


            // Here any reply that contains "true" shows the liked icon, whereas hitLike needs the
            // exact reply "true".
            WebServices.getLike(context, moment.get_id(), "/common/momentlikebymoment", new WebServices.ReturnStringResponse() {
                @Override
                public void returnStringResponse(String response) {
                    if (response.contains("true")) {
                        iv_moment_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_liked));
                    } else {
                        iv_moment_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like1));
                    }
                    tv_likes.setText(moment.getNumberOfLikes());
                }
            });


            iv_moment_like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The moment is read through getMoment at click time, so a later setMoment
                    // changes which moment is liked.
                    hitLike(getMoment().get_id(), "moment", "/common/momentlike", iv_moment_like, tv_likes);
                }
            });

            lo_comments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Configured as a moment comment, neither a trip nor an article comment, and
                    // shown as a dialog under the tag "FRAGMENT_COMMENTS".
                    FragmentComments fragmentComments = new FragmentComments();
                    fragmentComments.setTrip(trip);
                    fragmentComments.setIsTripComment(false);
                    fragmentComments.setIsArticleComment(false);
                    fragmentComments.setMoment(moment);
                    fragmentComments.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_COMMENTS");
                }
            });

            lo_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing passes only the context and nothing from the moment.
                    Utils.share(context);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The image and text view parameters are the same card fields, as passed from the like click
     * listener. Counts are parsed with Integer.parseInt, so a stored count that is not a plain
     * integer throws inside the callback before the parent refresh.
     */
    private void hitLike(String _id, String item, String relativeUrl, final ImageView iv_moment_like, final TextView tv_likes) {
        WebServices.hitLike(context, _id, item, relativeUrl, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                if (response.equals("true")) {
                    // Example: stored count 12 with reply "true" gives 13 on screen and 13 stored.
                    tv_likes.setText(Utils.formatBigNumbers("" + (Integer.parseInt(getMoment().getNumberOfLikes()) + 1)));
                    iv_moment_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_liked));
                    getMoment().setNumberOfLikes(String.valueOf(Integer.parseInt(getMoment().getNumberOfLikes()) + 1));
                } else {
                    // Example: a stored count of 0 with any reply other than "true" shows "0" and
                    // stores "0" instead of -1, while a stored 5 becomes 4.
                    if (Integer.parseInt(moment.getNumberOfLikes()) < 1) {
                        tv_likes.setText("0");
                        getMoment().setNumberOfLikes("0");
                    } else {
                        tv_likes.setText(Utils.formatBigNumbers("" + (Integer.parseInt(getMoment().getNumberOfLikes()) - 1)));
                        getMoment().setNumberOfLikes(String.valueOf(Integer.parseInt(getMoment().getNumberOfLikes()) - 1));
                    }
                    iv_moment_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like1));
                }

                // Runs after both branches so the trip detail fragment sees the new count in
                // either case.
                updateParentMomentCard();
            }
        });
    }

    /**
     * Does nothing when no fragment with the tag "FRAGMENT_TRIP_DETAIL" is in the manager; it
     * relies on fm having been set by bind.
     */
    private void updateParentMomentCard() {
        FragmentTripDetail fragmentTripDetail = (FragmentTripDetail) fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL");
        if (fragmentTripDetail != null) {
            fragmentTripDetail.refreshMomentComment(moment);
        }
    }

    /**
     * Reads the count from the moment passed in, not from the card's own field, and changes only
     * the comment count text.
     */
    public void updateComments(Moment moment) {
        tv_comments.setText(Utils.formatBigNumbers(moment.getNumberOfComments()));
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;
        LatLng pos;
        // use the moment's own location, falling back to its place's location
        try {
            // Coordinates are read as index 1 for latitude and index 0 for longitude; for example
            // [13.4, 52.5] gives LatLng(52.5, 13.4). A null location, a short list or a non-Double
            // element throws and falls through to the place's location.
            pos = new LatLng((Double) moment.getmLocation().getCoordinates().get(1), (Double) moment.getmLocation().getCoordinates().get(0));
        } catch (Exception e) {
            try {
                pos = new LatLng((Double) getMoment().getPlace().getLocation().getCoordinates().get(1), (Double) getMoment().getPlace().getLocation().getCoordinates().get(0));
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        try {
            myMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker)));
            // The camera is centred on the marker at a fixed zoom level of 17.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(pos.latitude, pos.longitude))    //Centers camera on passed lat,lng
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates cameraPosition from the builder

            myMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)); //Centers camera on passed cameraposition
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
