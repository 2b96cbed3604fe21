/*
 * Adjusts the system bars of the one activity passed to the constructor: their colours, fullscreen
 * mode, and whether the status bar icons draw light or dark. Each setSystemUiVisibility call
 * replaces all the previous visibility flags rather than adding to them.
 */
package com.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public  class StatusBar {
    private Activity activity;
    public  StatusBar(Activity context) {
        this.activity=context;
    }
    /**
     * The layout flags let content draw behind the bars. colorid is a colour resource id, not a
     * colour value, and the same colour goes to both the status bar and the navigation bar.
     */
    public void setColor(int colorid){
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorid));
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(colorid));
    }
    public void hide(){
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR makes the status bar icons dark, so lightText false sets it
     * and true leaves it cleared. The false branch also drops LAYOUT_STABLE.
     */
    public void setTextColor(boolean lightText) {
        View localView=activity.getWindow().getDecorView();
        if (lightText) {
            localView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }else {
            localView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
    }
}
