/*
 * Shows a compact preview of one moment, its day, description and first picture, with an arrow
 * that opens the full moment detail. Callers set the moment, trip, moment list and position before
 * bind; the arrow's click handler passes all four unchanged to a new FragmentMomentDetail. The
 * layout is inflated and views are found in the constructors, so bind only fills them and attaches
 * the click listener.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Fragments.FragmentMomentDetail;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MomentDetailMiniCard extends RelativeLayout {

    private View mini;
    private TextView tv_day_counter, tv_mini_description;
    private ImageView iv_moment_mini_picture, iv_arrow;

    private Moment moment;
    private Trip trip;
    private Context context;
    /**
     * Used both as the detail fragment's position and as a suffix that makes its tag and back
     * stack name distinct; position 2 gives "FRAGMENT_MOMENT_DETAIL2".
     */
    private int position;
    private List<Moment> momentList;


    public MomentDetailMiniCard(Context context) {
        super(context);

        this.context = context;
        init(null, 0);
    }

    public MomentDetailMiniCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public MomentDetailMiniCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    /**
     * Inflates card_moment_mini into this card; attrs and defStyle are not read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        mini = inflate(getContext(), R.layout.card_moment_mini, this);

        tv_day_counter = (TextView) findViewById(R.id.tv_day_counter);
        tv_mini_description = (TextView) findViewById(R.id.tv_mini_description);
        iv_moment_mini_picture = (ImageView) findViewById(R.id.iv_preview_pic);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
    }

    /**
     * A failure while setting the day or description skips everything after it, including the
     * arrow listener.
     */
    public void bind() {
        try {
            tv_day_counter.setText(Utils.convertDateShort(moment.getDay()));
            tv_mini_description.setText(moment.getDescription());
            // Any failure loading the first picture, such as an empty picture list or a missing
            // file, is swallowed, the image view keeps its previous content and the arrow listener
            // is still set.
            try {
                Picasso.with(context).load(moment.getMediaPictures().get(0).getFileMobile().getUrl()).into(iv_moment_mini_picture);
            } catch (Exception e) {
            }
            iv_arrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail fragment is added, not replaced, into the container under the
                    // toolbar and put on the back stack, so Back removes it; the four animations
                    // are for enter, exit, pop enter and pop exit.
                    FragmentMomentDetail fragmentMomentDetail = new FragmentMomentDetail();
                    fragmentMomentDetail.setMoment(moment);
                    fragmentMomentDetail.setTrip(trip);
                    fragmentMomentDetail.setMomentList(momentList);
                    fragmentMomentDetail.setPosition(position);
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_undertoolbar, fragmentMomentDetail, "FRAGMENT_MOMENT_DETAIL" + position)
                            .addToBackStack("FRAGMENT_MOMENT_DETAIL" + position)
                            .commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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

    /**
     * Stores the list reference as given, and the detail fragment receives that same reference.
     */
    public void setMomentList(List<Moment> momentList) {
        this.momentList = momentList;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
