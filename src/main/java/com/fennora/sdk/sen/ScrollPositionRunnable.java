/*
 * Stores the video pager's current page in ScrollListener.scrollPosition. ScrollListener posts it
 * when the list scrolls past the header.
 */
package com.fennora.sdk.sen;

/**
 * 获取 PagerRecyclerView 当前位置
 */
class ScrollPositionRunnable implements Runnable {
    final ScrollListener listener;

    ScrollPositionRunnable(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

    @Override
    public void run() {
        this.listener.scrollPosition = this.listener.owner.pagerView.getCurrentPosition();
    }
}
