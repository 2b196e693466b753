/*
 * Static bridge between the game's JavaScript and MindfulnessManager. init must run first, because
 * it stores the activity that every other call passes to the manager. Times come from JS as
 * decimal strings of seconds and are multiplied by 1000 before use. Results go back through
 * InvokeMethod, which runs on the game thread and calls
 * window.MindfulnessServiceCallback.InvokeMethod only if that object exists.
 */
package com.cocos.game.libmindfulness;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.apache.commons.text.StringEscapeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MindfulnessManagerWrapper {
    /**
     * Separate codes let the activity's result handlers tell the Fit consent result (2333) apart
     * from the ACTIVITY_RECOGNITION result (2334).
     */
    public static final int RequestCode = 2333;
    public static final int ExtraRequestCode = 2334;
    private static AppActivity app;
    private static String TAG = "Meditation";

    public static void init(AppActivity mainActivity) {
        app = mainActivity;
    }

    /**
     * The value is escaped with escapeJava so its quotes survive inside the JS string literal; for
     * example {"Success": 1} becomes {\"Success\": 1}. The method name is inserted without
     * escaping, so it must be a plain identifier.
     */
    public static void InvokeMethod(final String method, final String value) {
        CocosHelper.runOnGameThread(new Runnable() {
            public void run() {
                LogUtil.d(TAG, "InfoToJs method: " + method + ", value: " + value);
                CocosJavascriptJavaBridge.evalString("window.MindfulnessServiceCallback && " +
                        "window.MindfulnessServiceCallback.InvokeMethod(" +
                        '"' + method + '"' + "," +
                        '"' + StringEscapeUtils.escapeJava(value) + '"' +
                        ")");
            }
        });
    }

    public static boolean checkExtraPermission() {
       return MindfulnessManager.getInstance().checkExtraPermission(app);
    }

    public static boolean checkPermission() {
        return MindfulnessManager.getInstance().checkPermission(app);
    }

    public static void grantExtraPermission() {
        MindfulnessManager.getInstance().grantExtraPermission(app, MindfulnessManagerWrapper.ExtraRequestCode);
    }

    public static void grantPermission() {
        MindfulnessManager.getInstance().grantPermission(app, MindfulnessManagerWrapper.RequestCode);
    }

    /**
     * Fixed success payload, sent only when grantPermission finds access already granted.
     */
    public static void onGrantPermissionFinish() {
        InvokeMethod("requestPermissionFinish", "{\"Success\": 1}");
    }

    /**
     * "1700" becomes 1700000 ms; a non-numeric string makes parseLong throw NumberFormatException.
     * The formatter is used only for the log lines.
     */
    public static void queryData(String startTime, String endTime) {
        long startTimeMillisecond = Long.parseLong(startTime) * 1000;
        long endTimeMillisecond = Long.parseLong(endTime) * 1000;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.d(TAG, "query data from: " + format.format(startTimeMillisecond));
        LogUtil.d(TAG, "query data to: " + format.format(endTimeMillisecond));
        MindfulnessManager.getInstance().queryData(app, startTimeMillisecond, endTimeMillisecond);
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as queryData; the game gets no callback for
     * writes.
     */
    public static void writeData(String startTime, String endTime) {
        long startTimeMillisecond = Long.parseLong(startTime) * 1000;
        long endTimeMillisecond = Long.parseLong(endTime) * 1000;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.d(TAG, "write data start: " + format.format(startTimeMillisecond));
        LogUtil.d(TAG, "write data end: " + format.format(endTimeMillisecond));
        MindfulnessManager.getInstance().writeData(app, startTimeMillisecond, endTimeMillisecond);
    }
}
