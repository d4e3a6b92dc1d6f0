/*
 * Draws a filled band the full width of the screen, centred vertically, and animates its
 * half-height, either growing it from zero to a maximum or shrinking it back. start reads the
 * duration, screen size, orientation, interpolator and listener from a RectAnimHelper.Builder,
 * picks the maximum half-height and runs a ValueAnimator whose updates store radius and redraw.
 * The listener gets onAnimationEndIn when the animation starts and onAnimationEndOut when it ends.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;

public class RectView extends View {

    /**
     * 圆的半径
     */
    private float radius = 0F;
    /**
     * true代表放大 false代表缩小
     */
    private boolean isZoom = true;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 屏幕的宽度
     */
    private int screenWidth = 0;
    /**
     * Screen sizes stay 0 until start receives a builder, which gives an empty rectangle.
     */
    private int screenHeight = 0;
    private RectAnimHelper.Builder builder;
    private RectAnimHelper.OnAnimationListener mAnimationListener;

    public RectView(Context context, int color, int alpha) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha is applied after the colour because setColor replaces the paint's alpha with the
        // colour's own.
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10);
        mPaint.setAlpha(alpha);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing to transparent each frame leaves only the current band visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawRect(updateRect(isZoom, (int) radius), mPaint);
    }

    /**
     * @param isZoom  true代表放大 false代表缩小
     * @param builder
     */
    public void start(boolean isZoom, RectAnimHelper.Builder builder) {
        // A 500 ms default applies when no builder is given.
        int duration = 500;
        if (null != builder) {
            this.builder = builder;
            mAnimationListener = builder.mOnAnimationListener;
            duration = builder.getDuration();
            screenWidth = builder.getScreenWidth();
            screenHeight = builder.getScreenHeight();
        }
        this.isZoom = isZoom;
        // 缩放中圆的最大半径（屏幕外切）
        float zoom_max_radius = Math.max(screenWidth, screenHeight) / 2;
        if (null != builder && builder.getOrientation() == 0) {
            zoom_max_radius = Math.min(screenWidth, screenHeight) / 2;
        }

        if (isZoom) {
            startAnim(0, zoom_max_radius, duration);
        } else {
            startAnim(zoom_max_radius, 0, duration);
        }
    }

    private Rect updateRect(boolean isZoom,int radius){
        Rect rect = new Rect() ;
        // The band's top and bottom sit radius pixels from the vertical centre, e.g. radius 100 on
        // height 1920 gives 860 to 1060.
        rect.set( 0,
                screenHeight/2-radius,
                screenWidth,
                screenHeight/2+radius);

        return rect ;
    }

    private void startAnim(float start_radius, float end_radius,
                           int duration) {
        // Each call builds a fresh animator; radius is updated on every frame and the view is
        // redrawn.
        ValueAnimator animator = ValueAnimator.ofFloat(start_radius,
                end_radius);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                radius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (null != mAnimationListener) {
                    mAnimationListener.onAnimationEndIn();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Without a builder, ValueAnimator's default interpolator applies.
        if (null != builder) {
            animator.setInterpolator(builder.getInterpolator());
        }
        animator.start();
    }
}
