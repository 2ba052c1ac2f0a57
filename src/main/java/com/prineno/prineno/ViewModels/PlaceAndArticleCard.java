/*
 * One card layout serves two kinds of content: bindArticle fills it from an Article with cover,
 * HTML body, likes, comments and share, while bindPlace fills it from a Place with cover, name,
 * location text and a booking label, and opens the place detail on tap. Callers call setArticle
 * before bindArticle or setPlace before bindPlace, since each bind reads only its own field.
 * Clicks on the like icon, comments and share rows all go to this card's onClick, which dispatches
 * on view id. Liking goes through likeArticle, which updates both the shown and the stored like
 * count.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentComments;
import com.prineno.prineno.Fragments.FragmentPlaceDetail;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

/**
 * Implements OnClickListener so a single onClick handles several child views, told apart by id.
 */
public class PlaceAndArticleCard extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "PlaceAndArticleCard";
    private View articleCard;
    private ImageView iv_cover, iv_icon, iv_like;
    private TextView tv_article_title;
    private TextView tv_article_desc;
    private TextView tv_booknow;

    private Article article;
    private Place place;
    private LinearLayout lo_media;
    private Context context;
    private LinearLayout lo_container;
    private TextView tv_likes, tv_comments;
    private LinearLayout lo_likes, lo_comments, lo_share;

    public PlaceAndArticleCard(Context context) {
        super(context);

        this.context = context;
        init(null, 0);
    }

    public PlaceAndArticleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public PlaceAndArticleCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    /**
     * Inflates card_article into this card and already registers this card as the click listener
     * for the likes, comments and share rows; attrs and defStyle are not read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        articleCard = inflate(getContext(), R.layout.card_article, this);

        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_booknow = (TextView) findViewById(R.id.tv_booknow);
        tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        tv_article_desc = (TextView) findViewById(R.id.tv_article_desc);
        lo_media = (LinearLayout) findViewById(R.id.lo_media);
        lo_container = (LinearLayout) findViewById(R.id.lo_container);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        lo_likes = (LinearLayout) findViewById(R.id.lo_likes);
        lo_likes.setOnClickListener(this);
        lo_comments = (LinearLayout) findViewById(R.id.lo_comments);
        lo_comments.setOnClickListener(this);
        lo_share = (LinearLayout) findViewById(R.id.lo_share);
        lo_share.setOnClickListener(this);
        tv_likes = (TextView) findViewById(R.id.tv_likes);
    }

    public void bindArticle() {
        lo_media.setVisibility(VISIBLE);
        try {
            // A missing cover or any load failure is logged, and the rest of the article is still
            // filled.
            Picasso.with(context).load(article.getCoverMobile().getUrl()).into(iv_cover);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        tv_article_title.setText(article.getTitle());
        // The body is parsed as HTML, so its tags become styled text rather than appearing
        // literally.
        tv_article_desc.setText(Html.fromHtml(article.getBody()));
        iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add_article));
        tv_booknow.setVisibility(GONE);
        lo_media.setVisibility(VISIBLE);
        tv_likes.setText(Utils.formatBigNumbers(article.getNumberOfLikes()));
        tv_comments.setText(Utils.formatBigNumbers(article.getNumberOfComments()));

        // Any reply that contains "true" shows the liked icon, after which the like text is reset
        // from the stored article count.
        WebServices.getLike(context, article.get_id(), "/common/articlelikebyarticle", new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                if (response.contains("true")) {
                    iv_like.setImageResource(R.drawable.icon_liked);
                } else {
                    iv_like.setImageResource(R.drawable.icon_like1);
                }
                tv_likes.setText(Utils.formatBigNumbers(article.getNumberOfLikes()));
            }
        });

        // Registering this card for the like icon is what lets onClick reach likeArticle; the
        // comments and share rows were already registered in init.
        iv_like.setOnClickListener(PlaceAndArticleCard.this);
        lo_comments.setOnClickListener(PlaceAndArticleCard.this);
        lo_share.setOnClickListener(PlaceAndArticleCard.this);


        // An empty listener replaces any one set by an earlier bindPlace, so a card reused for an
        // article no longer opens a place detail when tapped.
        lo_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Leaves the media row and like views as they are, so only an earlier bindArticle would have
     * changed them.
     */
    public void bindPlace() {

        // fall back to the city's cover when the place has none
        try {
            Picasso.with(context).load(place.getCoverMobile().getUrl()).into(iv_cover);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            try {
                Picasso.with(context).load(place.getCity().getCoverMobile().getUrl()).into(iv_cover);
            } catch (Exception ex) {
                // Both failures are logged, and the cover keeps whatever image it already had.
                Log.e(TAG, ex.getMessage());
            }
        }


        tv_article_title.setText(place.getName());
        tv_article_desc.setText(place.getLocationString());

        // The booking label is shown for any non-null URL, an empty string included.
        if (place.getBookingUrl() != null) {
            tv_booknow.setVisibility(VISIBLE);
        } else {
            tv_booknow.setVisibility(GONE);
        }


        lo_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place stored on the card at tap time, so a later setPlace changes the
                // target.
                FragmentPlaceDetail.open(context, place);
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case, including the likes row registered in init, match nothing and cause
        // no action.
        switch (v.getId()) {
            case R.id.iv_like:
                likeArticle();
                break;
            case R.id.lo_comments:
                openComments();
                break;
            case R.id.lo_share:
                Utils.share(context);
                break;
        }
    }

    /**
     * Configured as an article comment carrying only the article, with no trip or moment, and
     * shown as a dialog under the tag "FRAGMENT_COMMENTS".
     */
    private void openComments() {
        FragmentComments fragmentComments = new FragmentComments();
        fragmentComments.setArticle(article);
        fragmentComments.setIsTripComment(false);
        fragmentComments.setIsArticleComment(true);
        fragmentComments.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_COMMENTS");
    }

    /**
     * Only the exact reply "true" counts as liked, and anything else is treated as an unlike.
     * Example: stored count 4 with "true" becomes 5 on screen and 5 stored. On an unlike, the
     * stored count below 1 is clamped to "0". Unlike the moment card, no parent view is refreshed.
     */
    private void likeArticle() {
        WebServices.hitLike(context, article.get_id(), "article", "/common/articlelike", new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                if (response.equals("true")) {
                    tv_likes.setText(Utils.formatBigNumbers("" + (Integer.parseInt(article.getNumberOfLikes()) + 1)));
                    iv_like.setImageResource(R.drawable.icon_liked);
                    article.setNumberOfLikes(String.valueOf(Integer.parseInt(article.getNumberOfLikes()) + 1));
                } else {
                    if (Integer.parseInt(article.getNumberOfLikes()) < 1) {
                        tv_likes.setText("0");
                        article.setNumberOfLikes("0");
                    } else {
                        tv_likes.setText(Utils.formatBigNumbers("" + (Integer.parseInt(article.getNumberOfLikes()) - 1)));
                        article.setNumberOfLikes(String.valueOf(Integer.parseInt(article.getNumberOfLikes()) - 1));
                    }
                    iv_like.setImageResource(R.drawable.icon_like1);
                }
            }
        });
    }
}
