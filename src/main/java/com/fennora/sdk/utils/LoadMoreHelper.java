/*
 * Attaches a scroll listener at construction; the listener set later is read on each scroll, so it
 * may be swapped or cleared at any time.
 */
package com.fennora.sdk.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls the listener each time a downward scroll reaches the end of the list.
 */
public class LoadMoreHelper {
    private OnLoadMoreListener listener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreHelper(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Fires only on a downward step after which the list can scroll no further down;
                // with no listener nothing happens.
                if (dy > 0 && !rv.canScrollVertically(1) && listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }
}
