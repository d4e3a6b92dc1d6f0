/*
 * Builds a bar from the sdk_ige_countdown layout: an icon, a title, a score with a star row and a
 * download button, plus a seconds counter that takes the info area's place near the end of a
 * countdown. init inflates the layout, binds the views and applies optional colours, so it must
 * run (via any constructor) before setParams writes to them. startCountDown runs a CountDownTimer
 * with one-second ticks that update the counter. Clicks on the download container are passed to
 * the listener set through setOnDownloadClickListener.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fennora.sdk.R;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;

public class IGECountDownView extends LinearLayout{

    private OnDownloadClickListener mOnDownloadClickListener =null;

    private CountDownTimer timer = null;

    /**
     * Compared directly with millisUntilFinished in the timer's onTick, so it is read as
     * milliseconds remaining.
     */
    private int intervalToShowCountDown;

    private RelativeLayout countdownLayout;

    private ImageView ivIcon;
    private LinearLayout ll_download_container;

    private TextView tv_download;

    private LinearLayout ll_info;

    private LinearLayout ll_star;

    private TextView tv_title;

    private TextView tv_score;

    private ImageView iv_star0;

    private ImageView iv_star1;

    private ImageView iv_star2;

    private ImageView iv_star3;

    private ImageView iv_star4;

    private String title;

    private String score;

    private String iconUrl;

    private LinearLayout ll_count;

    private TextView tv_count;

    public interface OnDownloadClickListener{
        void onClickDownload(View v);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener){
        this.mOnDownloadClickListener = listener;
    }

    public IGECountDownView(Context context) {
        super(context);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fills the title, button text, score, star row and icon; it relies on the views bound in
     * init.
     */
    public void setParams(int intervalToShowCountDown ,String clickUrl, String title, String score, String iconUrl, String buttonTxt){
        this.intervalToShowCountDown = intervalToShowCountDown;
        this.title = title;
        this.score = score;
        this.iconUrl = iconUrl;

        tv_title.setText(title);
        tv_download.setText(buttonTxt);

        float fScore = 0;
        // A null or non-numeric score leaves fScore at 0, which hides the star row while the raw
        // score text is still shown.
        try {
            fScore = Float.parseFloat(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_score.setText(score);
        // The star row is visible only from a score of 4 upward.
        if(fScore >= 4){
            ll_star.setVisibility(VISIBLE);
        }else {
            ll_star.setVisibility(INVISIBLE);
        }
        // The first four stars are always full and only the fifth varies: full at 5 or above, half
        // from 4.5 (e.g. "4.7"), otherwise empty and hidden.
        if(fScore >= 5){
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setVisibility(VISIBLE);
        }else if(fScore >= 4.5){
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_half);
            iv_star4.setVisibility(VISIBLE);
        }else{
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_empty);
            iv_star4.setVisibility(INVISIBLE);
        }

        // The icon comes from the local cache when present, else from the URL.
        displayLocalOrOnlineUrl(getContext(), iconUrl, ivIcon);
    }

    /**
     * Shows the counter container and info area, then counts interval seconds in one-second ticks.
     * A timer is created only when none exists, and nothing here clears the field, so later calls
     * only show the layouts again.
     */
    public void startCountDown(int interval){
        countdownLayout.setVisibility(View.VISIBLE);
        ll_info.setVisibility(VISIBLE);
        if(timer == null) {
            timer = new CountDownTimer(interval*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 4999 ms left shows "4 s".
                    tv_count.setText((int) (millisUntilFinished/1000)+" s");
                    // When the remaining time drops to the threshold, the counter replaces the
                    // info block; INVISIBLE keeps the block's space so the layout does not shift.
                    // With interval 10 and a threshold of 5000, the switch happens on the tick
                    // near 5 s left.
                    if(millisUntilFinished <= intervalToShowCountDown){
                        countdownLayout.setVisibility(View.VISIBLE);
                        ll_count.setVisibility(View.VISIBLE);
                        ll_info.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            timer.start();
        }
    }

    private void init(Context context) {
        // Inflating into this view itself lets the findViewById calls below resolve at once.
        inflate(context, R.layout.sdk_ige_countdown, this);

        ivIcon = findViewById(R.id.iv_icon);
        tv_download = findViewById(R.id.tv_download);
        ll_download_container = findViewById(R.id.ll_download_container);
        countdownLayout = findViewById(R.id.RelativeLayout_igeCountdown);
        //改变背景色
        String[] colorArray = AdHelper.getColorArray(context);
        // The colour array must hold at least two entries. Entry 0 colours the button text, and
        // entry 1 fills the container and its 1px border with 4dp corners. Empty entries keep the
        // layout's own look, and non-empty ones must be strings Color.parseColor accepts.
        if(!TextUtils.isEmpty(colorArray[0])){
            tv_download.setTextColor(Color.parseColor(colorArray[0]));
        }
        if(!TextUtils.isEmpty(colorArray[1])){
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AdHelper.dipToPx(4.0F));
            gradientDrawable.setStroke(1, Color.parseColor(colorArray[1]));
            gradientDrawable.setColor(Color.parseColor(colorArray[1]));
            ll_download_container.setBackgroundDrawable(gradientDrawable);
        }

        ll_info = findViewById(R.id.ll_info);
        ll_star = findViewById(R.id.ll_star);
        tv_title = findViewById(R.id.tv_title);
        tv_score = findViewById(R.id.tv_score);

        iv_star0 = findViewById(R.id.iv_start0);
        iv_star1 = findViewById(R.id.iv_start1);
        iv_star2 = findViewById(R.id.iv_start2);
        iv_star3 = findViewById(R.id.iv_start3);
        iv_star4 = findViewById(R.id.iv_start4);

        ll_count = findViewById(R.id.ll_count);
        tv_count = findViewById(R.id.tv_count);

        // The listener field is read at click time, so setting it after construction still takes
        // effect.
        ll_download_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnDownloadClickListener !=null){
                    mOnDownloadClickListener.onClickDownload(v);
                }
            }
        });
    }

    private void displayLocalOrOnlineUrl(final Context mContext, final String iconUrl, ImageView view) {
        if(TextUtils.isEmpty(iconUrl)){
            return;
        }
        final String storagePath = StorageUtils.getStoragePath(mContext, "local_cover");
        String fileName = CoverPreloadTask.extractFileName(iconUrl);
        String coverPath = storagePath + File.separator + fileName;
        File newFile = new File(coverPath);
        if (newFile.exists()) {
            ImageUtils.loadImage(mContext, "file://" + coverPath, view);
            final CacheStatus coverBean = new CacheStatus();
            coverBean.setLocalPath(coverPath);
            coverBean.setTimestamp("" + System.currentTimeMillis());
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DataBaseStorage.getInstance(mContext).insertOrUpdateCacheStatus(coverBean, 2);
                }
            });
        } else {
            ImageUtils.loadImage(mContext, iconUrl, view);
        }
    }
}
