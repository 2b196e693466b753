/*
 * Puts every android.util.Log call behind one static flag that init sets, so nothing is logged
 * until init(true, ...) runs, and a later init(false, ...) turns logging off again. init does not
 * read the context. The one-argument e logs under the default tag.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

/**
 * Logs through android.util.Log while enabled by init.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "Focus";
    /**
     * Starts false, so any call made before init is dropped.
     */
    private static boolean enabled = false;

    public static void init(boolean enable, Context context) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (enabled) Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled) Log.e(tag, msg, tr);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
