/*
 * Copies the video pager's current height into listHeight, the threshold ScrollListener compares
 * its summed scroll offset against. It is posted after every scroll, and errors are swallowed.
 */
package com.fennora.sdk.sen;

/**
 * 记录视频列表（PagerRecyclerView）的高度
 */
class ScrollHeightRunnable implements Runnable {
    final ScrollListener listener;

    ScrollHeightRunnable(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

    @Override
    public void run() {
        try {
            if (this.listener.owner.pagerView != null) {
                this.listener.owner.listHeight = this.listener.owner.pagerView.getHeight();
            }
        } catch (Exception ignored) {
        }
    }
}
