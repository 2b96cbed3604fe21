/*
 * A lazily created singleton that holds the Activity context and the Cocos2dx edit box, and whose
 * static setters run their changes on the UI thread. init must be called before either setter,
 * because both cast the stored context to Activity and use runOnUiThread.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxEditBox;

public class EditBoxUtil {
    public final static String TAG = "CatDogZlibUtil";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EditBoxUtil mInstance = null;

    private Context mainActive = null;
    private Cocos2dxEditBox cocosEditBox = null;

    public static EditBoxUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EditBoxUtil();
        }

        return mInstance;
    }

    /**
     * Stores the context and edit box that the static setters use; the context must be an
     * Activity.
     */
    public void init(Context main, Cocos2dxEditBox box) {
        mainActive = main;
        cocosEditBox = box;
    }

    /**
     * true selects SOFT_INPUT_ADJUST_PAN and false selects SOFT_INPUT_ADJUST_RESIZE for the
     * activity window.
     */
    public static void setEditBoxAdjust(final boolean adjust) {
        PLog.d(TAG, "setEditBoxAdjust." + adjust);
        final EditBoxUtil instance = getInstance();
        ((Activity) instance.mainActive).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Activity) instance.mainActive).getWindow().setSoftInputMode(adjust ?
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
    }

    /**
     * The float margin is truncated to an int before it is applied, so 12.7 becomes 12.
     */
    public static void setEditBoxBottomMargin(final float bottom) {
        PLog.d(TAG, "setEditBoxBottomMargin." + bottom);
        final EditBoxUtil instance = getInstance();
        ((Activity) instance.mainActive).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.cocosEditBox.setEditBoxBottomMargin((int)bottom);
            }
        });
    }
}
