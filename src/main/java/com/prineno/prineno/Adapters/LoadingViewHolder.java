/*
 * A RecyclerView holder that only wraps the given item view, with no fields or binding of its own.
 */
package com.prineno.prineno.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingViewHolder extends RecyclerView.ViewHolder
{
    public LoadingViewHolder(View itemView)
    {
        super(itemView);
    }
}
