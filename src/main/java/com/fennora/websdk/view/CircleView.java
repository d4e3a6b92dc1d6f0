/*
 * A full-screen View that draws one filled circle whose radius a ValueAnimator grows from 0 to a
 * maximum or shrinks from that maximum to 0. start() copies the duration, screen size, centre
 * point and listener from a CircleZoomAnimHelper.Builder, computes the radius needed to cover the
 * screen from that centre, and runs the animation. Each frame stores the new radius and
 * invalidates the view, and onDraw paints the circle with the colour and alpha given to the
 * constructor. The animator's start and end are forwarded to the builder's listener as
 * onAnimationEndIn and onAnimationEndOut.
 */
package com.fennora.websdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;

import com.fennora.sdk.utils.DensityUtil;

public class CircleView extends View {

    /**
     * Stays null until start() runs with a builder; until then, onDraw centres the circle on the
     * view.
     */
    private Point startPoint;
    private Paint mPaint;
    /**
     * 半径
     */
    private float radius = 0;
    /**
     * 是否是放大动画
     */
    private boolean isZoom = true;
    /**
     * 屏幕宽高
     */
    private int screenWidth = 0, screenHeight = 0;
    private CircleZoomAnimHelper.OnAnimationListener mAnimationListener;
    private CircleZoomAnimHelper.Builder builder;

    public CircleView(Context context, int dimColor, int dimAlpha) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dimColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(10);
        // setAlpha after setColor replaces the colour's own alpha, so a dimAlpha of 128 draws any
        // colour at half opacity.
        mPaint.setAlpha(dimAlpha);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoint != null) {
            if(!isZoom){
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            canvas.drawCircle(startPoint.x, startPoint.y, radius, mPaint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
        }
    }

    public void start(boolean isZoom, CircleZoomAnimHelper.Builder builder) {
        // The 2000 ms value applies only with no builder, but a null builder still fails later in
        // getMaxRadius and startAnim.
        int duration = 2000;
        if (builder != null) {
            this.builder = builder;
            mAnimationListener = builder.mOnAnimationListener;
            duration = builder.getDuration();
            screenWidth = builder.getScreenWidth();
            screenHeight = builder.getScreenHeight();
            // A missing point defaults to the screen centre and is written back into the builder,
            // so later starts with the same builder reuse it; for example, 1080x2340 gives
            // (540,1170).
            if (builder.getPoint() == null) {
                builder.setPoint(new Point(screenWidth / 2, screenHeight / 2));
            }
            startPoint = builder.getPoint();
        }
        this.isZoom = isZoom;
        // The isZoom argument, not builder.isZoom(), chooses whether the radius grows or shrinks.
        float maxRadius = getMaxRadius();
        if (isZoom) {
            startAnim(0, maxRadius, duration);
        } else {
            startAnim(maxRadius, 0, duration);
        }
    }

    /**
     * 获取动画的最大半径
     */
    private float getMaxRadius() {
        // These are the distances from the centre to the four screen corners, and the largest
        // reaches the farthest corner. Example: a centre of (540,1170) on 1080x2340 gives four
        // equal distances of about 1288.6 px, and 100 dp is added as a margin.
        float d1 = (float) Math.sqrt(startPoint.x * startPoint.x + startPoint.y * startPoint.y);
        float d2 = (float) Math.sqrt((screenWidth - startPoint.x) * (screenWidth - startPoint.x) + startPoint.y * startPoint.y);
        float d3 = (float) Math.sqrt((screenWidth - startPoint.x) * (screenWidth - startPoint.x) + (screenHeight - startPoint.y) * (screenHeight - startPoint.y));
        float d4 = (float) Math.sqrt(startPoint.x * startPoint.x + (screenHeight - startPoint.y) * (screenHeight - startPoint.y));
        return Math.max(Math.max(d1, d2), Math.max(d3, d4)) + DensityUtil.dpToPx(100L);
    }

    //开启动画
    private void startAnim(float start, float end, int duration) {
        final ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame writes the radius and then invalidates, so onDraw always paints the
                // most recent value.
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The animator's start is reported as onAnimationEndIn and its end as
                // onAnimationEndOut; this class never calls the two StartIn/StartOut callbacks.
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndIn();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEndOut();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Depends on the builder field set in start(); the builder's interpolator defaults to
        // linear.
        animator.setInterpolator(builder.getInterpolator());
        animator.start();
    }

}
