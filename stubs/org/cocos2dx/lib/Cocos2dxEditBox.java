package org.cocos2dx.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's edit box: a text field at the bottom of the engine's frame,
 * hidden until the game asks for input.
 */
public class Cocos2dxEditBox extends EditText {

    public Cocos2dxEditBox(Context context, FrameLayout frameLayout) {
        super(context);
        setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        frameLayout.addView(this, params);
    }

    public void setEditBoxBottomMargin(int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = bottom;
        setLayoutParams(params);
    }
}
