/*
 * Draws a loading spinner: a 200-degree blue arc in a square fitted to the view's smaller side,
 * with its start angle turning a full circle each second while animating. startAnim replaces any
 * earlier animator. Each animation frame sets startAngle and invalidates, so onDraw redraws the
 * arc at the new angle.
 */
package com.elsavan.battery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elsavan.battery.utils.ScreenUtils;

public class CircleView extends View {

    private Paint mPaint;
    private float mWidth = 0;
    private float startAngle = 0;
    private int padding;
    private int color = -1;
    private Context context;
    ValueAnimator valueAnimator;

    public CircleView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context = context;
        initPaint(context);
    }

    public CircleView(Context context) {
        this(context,null);
    }
    public CircleView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // use the smaller of the measured sides
        if (getMeasuredWidth() > getMeasuredHeight()) {
            // The arc is drawn in a square of this side at the top-left corner.
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        // The inset equals the 3dp stroke width; since a stroke is centered on its path, this
        // keeps the whole stroke inside the square.
        padding= ScreenUtils.dp2px(context,3);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This fixed color replaces the one set in initPaint on every draw.
        mPaint.setColor(Color.parseColor("#1B88EE"));

        canvas.drawArc(new RectF(padding, padding, mWidth - padding,
                        mWidth - padding), startAngle, 200,
                false, mPaint);

    }

    private void initPaint(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(ScreenUtils.dp2px(context,3));

    }
    public void startAnim() {
        // Stops the previous animator first so two animators never both drive startAngle.
        stopAnim();
        startViewAnim(0f, 1f, 1000);
    }

    public void stopAnim() {
        if (valueAnimator != null) {
            this.clearAnimation();
            valueAnimator.setRepeatCount(1);
            valueAnimator.cancel();
            valueAnimator.end();
        }
    }

    /**
     * Animates 0 to 1 linearly over time milliseconds and restarts forever; a value of 0.25 sets
     * startAngle to 90 degrees.
     */
    private ValueAnimator startViewAnim(float startF, final float endF, long time) {
        valueAnimator = ValueAnimator.ofFloat(startF, endF);
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(animation -> {
            startAngle=(float)animation.getAnimatedValue()*360;
            invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
        return valueAnimator;
    }

}
