/*
 * Draws a spinner whose whole state is one rotation angle. startAnim runs an endless linear
 * animator from 0 to 360 degrees each second, storing the angle and invalidating. onDraw then
 * paints a faint full ring and two 90-degree arcs, half a turn apart, at that angle. stopAnim
 * cancels and drops the animator, and detaching from the window calls it, so the endless animator
 * stops redrawing a view that is gone.
 */
package com.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading spinner: a faint ring with two arcs in the view's colour that turn while the
 * animation runs.
 */
public class LVCircularCD extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mViewColor = Color.WHITE;
    private float mRotation = 0f;
    private ValueAnimator mAnimator;

    public LVCircularCD(Context context) {
        this(context, null);
    }

    public LVCircularCD(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewColor(int color) {
        mViewColor = color;
        invalidate();
    }

    public void startAnim() {
        // Cancels any running animator first, so that repeated calls never leave two animators
        // writing mRotation.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mRotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the smaller side, and at least 2 px. A 120x120 view gets a 10
        // px stroke and an inset of 5, so the oval spans 5 to 115. The stroke is centred on that
        // path, so it stays inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        float inset = stroke / 2f;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(mViewColor);
        mPaint.setAlpha(60);
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        mPaint.setAlpha(255);
        canvas.drawArc(mOval, mRotation, 90, false, mPaint);
        canvas.drawArc(mOval, mRotation + 180, 90, false, mPaint);
    }
}
