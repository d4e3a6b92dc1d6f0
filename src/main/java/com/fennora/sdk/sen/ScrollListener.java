/*
 * Counts how the offer list is scrolled and keeps the header video in step with it. Counts go
 * straight into OfferWallActivity's package-private fields: slideCount rises at each idle and at
 * each direction change within a gesture, and upSlideCount or downSlideCount rises at a gesture's
 * first movement. dy is summed into scrollOffset and compared with the pager height; passing it
 * pauses the shared VideoPlayer, and coming back resumes or restarts the current video. Helper
 * runnables refresh the height and page position after scrolls.
 */
package com.fennora.sdk.sen;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.videob.source.VideoSource;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.SenLogger;

/**
 * 滚动监听器
 * 作用：监听 RecyclerView 滚动事件，统计上下滑动次数，控制视频暂停/继续播放
 */
class ScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The activity whose counters, views and shared player state this listener reads and updates.
     */
    final OfferWallActivity owner;
    /**
     * Current header page, filled in by the posted position runnables; the lookups below read
     * whatever value was stored last.
     */
    int scrollPosition = 0;

    ScrollListener(OfferWallActivity offerWallActivity) {
        this.owner = offerWallActivity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Reaching idle counts one slide, re-arms both direction flags, and reports and clears the
        // first-screen click count.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            this.owner.slideCount = this.owner.slideCount + 1;
            this.owner.canCountUp = true;
            this.owner.canCountDown = true;
            if (this.owner.firstClickCount > 0) {
                EventTracker.getInstance(this.owner).reportAppwallFirstClickNum(this.owner.placementId, this.owner.firstClickCount);
                this.owner.firstClickCount = 0;
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            SenLogger.d("OfferWallActivity", " SCROLL_STATE_DRAGGING  ");
        } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            SenLogger.d("OfferWallActivity", " SCROLL_STATE_SETTLING  ");
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Example: a drag up and then back down in one gesture first gives dy < 0, so upSlideCount
        // becomes 1 and canCountUp turns false. The later dy > 0 finds canCountUp false and adds
        // to slideCount, and going idle adds one more.
        if (this.owner.canCountUp && dy < 0) {
            this.owner.canCountUp = false;
            if (this.owner.canCountDown) {
                this.owner.upSlideCount = this.owner.upSlideCount + 1;
            } else {
                this.owner.slideCount = this.owner.slideCount + 1;
            }
        } else if (this.owner.canCountDown && dy > 0) {
            this.owner.canCountDown = false;
            if (this.owner.canCountUp) {
                this.owner.downSlideCount = this.owner.downSlideCount + 1;
            } else {
                this.owner.slideCount = this.owner.slideCount + 1;
            }
        }
        // Net offset in pixels, so 700 down followed by 200 up leaves 500.
        this.owner.scrollOffset = this.owner.scrollOffset + dy;
        recyclerView.post(new ScrollHeightRunnable(this));
        // Pauses once, when the offset first exceeds the pager height: 500 against a 600 px header
        // does nothing, while 650 pauses. videoScrolledAway blocks repeats until the list comes
        // back.
        if (this.owner.scrollOffset > this.owner.listHeight && !this.owner.videoScrolledAway) {
            if (this.owner.pagerView != null && this.owner.videoAdapter != null) {
                try {
                    // The posted runnable updates scrollPosition after this pass, so the lookup
                    // just below uses the position stored by an earlier pass.
                    this.owner.pagerView.post(new ScrollPositionRunnable(this));
                    View itemView = this.owner.pagerView.getLayoutManager().findViewByPosition(this.scrollPosition);
                    if (itemView != null && this.owner.igeVideoOffers.size() > 0) {
                        this.owner.videoScrolledAway = true;
                        VideoOfferAdapter.VideoViewHolder holder = (VideoOfferAdapter.VideoViewHolder) this.owner.pagerView.getChildViewHolder(itemView);
                        this.owner.videoAdapter.getOfferAt(this.scrollPosition % this.owner.igeVideoOffers.size()).getOfferInfo();
                        VideoPlayer.getInstance().pause();
                    }
                } catch (Exception ignored) {
                }
            }
        } else if (this.owner.scrollOffset < this.owner.listHeight && this.owner.videoScrolledAway && this.owner.pagerView != null && this.owner.videoAdapter != null) {
            // Coming back above the header height resumes a prepared player. Otherwise it starts
            // the current page's cached file, or its remote URL when there is no cached file. An
            // empty URL plays nothing.
            try {
                this.owner.pagerView.post(new ScrollResetRunnable(this));
                View itemView = this.owner.pagerView.getLayoutManager().findViewByPosition(this.scrollPosition);
                if (itemView != null && this.owner.igeVideoOffers.size() > 0) {
                    this.owner.videoScrolledAway = false;
                    VideoOfferAdapter.VideoViewHolder holder = (VideoOfferAdapter.VideoViewHolder) this.owner.pagerView.getChildViewHolder(itemView);
                    OfferSmash offerSmash = this.owner.videoAdapter.getOfferAt(this.scrollPosition % this.owner.igeVideoOffers.size());
                    Offer offerInfo = offerSmash.getOfferInfo();
                    if (!TextUtils.isEmpty(offerInfo.getIgeOfflineUrl()) && offerSmash.isCacheAvailable()) {
                        String cachePath = offerSmash.getCacheResource().getCachePath();
                        if (VideoPlayer.getInstance().isPrepared()) {
                            VideoPlayer.getInstance().resume();
                        } else {
                            VideoPlayer.getInstance().play(new VideoSource("file:///" + cachePath));
                        }
                    } else if (!TextUtils.isEmpty(offerInfo.getIgeOfflineUrl())) {
                        if (VideoPlayer.getInstance().isPrepared()) {
                            VideoPlayer.getInstance().resume();
                        } else {
                            VideoPlayer.getInstance().play(new VideoSource(offerInfo.getIgeOfflineUrl()));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
