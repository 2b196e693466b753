package com.cocos.game;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, as the engine host plays it: AppActivity starts with its manifest and resources,
 * the script calls initOtherSdk once the user agrees, and every line of script that the Java side
 * sends is printed. Run it with the README's start command.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View splash = content.getChildAt(content.getChildCount() - 1);
        System.out.println("AppActivity created: " + activity);
        System.out.println("splash view: " + splash + " visible=" + (splash.getVisibility() == View.VISIBLE));
        assertEquals(ImageView.class, splash.getClass());

        AppActivity.initOtherSdk();
        activity.onWindowFocusChanged(true);
        AppActivity.hideSplash();
        settle();
        System.out.println("splash after hideSplash: visible=" + (splash.getVisibility() == View.VISIBLE));
        System.out.println("script lines sent while starting:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJavascriptJavaBridge")) {
            System.out.println("  " + item.msg);
        }
    }
}
