package com.prineno.prineno.Utilities;

/**
 * Called by the paged adapters when their last row is bound and more data is available.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
