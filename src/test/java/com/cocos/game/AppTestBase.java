package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosHelper;

import org.apache.commons.text.StringEscapeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts AppActivity as the engine host does, with the program's static state cleared first, and
 * reads back what the Java side sent to the script (the engine stand-in logs each line).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Pattern CALL = Pattern.compile("InfoToJs\\(\"(.*?)\",\"(.*)\"\\)$");
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // Script lines still queued by an earlier test land before this one starts.
        settle();
        ShadowLog.clear();
        Utils.appActivity = null;
        AppActivity.phoneState = null;
        AppActivity.accountHelper = null;
        AppActivity.conn = null;
        AppActivity.myService = null;
        AppActivity.isBindService = false;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void drainGameThread() {
        settle();
    }

    /** Runs what the main thread and the game thread have queued, until both are idle. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            CocosHelper.runOnGameThread(done::countDown);
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every script call sent so far, as "method=value". */
    public static List<String> sent() {
        settle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJavascriptJavaBridge")) {
            Matcher m = CALL.matcher(item.msg);
            if (m.find()) {
                calls.add(m.group(1) + "=" + StringEscapeUtils.unescapeJava(m.group(2)));
            }
        }
        return calls;
    }

    /** The values sent to the script for one method, in order. */
    public static List<String> sent(String method) {
        List<String> values = new ArrayList<>();
        for (String call : sent()) {
            if (call.startsWith(method + "=")) {
                values.add(call.substring(method.length() + 1));
            }
        }
        return values;
    }
}
