/*
 * Two-line white text block, a bold name over the text, that steps through a list of CommentConfig
 * entries. setTipList resets the position and shows the first entry at once. showNext then reposts
 * itself through switchRunnable until the last entry is shown, and at that point the listener is
 * told. Pending switches are cancelled when a new list is set and on detach.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fennora.sdk.model.CommentConfig;

import java.util.List;

/**
 * Comment ticker: shows the offer's comments one at a time, switching every com_switch_time ms,
 * and tells the listener once the last one is on screen.
 */
public class TipView extends LinearLayout {

    public interface playCommentListener {
        void onPlayEnd();
    }

    private TextView tvName;
    private TextView tvText;
    private int com_show_time = 2500;
    private int com_switch_time = 2500;
    private List<CommentConfig> tipList;
    private playCommentListener listener;
    /**
     * Position of the next entry to show, not of the one on screen.
     */
    private int index;

    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public TipView(Context context) {
        super(context);
        init(context);
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        tvName = new TextView(context);
        tvName.setTextColor(Color.WHITE);
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvText = new TextView(context);
        tvText.setTextColor(Color.WHITE);
        addView(tvName);
        addView(tvText);
    }

    public void setCom_show_time(int com_show_time) {
        this.com_show_time = com_show_time;
    }

    public void setCom_switch_time(int com_switch_time) {
        this.com_switch_time = com_switch_time;
    }

    public void setTipList(List<CommentConfig> list, playCommentListener listener) {
        // Cancelling first stops a switch queued for the previous list from landing on the new
        // one.
        removeCallbacks(switchRunnable);
        this.tipList = list;
        this.listener = listener;
        this.index = 0;
        showNext();
    }

    private void showNext() {
        // A null or empty list shows nothing and never calls onPlayEnd.
        if (tipList == null || index >= tipList.size()) {
            return;
        }
        CommentConfig comment = tipList.get(index++);
        // A null name or text shows as empty rather than keeping the previous entry's words.
        tvName.setText(comment.getCom_name() == null ? "" : comment.getCom_name());
        tvText.setText(comment.getCom_text() == null ? "" : comment.getCom_text());
        // For three entries and com_switch_time 2500, the entries appear at 0, 2500 and 5000 ms,
        // and onPlayEnd fires at 5000 as the third appears, not when it leaves.
        if (index < tipList.size()) {
            postDelayed(switchRunnable, com_switch_time);
        } else if (listener != null) {
            listener.onPlayEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the queued switch so a detached view is not updated.
        removeCallbacks(switchRunnable);
    }
}
