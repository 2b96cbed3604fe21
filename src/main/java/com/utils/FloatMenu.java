/*
 * Inflates a layout found by name in the app package, finds a DragView in it, and places the
 * layout over the activity's content as a full-display frame anchored to the bottom centre. A tap
 * on the DragView runs the caller's callback, and first opens an exit dialog when openExitWeb is
 * 1. hide and showBtns only change alpha, while dismiss detaches the view and show attaches it
 * again when the show state is nonzero. onConfigurationChanged resizes the frame to the current
 * display and passes that size on to the DragView.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FloatMenu {
    protected String TAG = "CatDogFloatMenu";
    private boolean addedContentView = false;

    private final Activity activity;
    private final FrameLayout floatView;
    private final FrameLayout.LayoutParams layoutParams;
    private final DragView menuIv;
    /**
     * A value of 1 makes a tap open the exit dialog before the callback runs.
     */
    private final int _openExitWeb;
    /**
     * While this is 0, show() does nothing.
     */
    private int _showState;

    public interface CallBack {
        public void execute();
    }
    public FloatMenu(Activity app, int openExitWeb, final CallBack callBack) {

        PLog.e("CatDogFloatMenu", "FloatMenu BBBB openExitWeb " + openExitWeb);
        activity = app;
        _openExitWeb=openExitWeb;
        int windowWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int windowHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The frame covers the whole display so the DragView can be dragged anywhere within it.
        layoutParams = new FrameLayout.LayoutParams(windowWidth, windowHeight);
        PLog.e(TAG, "layoutParams.width "+layoutParams.width + "  layoutParams.height"+layoutParams.height);
        layoutParams.gravity =Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        _showState = 0; //状态

        // Resource names are resolved at run time; getIdentifier returns 0 when a name is not
        // found.
        int homelayout = activity.getResources().getIdentifier("homepage", "layout", Cocos2dxHelper.getPackageName());
        PLog.e(TAG, "FloatMenu CCCC homelayout " + homelayout);

        floatView = (FrameLayout) LayoutInflater.from(app).inflate(homelayout, null);
        if(floatView == null) {
            PLog.e(TAG, "FloatMenu CCCC floatView==null");
        }
        int homeid = activity.getResources().getIdentifier("floating_menu_div", "id", Cocos2dxHelper.getPackageName());
        PLog.e(TAG, "FloatMenu CCCC homeid " + homeid);
        // The view with this id must be a DragView for the cast to succeed.
        menuIv = (DragView) floatView.findViewById(homeid);
        if(menuIv == null) {
            PLog.e(TAG, "FloatMenu CCCC menuIv==null");
        }
        floatView.setAlpha(1);
        menuIv.setOnClickCallback(new DragView.OnClickCallback() {
            @Override
            public void onClick(View view) {
                PLog.e(TAG, " onClickonClickonClick ");
                // The dialog is only shown and does not block, so callBack.execute runs straight
                // after it whatever the user later chooses.
                if (_openExitWeb == 1)
                    showNormalDialog();
                callBack.execute();
            }
        });
        // addedContentView is still false at this point, so the frame is attached to the window
        // when it is built.
        if (!addedContentView) {
            activity.getWindow().addContentView(floatView, layoutParams);
            addedContentView = true;
            floatView.setVisibility(View.VISIBLE);
        }

    }
    public void setState(int state) {
        _showState = state; //状态
    }

    public void show() {
        if (_showState == 0) {
            return;
        }
        PLog.e(TAG, "显示 home " + " addedContentView " + (addedContentView ? "true" : "false"));

        if (floatView != null) {
            // Attaches the frame again after dismiss has removed it.
            if (addedContentView == false) {
                PLog.e(TAG, "addContentView home  ");
                activity.getWindow().addContentView(floatView, layoutParams);
                addedContentView = true;
                floatView.setVisibility(View.VISIBLE);
            }

            floatView.setAlpha(1);
        }
    }
    /**
     * Both orientation branches set the same full-display size; any other orientation value leaves
     * the parameters unchanged but still passes them to the DragView.
     */
    public void onConfigurationChanged(int screenOrientation)
    {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
        {
            PLog.e(TAG, "ORIENTATION_LANDSCAPE=2");
            if (layoutParams != null) {
                layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = activity.getResources().getDisplayMetrics().heightPixels;
            }
        }
        else if (screenOrientation ==Configuration.ORIENTATION_PORTRAIT)//竖屏
        {
            PLog.e(TAG, "ORIENTATION_PORTRAIT=1");
            if (layoutParams != null) {
                layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = activity.getResources().getDisplayMetrics().heightPixels;
            }

        }

        if (layoutParams != null) {
            PLog.e(TAG, "333 widthPixels " + activity.getResources().getDisplayMetrics().widthPixels + "  heightPixels" + activity.getResources().getDisplayMetrics().heightPixels);
            PLog.e(TAG, "333 layoutParams.width " + layoutParams.width + "  layoutParams.height" + layoutParams.height);

            // Passes the full display size; DragView subtracts the status bar height itself.
            menuIv.onConfigurationChanged(layoutParams.width, layoutParams.height);
        }
    }
    public void hide() {
        PLog.e(TAG, "hide home ");
        // A near-zero alpha hides the frame while it stays attached and laid out.
        floatView.setAlpha(0.01f);
    }
    public void showBtns() {
        PLog.e(TAG, "hide home ");
        floatView.setAlpha(1f);
    }
    /**
     * Detaches the frame from its parent and clears the flag so a later show() can attach it
     * again.
     */
    public void dismiss() {
        PLog.e(TAG, "隐藏 home");
        floatView.setAlpha(0.01f);
        if (addedContentView) {
            PLog.e(TAG, "removeView1 home");
            ViewGroup vp = (ViewGroup) floatView.getParent();
            if (vp != null) {
                PLog.e(TAG, "removeView2 home");
                vp.removeView(floatView);
            }
            addedContentView = false;
        }
    }

    private void showNormalDialog() {
            AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(activity);
            normalDialog.setMessage("exit the game?");
            // Not cancelable, so the back key and outside taps do not close it; "cancel" closes
            // the dialog and "close" finishes the activity.
            normalDialog.setCancelable(false);
            normalDialog.setNeutralButton("cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            normalDialog.setNegativeButton("close",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
            // 显示
            normalDialog.show();
    }

}
