package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x script bridge. Without the engine there is no script VM: each script
 * handed to evalString is kept, in order, and logged.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";
    private static final List<String> sScripts = new ArrayList<>();

    /**
     * Always returns 1 without running the script, which the engine would evaluate in its VM.
     */
    public static synchronized int evalString(String script) {
        sScripts.add(script);
        Log.d(TAG, "evalString: " + script);
        return 1;
    }

    /**
     * The scripts evaluated so far, oldest first.
     */
    public static synchronized List<String> getScripts() {
        return new ArrayList<>(sScripts);
    }
}
