/*
 * A card view that inflates the place-or-article section layout into itself and keeps references
 * to its cover, icon, text, like, comment, share and media views. Each constructor stores the
 * context and then runs init, so the view references are set before any bind method is called.
 * bindSecondaries then reveals the media row.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.prineno.R;

public class PlaceDetailCard extends CardView {

    private Context context;

    private TextView tv_title;
    private TextView tv_article_desc;
    private ImageView iv_cover;
    private ImageView iv_icon;
    private TextView tv_booknow;

    private LinearLayout lo_media;
    private LinearLayout lo_comments;
    private View card_detail;

    private TextView tv_likes;
    private ImageView iv_like;
    private TextView tv_comments;

    private LinearLayout lo_share;

    public PlaceDetailCard(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlaceDetailCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    public PlaceDetailCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Inflating with this card as the parent attaches the layout as its child, so the findViewById
     * lookups that follow search the inflated tree. They must run after the inflate, or they
     * return null.
     */
    private void init() {
        card_detail = inflate(getContext(), R.layout.section_place_or_article, this);

        iv_cover =  findViewById(R.id.iv_cover);
        iv_icon =  findViewById(R.id.iv_icon);
        tv_title =  findViewById(R.id.iv_trip_owner_pic);
        tv_article_desc =  findViewById(R.id.tv_article_desc);
        tv_booknow = findViewById(R.id.tv_booknow);

        lo_media = findViewById(R.id.lo_media);
        lo_comments = findViewById(R.id.lo_comments);

        tv_likes =  findViewById(R.id.tv_likes);
        iv_like =  findViewById(R.id.iv_like);
        tv_comments =  findViewById(R.id.tv_comments);

        lo_share = findViewById(R.id.lo_share);
    }

    public void bindPrimaries() {

    }

    /**
     * Shows the media row that the layout may hide. It relies on init having found lo_media, so it
     * must not run before construction finishes.
     */
    public void bindSecondaries() {
        lo_media.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
