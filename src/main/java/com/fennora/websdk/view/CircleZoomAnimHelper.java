/*
 * Runs a circular grow or shrink animation over an activity and can launch another activity when
 * it finishes. Builder.create() makes a helper and installs the helper's own OnAnimationListener
 * on the builder. Then, on the UI thread, it adds a CircleView over the decor view or the content
 * view, measures the real display size into the builder, and starts the animation. When the
 * animation ends, the listener notifies mCallerListener, starts mIntent without a transition if
 * one is set, and removes the CircleView 300 ms later. The helper and its view share one Builder,
 * and the measured size and default centre point are written back into it.
 */
package com.fennora.websdk.view;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

public class CircleZoomAnimHelper {


    /**
     * Each addViewInWindow call creates a new instance, and removeAnim removes whichever instance
     * is held here.
     */
    public CircleView mCircleView;
    public Builder builder;

    protected void addViewInWindow(Activity act, boolean isZoom, int dimColor,int dimAlpha, boolean isAddView, Builder builder) {
        hideSystemNavigationBar(act);
        // When isAddView is true the overlay is added to the decor view and covers the whole
        // window; when false it goes into the content area under android.R.id.content.
        ViewGroup decorView = isAddView ? (ViewGroup) act.getWindow().getDecorView() : (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
        mCircleView = new CircleView(act,dimColor,dimAlpha);
        decorView.addView(mCircleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The screen is measured before start() because start() reads screenWidth and screenHeight
        // from the builder.
        measureScreen(act, builder);
        mCircleView.start(isZoom, builder);
    }

    /**
     * 测量大小
     */
    private void measureScreen(Activity act, Builder builder) {
        if (builder != null) {
            WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // getRealSize, available from API 19, includes system decoration such as the
            // navigation bar; older releases fall back to getSize, which excludes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            builder.screenWidth = point.x;
            builder.screenHeight = point.y;
        }
    }

    /**
     * 动画结束删除view
     */
    protected void removeAnim(Activity act, boolean isAddView) {
        // isAddView must match the value given to addViewInWindow, so the view is removed from the
        // same parent it was added to.
        ViewGroup decorView = isAddView ? (ViewGroup) act.getWindow().getDecorView() : (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
        if (decorView != null) {
            try {
                // runOnUiThread runs the removal at once when already on the UI thread and posts
                // it otherwise, so the Handler's thread does not matter.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(mCircleView);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void hideSystemNavigationBar(final Activity activity) {
    }

    public static class Builder {
        private Activity mStartActivity;
        private Intent mIntent;
        private int mRequestCode;
        /**
         * create() replaces mOnAnimationListener with the helper's internal listener;
         * mCallerListener is where callers put their own end callback.
         */
        public OnAnimationListener mOnAnimationListener,mCallerListener;
        private boolean isFullWindow = true;
        private int dimAlpha = 255;
        private int dimColor = Color.YELLOW;
        /**
         * CircleView uses this value whenever a builder is supplied; its own 2000 ms default
         * applies only without one.
         */
        private int duration = 4000;
        private Point mPoint;
        /**
         * measureScreen fills these when the view is added; both are 0 before that.
         */
        private int screenWidth = 0, screenHeight = 0;
        private boolean isZoom = true;
        /**
         * new Handler() binds to the Looper of the thread that constructs the Builder, so that
         * thread needs a Looper, normally the UI thread; the delayed removal runs there.
         */
        private Handler handler = new Handler();
        private TimeInterpolator interpolator = new LinearInterpolator();

        public Intent getIntent() {
            return mIntent;
        }

        public Builder setIntent(Intent intent) {
            mIntent = intent;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public boolean isFullWindow() {
            return isFullWindow;
        }

        /**
         * 是否铺满整屏，默认true
         */
        public Builder setFullWindow(boolean fullWindow) {
            isFullWindow = fullWindow;
            return this;
        }

        public int getDimAlpha() {
            return dimAlpha;
        }

        /**
         * 调节动画颜色深浅，默认 255 不透明
         */
        public Builder setDimAlpha(int dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        public int getDimColor() {
            return dimColor;
        }

        /**
         * 调节动画颜色，默认黄色
         */
        public Builder setDimColor(int dimColor) {
            this.dimColor = dimColor;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public Point getPoint() {
            return mPoint;
        }

        /**
         * The circle's centre in screen pixels; if left null, CircleView fills in the screen
         * centre.
         */
        public Builder setPoint(Point point) {
            mPoint = point;
            return this;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        /**
         * 设置动画执行时间，默认 4000 毫秒
         */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public boolean isZoom() {
            return isZoom;
        }

        /**
         * true 放大
         */
        public Builder setZoom(boolean zoom) {
            isZoom = zoom;
            return this;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }

        /**
         * 设置插补器
         */
        public Builder setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Activity getStartActivity() {
            return mStartActivity;
        }

        public Builder setStartActivity(Activity startActivity) {
            mStartActivity = startActivity;
            return this;
        }

        /**
         * The start activity must not be null: create() uses it to post work, and the end listener
         * uses it to start mIntent.
         */
        public Builder(Activity startActivity) {
            mStartActivity = startActivity;
        }

        public OnAnimationListener getOnAnimationListener() {
            return mOnAnimationListener;
        }

        public Builder setOnAnimationListener(OnAnimationListener onAnimationListener) {
            mOnAnimationListener = onAnimationListener;
            return this;
        }
        public Builder setCallerListener(OnAnimationListener onAnimationListener) {
            mCallerListener = onAnimationListener;
            return this;
        }

        public void create() {
            final CircleZoomAnimHelper helper = new CircleZoomAnimHelper();
            helper.builder = this;
            // create replaces any listener already set with setOnAnimationListener; only
            // mCallerListener keeps a caller's callback.
            helper.builder.setOnAnimationListener(new OnAnimationListener() {
                @Override
                public void onAnimationEndOut() {
                    if (mCallerListener != null) {
                        mCallerListener.onAnimationEndOut();
                    }
                    // With transitions set to 0 and 0, the next activity appears without its own
                    // animation, straight after the circle's final frame.
                    if (mIntent != null) {
                        mStartActivity.startActivity(mIntent);
                        mStartActivity.overridePendingTransition(0, 0);
                    }
                    // The 300 ms delay keeps the last frame on screen while the next activity
                    // starts, and only then removes the overlay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /*动画结束删除view*/
                            helper.removeAnim(mStartActivity, isFullWindow);
                        }
                    }, 300);
                }

                @Override
                public void onAnimationStartOut() {
                }

                @Override
                public void onAnimationStartIn() {
                }

                @Override
                public void onAnimationEndIn() {
                }
            });
            // Adding the view and starting the animation both happen on the UI thread, so create()
            // itself can be called from another thread as long as the Builder was built on a
            // Looper thread.
            mStartActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*动画开启add一个view到window*/
                    helper.addViewInWindow(mStartActivity, isZoom(), dimColor,dimAlpha, isFullWindow, helper.builder);
                }
            });
        }
    }

    /**
     * CircleView invokes only the two End callbacks: EndIn when the animator starts and EndOut
     * when it finishes.
     */
    public interface OnAnimationListener {
        void onAnimationStartIn();

        void onAnimationEndIn();

        void onAnimationStartOut();

        void onAnimationEndOut();
    }
}
