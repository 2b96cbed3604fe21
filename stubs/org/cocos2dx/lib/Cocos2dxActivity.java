package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity; the engine and its renderer are not part of this
 * project. It records itself as the engine's context, lays out a plain frame with a coloured view
 * where the game's GL view would draw, holds the engine's edit box, and hands "GL thread" work to
 * Cocos2dxHelper.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    protected FrameLayout mFrameLayout;
    private Cocos2dxEditBox mEditBox;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);

        mFrameLayout = new FrameLayout(this);
        View glView = new View(this);
        glView.setBackgroundColor(Color.rgb(16, 32, 64));
        mFrameLayout.addView(glView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEditBox = new Cocos2dxEditBox(this, mFrameLayout);
        setContentView(mFrameLayout);
    }

    public Cocos2dxEditBox getEditBox() {
        return mEditBox;
    }

    /**
     * Runs the work on the main looper, not on a GL thread as the engine does.
     */
    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
