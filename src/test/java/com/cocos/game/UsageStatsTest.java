/*
 * Tests AppActivity and Utils usage-access checks, recent-use queries and the app list against
 * Robolectric's AppOpsManager, UsageStatsManager and PackageManager shadows. The helpers build
 * fake state: usageAccess sets the app-op mode, used records recent use with timed events, and
 * install and installDialer add packages with icons. The whitelist is emptied before each test,
 * and now is taken once so every age in a test is measured from the same instant. Several checks
 * are also called before initOtherSdk to pin down their answer when the activity side is not
 * started.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.provider.Settings;

import com.cocos.game.service.TrainTimerService;
import com.cocos.lib.CocosHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Usage access, the recent-use queries against the whitelist, and the app list with its icons. */
public class UsageStatsTest extends AppTestBase {
    /**
     * Must equal the package the code under test checks, since both the app-op mode and the
     * settings intent's data use it.
     */
    private static final String ME = "com.shikudo.focus.china.google";
    /**
     * Taken once per test so ages given to used all refer to the same instant.
     */
    private long now;

    @Before
    public void clearWhitelist() {
        // wList is static; a fresh list keeps one test's whitelist from leaking into the next.
        PhoneUsageStats.wList = new ArrayList<>();
        now = System.currentTimeMillis();
    }

    private void usageAccess(int mode) {
        // The mode is keyed on op, uid and package, so only ME under this process's uid is
        // affected.
        shadowOf(activity.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ME, mode);
    }

