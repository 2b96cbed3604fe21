package org.cocos2dx.javascript.service;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the SDK objects that AppActivity creates: it keeps the activity they were initialised
 * with and receives the activity results that AppActivity forwards.
 */
public abstract class SDKClass {
    /**
     * The context given to init. It is null until init runs.
     */
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Does nothing by default. A subclass that needs activity results overrides it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
