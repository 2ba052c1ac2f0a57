package com.prineno.prineno.Models;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prineno.prineno.R;
import com.prineno.prineno.ViewModels.PlaceAndArticleCard;

/**
 * Row of R.layout.section_place_or_article: the card shows a place or an article.
 */
public class PlaceDetailVH extends RecyclerView.ViewHolder {
    public PlaceAndArticleCard card;

    public PlaceDetailVH(View itemView) {
        super(itemView);
        card = (PlaceAndArticleCard) itemView.findViewById(R.id.card);
    }
}