    /** pkg was last used secondsAgo seconds ago; its events come one second apart, the last at that time. */
    private void used(String pkg, int secondsAgo, int... eventTypes) {
        ShadowUsageStatsManager usm = shadowOf(activity.getSystemService(UsageStatsManager.class));
        // For example, secondsAgo 20 gives last = now − 20000 ms.
        long last = now - secondsAgo * 1000L;
        // The daily entry spans the last 24 hours (86400000 ms) and records last as the package's
        // last use.
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 86400000L).setLastTimeStamp(now)
                .setLastTimeUsed(last).build());
        for (int i = 0; i < eventTypes.length; i++) {
            // Events end at last and step back one second each: types (12, RESUMED) at 2 s ago
            // land at now − 3000 and now − 2000.
            usm.addEvent(pkg, last - (eventTypes.length - 1 - i) * 1000L, eventTypes[i]);
        }
    }

    private PackageInfo install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
        // A 4x4 bitmap gives each installed package a drawable that can be written out as a PNG.
        shadowOf(activity.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        return info;
    }

    private void installDialer(String pkg) {
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = pkg;
        dialer.activityInfo.name = pkg + ".Dial";
        dialer.activityInfo.applicationInfo = install(pkg, "Phone", 0).applicationInfo;
        // Registering the package for ACTION_DIAL is what marks it as a dialer to code that
        // resolves that intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
    }

    private static boolean iconWritten(String pkg) {
        // Icons are saved as the package with dots turned to underscores, e.g. com_a_banana.png,
        // under the engine's writable path.
        return new File(CocosHelper.getWritablePath(), pkg.replace(".", "_") + ".png").isFile();
    }

    @Test
    public void usageAccessCheckRequestAndDenialReport() {
        // Before initOtherSdk and with no mode set the check answers false.
        assertFalse(AppActivity.cheackUsageStatsPermission());
        AppActivity.initOtherSdk();
        usageAccess(AppOpsManager.MODE_IGNORED);
        // MODE_IGNORED counts as no access.
        assertFalse(AppActivity.cheackUsageStatsPermission());

        // 1234 is the request code later matched in onActivityResult; the screen opened is
        // usage-access settings for ME.
        AppActivity.applyUsageStatsPermission(1234);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertEquals("package:" + ME, settings.getDataString());

        // Back from the settings screen without granting: the script hears of the denial.
        shadowOf(activity).callOnActivityResult(1234, Activity.RESULT_CANCELED, null);
        // A result under another request code adds nothing, so the list holds only the one denial.
        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Manifest.permission.PACKAGE_USAGE_STATS), sent("onRequestPermissionsDenied"));

        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(AppActivity.cheackUsageStatsPermission());
        // Once access is allowed, returning under 1234 reports no new denial and the count stays
        // at 1.
        shadowOf(activity).callOnActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals(1, sent("onRequestPermissionsDenied").size());
    }

    @Test
    public void defaultModeFallsBackToTheUsageStatsPermission() {
        AppActivity.initOtherSdk();
        // With MODE_DEFAULT the answer follows the PACKAGE_USAGE_STATS permission grant, checked
        // both ways below.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        assertFalse(AppActivity.cheackUsageStatsPermission());
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        assertTrue(AppActivity.cheackUsageStatsPermission());
    }

    @Test
    public void loginQueryBlocksAnAppOutsideTheWhitelist() {
        // Unlike the whitelist and usage queries, this one answers true (allowed) before
        // initOtherSdk.
        assertTrue(Utils.handleLoginQueryUsageStats(60));
        AppActivity.initOtherSdk();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Whitelist entries are separated by ';'.
        Utils.saveNativeWhiteList("com.chat.app;com.white.app");
        used("com.white.app", 20, UsageEvents.Event.ACTIVITY_RESUMED);
        // Use by the app itself does not block, nor does the whitelisted app used 20 s ago.
        used(ME, 10, UsageEvents.Event.ACTIVITY_RESUMED);
        assertTrue(Utils.handleLoginQueryUsageStats(60));

        used("com.other.game", 5, UsageEvents.Event.ACTIVITY_RESUMED);
        // A non-whitelisted app used 5 s ago falls inside the 60 s window and blocks.
        assertFalse(Utils.handleLoginQueryUsageStats(60));
        // Used before the window began.
        assertTrue(Utils.handleLoginQueryUsageStats(4));
    }

    @Test
    public void loginQuerySkipsDialersSystemAppsAndNotificationOnlyApps() {
        // The dialer, a system app and a notification-only app all fall inside the 60 s window yet
        // none of them block.
        installDialer("com.phone.dialer");
        install("com.vendor.gallery", "Gallery", ApplicationInfo.FLAG_SYSTEM);
        AppActivity.initOtherSdk();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Utils.saveNativeWhiteList("com.white.app");
        used("com.phone.dialer", 30, UsageEvents.Event.ACTIVITY_RESUMED);
        used("com.vendor.gallery", 25, UsageEvents.Event.ACTIVITY_RESUMED);
        // Only its notification was seen (12: notification interruption).
        used("com.news.app", 20, 12);
        assertTrue(Utils.handleLoginQueryUsageStats(60));

        // Opened from its notification: a real use.
        used("com.news.app", 2, 12, UsageEvents.Event.ACTIVITY_RESUMED);
        // A notification followed a second later by a resume counts as use, so the same app now
        // blocks.
        assertFalse(Utils.handleLoginQueryUsageStats(60));
    }

    @Test
    public void loginQueryBlocksABlacklistedSystemApp() {
        // Despite FLAG_SYSTEM this package still blocks, unlike the gallery, until it is
        // whitelisted.
        install("com.google.android.youtube", "YouTube", ApplicationInfo.FLAG_SYSTEM);
        AppActivity.initOtherSdk();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Utils.saveNativeWhiteList("com.white.app");
        used("com.google.android.youtube", 5, UsageEvents.Event.ACTIVITY_RESUMED);
        assertFalse(Utils.handleLoginQueryUsageStats(60));
        Utils.saveNativeWhiteList("com.white.app;com.google.android.youtube");
        assertTrue(Utils.handleLoginQueryUsageStats(60));
    }

    @Test
    public void whitelistQueryFindsARecentWhitelistedApp() {
        // Before initOtherSdk the whitelist query answers false.
        assertFalse(AppActivity.handleQueryUseWhiteList(60));
        AppActivity.initOtherSdk();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Utils.saveNativeWhiteList("com.white.app;com.chat.app");
        used("com.other.game", 30, UsageEvents.Event.ACTIVITY_RESUMED);
        // Only a notification of a whitelisted app, then one used before the window.
        used("com.chat.app", 20, 10);
        used("com.white.app", 90, UsageEvents.Event.ACTIVITY_RESUMED);
        // Within 60 s no whitelisted app was really used (com.white.app was 90 s ago), and the
        // non-whitelisted game does not count; a 120 s window reaches it.
        assertFalse(AppActivity.handleQueryUseWhiteList(60));
        assertTrue(AppActivity.handleQueryUseWhiteList(120));
    }

    @Test
    public void usageQueryWithTheTimerBlocksAnotherAppButNotHome() {
        // Before initOtherSdk this query answers false.
        assertFalse(AppActivity.handleQueryUsageStats(60));
        AppActivity.initOtherSdk();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        TrainTimerService service = Robolectric.buildService(TrainTimerService.class).create().get();
        // Binding to TrainTimerService hands back this service's binder, so the count-down call
        // below connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, TrainTimerService.class), service.onBind(null));
        AppActivity.pushCountDownNotification("Focus", "", "left ", 600, 3, 0, true, "Timer", "", 0);
        // Lets the bind complete so AppActivity.myService is set to the service.
        settle();
        assertEquals(service, AppActivity.myService);
        Utils.saveNativeWhiteList("com.white.app");

        used("com.other.game", 10, UsageEvents.Event.ACTIVITY_RESUMED);
        // With the timer bound, a non-whitelisted app used 10 s ago blocks.
        assertFalse(AppActivity.handleQueryUsageStats(60));
        used("com.android.systemui", 2, UsageEvents.Event.ACTIVITY_RESUMED);
        // Once com.android.systemui is the most recent use, the answer turns true even though the
        // game was used 10 s ago.
        assertTrue(AppActivity.handleQueryUsageStats(60));
    }

    @Test
    public void appListLeavesOutDialersSystemAppsItselfAndTheSpecialBlackList() throws Exception {
        install("com.b.apple", "apple", 0);
        install("com.a.banana", "Banana", 0);
        install("com.vendor.gallery", "Gallery", ApplicationInfo.FLAG_SYSTEM);
        install("com.qihoo.magic", "Magic", 0);
        installDialer("com.phone.dialer");

        // The list may arrive after the call returns, so the loop polls up to 50 × 100 ms = 5 s.
        Utils.getPKList("en");
        List<String> lists = sent("AppListLoadSuccess");
        for (int i = 0; i < 50 && lists.isEmpty(); i++) {
            Thread.sleep(100);
            lists = sent("AppListLoadSuccess");
        }
        // Entries are label:package joined by ';'; the system gallery, com.qihoo.magic, the dialer
        // and the app itself are absent.
        assertEquals(Arrays.asList("apple:com.b.apple;Banana:com.a.banana"), lists);
        // Icons are written only for packages that made the list.
        assertTrue(iconWritten("com.b.apple") && iconWritten("com.a.banana"));
        assertFalse(iconWritten("com.vendor.gallery") || iconWritten("com.qihoo.magic")
                || iconWritten("com.phone.dialer"));
    }

    @Test
    public void appIconByPackageName() {
        install("com.a.banana", "banana", 0);
        Utils.getAppIconByPackageName("com.a.banana");
        // An uninstalled package writes no icon and the call still returns normally.
        Utils.getAppIconByPackageName("com.not.installed");
        assertTrue(iconWritten("com.a.banana"));
        assertFalse(iconWritten("com.not.installed"));
    }
}
