/*
 * Runs each third-party sign-in through AppActivity's script entry points and checks what reaches
 * the script as onThirdAccountLogin. Each value there has the form "id;account", with either part
 * empty when nothing is connected. Google screens are answered by answerGoogleScreen. WeChat
 * answers come from building WXEntryActivity with the intent that the bind started. QQ needs the
 * AppInitService that initOtherSdk queued, run by hand. Results are read through sent, which first
 * runs any queued work.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.cocos.game.myqqsdk.MyQQSdk;
import com.cocos.game.myqqsdk.MyQQSdkWrapper;
import com.cocos.game.mytaptapsdk.MyTaptapSdkWrapper;
import com.cocos.game.mytaptapsdk.TaptapLoginSDKWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.shikudo.focus.china.google.wxapi.WXEntryActivity;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

/** Google Play, WeChat, QQ and TapTap accounts, from initOtherSdk on. */
public class AccountsTest extends AppTestBase {
    private static final String LOGIN = "onThirdAccountLogin";

    /**
     * Each test starts with the TapTap user id empty, its login logged out and the age limit at
     * -1, so the ids and ages checked below come only from the test's own steps.
     */
    @Before
    public void startSdks() {
        TaptapLoginSDKWrapper.setUserId("");
        TapLoginHelper.logout();
        AntiAddictionKit.setUserAgeLimit(-1);
        AppActivity.initOtherSdk();
        settle();
    }

    /** Plays Google's sign-in/permission screen that activity started for result with code. */
    static void answerGoogleScreen(Activity activity, int code) {
        settle();
        // Takes the next intent started for a result and checks its request code, so a screen
        // started for another purpose fails here instead of being answered.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, asked.requestCode);
        // The screen is built from the intent that was asked for, and its result code and data are
        // handed back to the caller, as happens when the user returns.
        LocalSignInActivity screen = Robolectric.buildActivity(LocalSignInActivity.class, asked.intent).create().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    private String googleBind() {
        AppActivity.bindAccount("googlePlay");
        answerGoogleScreen(activity, 2000);
        // The returned id is the account the screen signed in, and the tests use it to build the
        // login values they expect.
        return GoogleSignIn.getLastSignedInAccount(activity).getId();
    }

    @Test
    public void googlePlayBind() {
        String id = googleBind();
        // a cancelled screen (no data) and an answer without an account both fail
        AppActivity.bindAccount("googlePlay");
        settle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // Called directly with 2000, the same request code the bind uses, so it goes down the
        // bind's result path with no account in the data.
        activity.onActivityResult(2000, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(id + ";googlePlay", ";", ";"), sent(LOGIN));
    }

    @Test
    public void googlePlaySilentSignIn() {
        // Before any sign-in the silent attempt gives ";", the bind gives the id, and the second
        // silent attempt gives the id again: three values.
        AppActivity.silentSignIn();
        settle();
        String id = googleBind();
        AppActivity.silentSignIn();
        assertEquals(Arrays.asList(";", id + ";googlePlay", id + ";googlePlay"), sent(LOGIN));
    }

    @Test
    public void googlePlayUnbind() {
        String id = googleBind();
        // Unbinding reports the account with an empty id, and the silent sign-in that follows
        // finds no one, which gives ";".
        AppActivity.unbindAccount("googlePlay");
        settle();
        AppActivity.silentSignIn();
        assertEquals(Arrays.asList(id + ";googlePlay", ";googlePlay", ";"), sent(LOGIN));
    }

    private void answerWeChat(Intent answer) {
        // setup runs the activity from create through resume, so onCreate handles the intent and
        // the activity finishes itself.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void weChatBindAndUnbind() {
        AppActivity.bindWeChatAccount("weChat");
        settle();
        // The bind started this app's wxapi.WXEntryActivity; passing that same intent back in is
        // how the answer arrives.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        answerWeChat(answer);
        // The code is read from the same intent, so the expected value matches whatever code the
        // answer carried.
        String code = answer.getStringExtra(WXAPIFactory.EXTRA_CODE);
        AppActivity.unbindWeChatAccount("weChat");
        // a failed answer (user refused) connects nothing
        answerWeChat(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -4));
        // Two values: the bind's code with the account name, then ";" from the refused answer.
        // Unbinding adds none.
        assertEquals(Arrays.asList(code + ";weChat", ";"), sent(LOGIN));
    }

