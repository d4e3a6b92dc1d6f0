/*
 * Uses a horizontal LinearLayoutManager and reports scrolling in two ways: every scroll step
 * reports the leftmost page with its offset, and in pager mode the idle state snaps to one page
 * via settle. selectPage alone updates currentPosition and notifies listeners, reached from
 * setCurrentItem, a posted call after the first sized layout, or settle.
 */
package com.fennora.sdk.sen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A horizontal RecyclerView of full-width pages. In pager mode a drag settles on one page (the next
 * or previous one once the drag passes a quarter of the page), and each settled page is reported to
 * the page listeners.
 */
public class PagerRecyclerView extends RecyclerView {

    /**
     * When false the list scrolls freely and never snaps, but onPageScrolled is still reported.
     */
    private boolean pager;
    private int currentPosition = -1;
    /** Page to report once the view has a size; -1 when none is waiting. */
    private int pendingPage = -1;
    /**
     * Sum of dx since the last drag start; its sign tells settle which way the user dragged.
     */
    private int dragDistance;
    private final ArrayList<OnPageChangeListener> pageListeners = new ArrayList<>();

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int currentPage, float positionOffset, int scrollState);

        void onPositionChanged(int position);
    }

    public PagerRecyclerView(Context context) {
        this(context, null);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setPager(boolean pager) {
        this.pager = pager;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Shows the page and reports it selected, at once or after the first layout. */
    public void setCurrentItem(int position) {
        scrollToPosition(position);
        // With no width yet the page is held until onLayout sees a size; a later call replaces a
        // page still waiting.
        if (getWidth() == 0) {
            pendingPage = position;
        } else {
            selectPage(position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingPage >= 0 && getWidth() > 0) {
            final int page = pendingPage;
            pendingPage = -1;
            // Posted rather than run inside onLayout, so listeners are called after the layout
            // pass finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    selectPage(page);
                }
            });
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        dragDistance += dx;
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getLeft() < first.getLeft()) {
                first = getChildAt(i);
            }
        }
        if (first != null && first.getWidth() > 0) {
            int page = getChildViewHolder(first).getAdapterPosition();
            for (OnPageChangeListener listener : pageListeners) {
                // Offset is how far the page has moved left, as a fraction of its width: left -270
                // with width 1080 gives 0.25.
                listener.onPageScrolled(page, -first.getLeft() / (float) first.getWidth(), getScrollState());
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_DRAGGING) {
            dragDistance = 0;
        } else if (state == SCROLL_STATE_IDLE && pager) {
            settle();
        }
    }

    /** Scrolls the nearest page (a quarter page towards the drag) flush and reports it. */
    private void settle() {
        int target = -1;
        int offset = 0;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = child.getLeft() - getPaddingLeft();
            int page = getChildViewHolder(child).getAdapterPosition();
            // Forward drags keep a page only while under a quarter has scrolled off, backward
            // drags until three quarters; the lowest wanted position wins. Width 1080, page 3 at
            // -300, page 4 at 780: forward picks page 4 and scrolls 780, backward picks page 3 and
            // scrolls -300.
            boolean wanted = dragDistance >= 0 ? left > -width / 4 : left > -width * 3 / 4;
            if (wanted && (target < 0 || page < target)) {
                target = page;
                offset = left;
            }
        }
        dragDistance = 0;
        if (target < 0) {
            return;
        }
        // The snap scroll itself ends in another idle state, where the target is flush and already
        // current, so nothing is reported twice.
        if (offset != 0) {
            smoothScrollBy(offset, 0);
        }
        if (target != currentPosition) {
            selectPage(target);
        }
    }

    private void selectPage(int position) {
        boolean changed = position != currentPosition;
        currentPosition = position;
        // The copy lets a listener add listeners mid-callback; onPositionChanged fires only when
        // the page really changed.
        for (OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            listener.onPageSelected(position);
            if (changed) {
                listener.onPositionChanged(position);
            }
        }
    }
}
