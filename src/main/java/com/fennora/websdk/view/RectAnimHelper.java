/*
 * Shows a full-window RectView over an Activity and later takes it away again. Builder collects
 * the colour, alpha, duration, orientation, zoom direction and interpolator. create() makes a
 * RectAnimHelper and links it back to the builder. On the UI thread it then adds the view to the
 * decor view, stores the real display size in the builder and starts the view with that builder.
 * The builder's listener is the only way back: a call to onAnimationEndOut removes the view 300 ms
 * later, and the other three callbacks do nothing.
 */
package com.fennora.websdk.view;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

/**
 * The twin of CircleZoomAnimHelper over RectView: a band of the dim colour that closes towards the
 * middle of the screen (or opens from it), then removes itself.
 */
public class RectAnimHelper {

    /**
     * Set by addViewInWindow and read later by removeAnim, so removal only finds the view once the
     * add has run on the UI thread.
     */
    public RectView mRectView;
    public Builder builder;

    /**
     * Called on the UI thread from create(); a view added to the decor view sits above the
     * Activity's own content, over the whole window.
     */
    protected void addViewInWindow(Activity act, boolean isZoom, int dimColor, int dimAlpha, Builder builder) {
        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        mRectView = new RectView(act, dimColor, dimAlpha);
        decorView.addView(mRectView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Point point = new Point();
        ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        // getRealSize gives the full display including system bars, so the builder carries
        // physical pixels; until this runs both sizes stay 0.
        builder.screenWidth = point.x;
        builder.screenHeight = point.y;
        mRectView.start(isZoom, builder);
    }

    /**
     * The decor view is captured here and the removal is posted to the UI thread, so this may be
     * called from the builder handler's thread.
     */
    protected void removeAnim(Activity act) {
        final ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(mRectView);
            }
        });
    }

    public static class Builder {
        private Activity mStartActivity;
        public OnAnimationListener mOnAnimationListener;
        /**
         * Defaults: fully opaque yellow, 4000 ms, linear timing, zoom on.
         */
        private int dimAlpha = 255;
        private int dimColor = Color.YELLOW;
        private int duration = 4000;
        private int orientation = 0;
        private int screenWidth = 0, screenHeight = 0;
        private boolean isZoom = true;
        /**
         * new Handler() binds to the Looper of the thread that constructs the Builder, so that
         * thread needs one; the delayed removal runs there.
         */
        private Handler handler = new Handler();
        private TimeInterpolator interpolator = new LinearInterpolator();

        public Builder(Activity startActivity) {
            mStartActivity = startActivity;
        }

        public Builder setDimAlpha(int dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        public Builder setDimColor(int dimColor) {
            this.dimColor = dimColor;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /** 0 measures the band from the shorter screen side, any other value from the longer one. */
        public int getOrientation() {
            return orientation;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public Builder setZoom(boolean zoom) {
            isZoom = zoom;
            return this;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public void create() {
            // The helper is reachable only through the listener built below, which closes over it.
            final RectAnimHelper helper = new RectAnimHelper();
            helper.builder = this;
            mOnAnimationListener = new OnAnimationListener() {
                @Override
                public void onAnimationEndOut() {
                    // The 300 ms delay keeps the view on screen briefly after the out phase ends,
                    // before it is detached.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helper.removeAnim(mStartActivity);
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
            };
            // View and window work must happen on the UI thread; runOnUiThread runs at once if
            // already there and posts otherwise.
            mStartActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.addViewInWindow(mStartActivity, isZoom, dimColor, dimAlpha, helper.builder);
                }
            });
        }
    }

    /**
     * Callbacks for the in and out phases; in this builder only onAnimationEndOut has an effect.
     */
    public interface OnAnimationListener {
        void onAnimationStartIn();

        void onAnimationEndIn();

        void onAnimationStartOut();

        void onAnimationEndOut();
    }
}
