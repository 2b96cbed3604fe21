/*
 * A draggable ImageView that follows the finger, keeps itself inside the screen, snaps to the
 * nearer side edge on release, and reports a tap through a callback when the finger never moved
 * far. Every position change goes through doLayout, which stores the bounds and calls layout.
 * onDraw then lays the view out again with those stored bounds on each draw. The screen limits
 * come from display metrics minus the status bar height, and onConfigurationChanged refreshes them
 * and resets the view to the top-left corner.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// 这个类实现View的拖动
@SuppressLint("AppCompatCustomView")
public class DragView extends ImageView {

    public final static String TAG = "CatDogDragView";

    /**
     * Grip point in view-local coordinates from ACTION_DOWN; because the view is relaid out under
     * the finger on every move, the offset from this point is how far the view must shift to stay
     * under the finger.
     */
    private float downX;
    private float downY;
    /**
     * Size from the last measure pass, used to keep the dragged bounds the same size as the view.
     */
    private int height;
    private int width;
    /**
     * Becomes true after the first doLayout; from then on onDraw reapplies l, t, r, b.
     */
    boolean isDoLayout = false;
    private int l, t, r, b;
    /**
     * Clamping limits for dragging; the height excludes the status bar.
     */
    private int screenWidth;
    private int screenHeight;
    private OnClickCallback onClickCallback;
    private boolean isDrag = false;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
        PLog.e(TAG, "DragView screenWidth=" + screenWidth + " screenHeight=" + screenHeight);
    }

    /**
     * Takes the new display size, subtracts the status bar, and moves the view back to (0,0) at
     * its measured size, or at 165 by 165 if it has not been measured yet.
     */
    public void onConfigurationChanged(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height - getStatusBarHeight();
        PLog.e(TAG, "onConfigurationChanged screenWidth=" + screenWidth + " screenHeight=" + screenHeight);
        PLog.e(TAG, "onConfigurationChanged getMeasuredWidth=" + getMeasuredWidth() + " getMeasuredHeight=" + getMeasuredHeight());

        PLog.e(TAG, "onConfigurationChanged getMeasuredWidth=" + this.width
                + " getMeasuredHeight=" + this.height);

        if (this.width > 0 && this.height > 0) {
            doLayout(0, 0, this.width, this.height);
        } else {
            doLayout(0, 0, 165, 165);
        }
    }


    /**
     * Each measure pass records the size and also places the view at the top-left corner, so a
     * remeasure resets any dragged position.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        doLayout(0, 0, width, height);
        PLog.e(TAG, "onMeasure"
                + " width=" + width
                + " height=" + height
        );
    }


    /**
     * Looks up the platform status_bar_height dimension by name and returns it in pixels.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        PLog.e(TAG, "onDraw"
                + " screenWidth=" + screenWidth
                + " screenHeight=" + screenHeight);
        PLog.e(TAG, "onDraw"
                + " width=" + width
                + " height=" + height);

        PLog.e(TAG, "isDoLayout=" + isDoLayout);
        // Reapplies the bounds last chosen by doLayout on each draw.
        if (isDoLayout) {
            doLayout(l, t, r, b);
        }
    }

    /**
     * Stores the bounds before laying out so onDraw can lay the view out with the same values
     * again.
     */
    public void doLayout(int newL, int newT, int newR, int newB) {
        this.isDoLayout = true;
        this.l = newL;
        this.t = newT;
        this.r = newR;
        this.b = newB;
        layout(newL, newT, newR, newB);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first, and then the drag logic below runs on every
        // action.
        super.onTouchEvent(event);
        if (this.isEnabled()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    float offsetX = moveX - downX;
                    float offsetY = moveY - downY;

                    // Only moves larger than 10 px on either axis count as a drag, so a 6 px
                    // jitter in both directions still ends as a tap.
                    if (Math.abs(offsetX) > 10 || Math.abs(offsetY) > 10) {
                        isDrag = true;
                        // Clamping example: with width 165 and screenWidth 1080, a left of 1000
                        // gives right 1165, which is past the edge, so right becomes 1080 and left
                        // becomes 915.
                        int left = (int) (getLeft() + offsetX);
                        int right = left + width;

                        int top = (int) (getTop() + offsetY);
                        int bottom = top + height;
                        if (left < 0) {
                            right = width;
                            left = 0;
                        }
                        else if (right > screenWidth) {
                            right = screenWidth;
                            left = right - width;
                        }
                        if (top < 0) {
                            bottom = height;
                            top = 0;
                        }
                        else if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - height;
                        }
                        doLayout(left, top, right, bottom);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Compares the view's horizontal centre with the screen's: with width 165 and
                    // left 400 the centre is 482, which is at most 540 on a 1080 px screen, so the
                    // view snaps to left 0.
                    if (getLeft() + getWidth() / 2 <= screenWidth / 2) {
                        doLayout(0, getTop(), getWidth(), getBottom());
                    } else {
                        doLayout(screenWidth - getWidth(), getTop(), screenWidth, getBottom());
                    }
                    setPressed(false);
                    // isDrag was reset on ACTION_DOWN, so the callback fires only when no move in
                    // this gesture passed the threshold.
                    if (!isDrag) {
                        if (onClickCallback != null) {
                            onClickCallback.onClick(this);
                        }
                    }
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            // While the view is enabled it consumes the whole gesture, so it keeps receiving MOVE
            // and UP events; when disabled it returns false.
            return true;
        }
        return false;
    }

    public OnClickCallback getOnClickCallback() {
        return onClickCallback;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public interface OnClickCallback {
        void onClick(View view);
    }
}
