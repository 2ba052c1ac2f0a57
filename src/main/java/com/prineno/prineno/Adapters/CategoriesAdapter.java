/*
 * Shows trip categories in a list, reading the caller's list directly by position. getView reuses
 * a recycled row when one is given and sets the title and the selection tick from each
 * Moment.Category.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.R;

import java.util.List;

/**
 * Rows of trip categories, each with its title and a tick when selected. The list is the caller's
 * own, so its changes show after notifyDataSetChanged.
 */
public class CategoriesAdapter extends BaseAdapter {
    private List<Moment.Category> list;
    private Context context;

    public CategoriesAdapter(List<Moment.Category> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is supplied; otherwise the old row's
        // contents are overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.section_category, parent, false);
        Moment.Category category = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_category_title)).setText(category.getTitle());
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether ticked
        // or not.
        convertView.findViewById(R.id.iv_icon_selected).setVisibility(category.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
