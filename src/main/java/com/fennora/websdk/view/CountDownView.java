/*
 * Draws a square ring-shaped countdown: a full dark circle with a grey arc on top that sweeps
 * clockwise from the top as progress grows. Progress comes from one of two sources. The first is a
 * ValueAnimator started by setDuration or setDurationVideo, whose integer value rises by ten per
 * second and drives the onTick and onFinish callbacks plus a redraw. The second is
 * updateProgressWithSpecificValue, which switches the view for good into a mode where the caller
 * supplies the progress. onDraw reads whichever state is active to work out the sweep angle, and
 * pause, resume, cancle and end act on the animator held in the shared field.
 */
package com.fennora.websdk.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CountDownView extends ImageView{

    /**
     * Sets the span of setDuration's animator, which counts 0 to maxValue*10 over maxValue*1000 ms
     * (0 to 3000 over 300 000 ms), so the count always rises by ten per second whatever _duration
     * is.
     */
    private int maxValue = 300; // 最大减数值

    /**
     * Caller-supplied progress and total; once isInSpecifiedMode is set, drawCircle and
     * getCurrentCostValue use these instead of currentValue.
     */
    private int progressInSpecifiedMode;
    private boolean isInSpecifiedMode = false;
    private int maxValueInSpecifiedMode;
    /**
     * Latches after onFinish fires in the caller-driven mode so that repeated updates at the total
     * report it only once.
     */
    private boolean hasVideoFinished = false;

    private ValueAnimator animator = null;

    private int firstColor;
    private int secondColor;

    private float alphaAngle; // 经过的角度
    /**
     * In animator mode this counts tenths of a second elapsed, so currentValue*1000/10 gives
     * milliseconds, e.g. 25 → 2500.
     */
    private int currentValue; // 按规定时间生成的当前值（当前时间）
    /**
     * Highest value already reported, so onTick fires only when the integer count really
     * increases, not on every frame that rounds to the same value.
     */
    private int lastCurrentValue;

    private int circleWidth; // 进度圈圈宽度

    private Paint circlePaint;

    /**
     * 倒计时
     */
    private int _duration;

    private OnFinishListener listener;

    /**
     * Latches once onFinish fires in animator mode so that later animation frames do not repeat
     * it.
     */
    private boolean isOnFinish;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        firstColor = Color.parseColor("#CC000000");
        secondColor = Color.parseColor("#FF727171");

        // dip2px adds 0.5 before the int cast, so the 2dp stroke rounds to the nearest pixel, e.g.
        // density 2 gives 4.5 → 4 px.
        circleWidth = (int) dip2px(2);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeWidth(circleWidth);

    }

    /**
     * Forces a square no larger than the smaller of the offered sizes and the screen dimensions;
     * only the spec sizes are read, not their modes. A 400×300 spec on a 1080×1920 screen gives
     * 300×300.
     */
    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int w = Math.min(screenWidth, specWidth);
        int h = Math.min(screenHeight, specHeight);

        int size = Math.min(w, h);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width alone gives the centre because onMeasure keeps the view square. Half the stroke is
        // subtracted because a stroke is centred on its path, which keeps the ring inside the
        // view: width 100, stroke 4 and no padding give a radius of 48.
        int center = getWidth() / 2;

        // 内圆的半径
        int innerCircleRadius = center - circleWidth / 2 - getPaddingLeft();

        // 圆形进度
        drawCircle(canvas, center, innerCircleRadius);
        drawText(canvas, center);
    }

    /**
     * Paints the full background ring, then the progress arc on the same radius and bounds.
     */
    private void drawCircle(Canvas canvas, int center, int innerCircleRadius) {

        // 纯色圆
        circlePaint.setShader(null);
        // The shader is cleared just before this so the solid colour applies.
        circlePaint.setColor(firstColor);
        circlePaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(center, center, innerCircleRadius, circlePaint);

        // 扇形
        RectF rect = new RectF(center - innerCircleRadius, center - innerCircleRadius, center + innerCircleRadius, center + innerCircleRadius);

        // The shadow layer and the round cap stay set on the shared paint, so each later draw with
        // it keeps them, including the next frame's background ring.
        circlePaint.setShadowLayer(10, 10, 10, Color.parseColor("#CC000000"));
        circlePaint.setColor(secondColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        if (isInSpecifiedMode) {
            // The zero check avoids dividing by a total that has not been supplied.
            if (maxValueInSpecifiedMode != 0) {
                // Progress as a share of a full turn, e.g. 30 of 60 → 180°.
                alphaAngle = progressInSpecifiedMode * 1.0f / maxValueInSpecifiedMode * 360;
            } else {
                alphaAngle = 0.0F;
            }
        } else {
            if (_duration != 0) {
                // currentValue*100 is the elapsed time in ms, so the angle is
                // elapsed/_duration*360. With _duration 5000 and currentValue 25, that is
                // 2500*360/5000 = 180°.
                alphaAngle = (currentValue * 1.0f * 1000 / 10) * 360 / _duration * 1.0f;
            } else {
                alphaAngle = 0.0F;
            }
        }
        // A start angle of -90 is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(rect, -90, alphaAngle, false, circlePaint);
    }

    private void drawText(Canvas canvas, int center) {
        // 秒
        int second = (maxValue - currentValue) * ( _duration / 1000) / maxValue;

        if (maxValue != currentValue) {
            String time = new StringBuilder()
                    .append(second / 60 < 10 ? "0" + second / 60 : second / 60)
                    .append(":")
                    .append(second % 60 < 10 ? "0" + (second % 60) : second % 60)
                    .toString();
        }
    }

    /**
     * Starts the timed mode with _duration in milliseconds. A linear animator counts 0 to
     * maxValue*10, and each update turns the count into elapsed ms for onTick and the finish
     * check. Each call builds a new animator and replaces the stored listener.
     */
    public void setDuration(int _duration, final OnFinishListener listener) {
        this.listener = listener;
        this._duration = _duration;
        animator = ValueAnimator.ofInt(0, maxValue * 10);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (int) animation.getAnimatedValue();
                if (currentValue > lastCurrentValue) {
                    lastCurrentValue = currentValue;
                    if (listener != null) {
                        listener.onTick(currentValue * 1000 / 10, _duration);
                    }
                }
                invalidate();
                // onFinish fires once the elapsed ms reach _duration, e.g. _duration 5000 finishes
                // at currentValue 50. The animator keeps running after that.
                if (currentValue * 1000 / 10 >= _duration && !isOnFinish) {
                    isOnFinish = true;
                    if(listener != null){
                        listener.onFinish();
                    }
                }
            }
        });

        // Linear interpolation keeps the count proportional to real time, which the ms conversion
        // relies on.
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(maxValue * 1000);
        animator.start();
    }

    /**
     * 视频广告 进度回调
     * @param _duration
     * @param listener
     */
    public void setDurationVideo(int _duration, final OnFinishListener listener) {
        // Uses the same update callbacks as setDuration, but the animator spans 0 to _duration*10
        // over _duration*1000 ms, so its length follows _duration while the count still rises by
        // ten per second.
        this.listener = listener;
        this._duration = _duration;
        animator = ValueAnimator.ofInt(0, _duration * 10);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (int) animation.getAnimatedValue();
                if (currentValue > lastCurrentValue) {
                    lastCurrentValue = currentValue;
                    if (listener != null) {
                        listener.onTick(currentValue * 1000 / 10, _duration);
                    }
                }
                invalidate();
                if (currentValue * 1000 / 10 >= _duration && !isOnFinish) {
                    isOnFinish = true;
                    if(listener != null){
                        listener.onFinish();
                    }
                }
            }
        });

        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(_duration * 1000);
        animator.start();
    }

    /**
     * 由外部控制数值变化
     * @param maxProgress 总进度数值
     * @param progress 当前进度数值
     * @param listener
     */
    public void updateProgressWithSpecificValue(int maxProgress, int progress, final OnFinishListener listener) {
        // Once set, this mode is never left, and drawing ignores the animator's value from then
        // on.
        isInSpecifiedMode = true;
        progressInSpecifiedMode = progress;
        maxValueInSpecifiedMode = maxProgress;
        if(listener != null){
            listener.onTick(progress, maxProgress);
        }
        // onFinish needs progress to equal the total exactly, and fires at most once for this
        // view.
        if(progressInSpecifiedMode == maxValueInSpecifiedMode
                && null != listener && !hasVideoFinished){
            hasVideoFinished = true;
            listener.onFinish();
        }
        invalidate();
    }

    public void pause() {
        // ValueAnimator.pause and resume exist only from API 19, so on older devices these calls
        // do nothing.
        if (animator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.resume();
        }
    }

    /**
     * 获得当前进度的秒数
     */
    public int getCurrentCostValue(){
        if(isInSpecifiedMode){
            return progressInSpecifiedMode;
        }
        // Whole seconds elapsed from the tenths count, e.g. 37 → 3; the caller-driven mode returns
        // the raw progress instead.
        return currentValue/10;
    }

    /**
     * Stops the count where it is without calling onFinish; with the field cleared, pause and
     * resume do nothing until a new start.
     */
    public void cancle() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void end() {
        if (animator != null) {
            // end() jumps the animator to its final value, so the update listener runs once more
            // with the top count and onFinish fires then if it has not already.
            animator.end();
            animator = null;
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();

        /**
         * value is elapsed ms in animator mode or the caller's progress; allValue is _duration or
         * the caller's total.
         */
        void onTick(int value, int allValue);
    }

    public static int px2dip(int pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest dp, e.g. 100 px at density 3 gives 33.83 → 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Returns a float that already includes +0.5, so an int cast by the caller rounds to the
        // nearest pixel.
        return dpValue * scale + 0.5f;
    }
}
