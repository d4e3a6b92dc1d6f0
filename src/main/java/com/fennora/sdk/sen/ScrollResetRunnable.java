/*
 * Stores the video pager's current page in ScrollListener.scrollPosition. ScrollListener posts it
 * when the list scrolls back above the header.
 */
package com.fennora.sdk.sen;

/**
 * 重新获取 PagerRecyclerView 当前位置（滚动回来时）
 */
class ScrollResetRunnable implements Runnable {
    final ScrollListener listener;

    ScrollResetRunnable(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

    @Override
    public void run() {
        this.listener.scrollPosition = this.listener.owner.pagerView.getCurrentPosition();
    }
}
