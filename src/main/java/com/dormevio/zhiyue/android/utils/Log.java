package com.dormevio.zhiyue.android.utils;

/**
 * The app's log, over android.util.Log.
 */
public class Log {

    /**
     * Debug level only; the tag and message go straight to android.util.Log.
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
