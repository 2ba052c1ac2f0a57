package com.prineno.prineno.Utilities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.prineno.prineno.R;

/**
 * Holder of the loading row (R.layout.section_loading) shown at the end of a paged list.
 */
public class LoadingProgressHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public LoadingProgressHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }
}