    @Test
    public void weChatInstalledAndOpen() {
        // With no WeChat package present, the check is false and opening it starts no activity.
        assertFalse(AppActivity.isWXAppInstalled());
        AppActivity.openWeChatInfo();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Besides the package, a launcher activity with a MAIN/LAUNCHER filter is registered, so
        // that a launch intent for the package resolves to it.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIFactory.WECHAT_PACKAGE;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(WXAPIFactory.WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        assertTrue(AppActivity.isWXAppInstalled());
        AppActivity.openWeChatInfo();
        settle();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private String qqOpenId() {
        List<String> logins = sent(LOGIN);
        // The last login value must be word characters followed by ";qq", e.g. "A1B2;qq". The
        // whole value, account part included, is returned.
        String last = logins.get(logins.size() - 1);
        assertTrue(last, last.matches("\\w+;qq"));
        return last;
    }

    @Test
    public void qqBindAndUnbind() {
        // initOtherSdk's AppInitService sets the QQ SDK up, as the system would run it
        Intent init;
        // Started services are taken in turn until AppInitService turns up, since other services
        // may have been started before it.
        do {
            init = shadowOf(activity).getNextStartedService();
        } while (!init.getComponent().getClassName().equals(AppActivity.AppInitService.class.getName()));
        // handleIntent runs the service's work on this thread, so the QQ SDK is set up before the
        // bind below.
        Robolectric.buildIntentService(AppActivity.AppInitService.class, init).create().handleIntent();
        MyQQSdkWrapper.bindQQAccount("qq");
        String first = qqOpenId();
        // Another completion, with an empty object, adds no login, so the count stays at one.
        MyQQSdk.getInstance().onComplete(new JSONObject());
        assertEquals(1, sent(LOGIN).size());
        MyQQSdkWrapper.unbindQQAccount("qq");
        MyQQSdkWrapper.bindQQAccount("qq");
        assertNotEquals(first, qqOpenId());
    }

    @Test
    public void taptapBindPassAndUnbind() {
        TaptapLoginSDKWrapper.bindAccount("tapTap");
        settle();
        // Binding sets a non-empty user id and also sends a pass with that id, so the pass list
        // holds only that id.
        String id = TaptapLoginSDKWrapper.getUserId();
        assertFalse(id.isEmpty());
        assertEquals(Arrays.asList(id), sent("taptapAntiAddictionPass"));
        TaptapLoginSDKWrapper.unbindAccount("tapTap");
        TaptapLoginSDKWrapper.bindAccount("tapTap");
        settle();
        assertNotEquals(id, TaptapLoginSDKWrapper.getUserId());
    }

    @Test
    public void taptapAntiAddiction() {
        MyTaptapSdkWrapper.startUp();
        // startUp with the empty id from startSdks gives age 18 and sends "" as the pass. After
        // the id is set to "tap1", a second startUp sends "tap1", which makes the list two values
        // long.
        assertEquals(18, new MyTaptapSdkWrapper().getUserAge());
        // logout's answer (1000) is no pass
        MyTaptapSdkWrapper.logout();
        assertEquals(-1, new MyTaptapSdkWrapper().getUserAge());
        TaptapLoginSDKWrapper.setUserId("tap1");
        MyTaptapSdkWrapper.startUp();
        assertEquals(Arrays.asList("", "tap1"), sent("taptapAntiAddictionPass"));
    }
}
