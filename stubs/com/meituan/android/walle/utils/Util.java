package com.meituan.android.walle.utils;

/**
 * Stand-in for walle's Util (walle is not served): only the text check that the converter calls.
 */
public final class Util {
    private Util() {
    }

    public static boolean isTextEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
