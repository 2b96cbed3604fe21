package com.utils;

/**
 * The object that BaseWebViewActivity hands to the page as its JavaScript interface.
 */
public interface WebViewJavaScriptFunction {
    /**
     * The page calls these methods by name, so a rename changes what the page can call.
     */
    String getgaid();

    String getAppsFlyerId();

    void onJsFunctionCalled(String tag);
}
