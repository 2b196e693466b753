/*
 * Checks the static bridge that AppActivity, Utils and LocationUtils give the game script, with
 * Robolectric shadows standing in for system services. Tests cover the splash and SDK start-up,
 * lifecycle and screen events forwarded to the script and read back through sent, and device and
 * network facts. Settings screens, permission checks, vibration, store review and location fixes
 * are covered too. AppActivity and LocationUtils keep static flags and a cached location that
 * outlive a test, so setup clears them before each one.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cocos.game.libmindfulness.MindfulnessManagerWrapper;
import com.cocos.game.service.TrainTimerService;
import com.cocos.game.service.admediator.AdMediatorWrapper;
import com.cocos.game.service.notification.NotificationUtil;
import com.cocos.lib.CocosHelper;
import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;

/** The start, lifecycle and screen events, device facts, settings screens, location. */
public class DeviceTest extends AppTestBase {
    /**
     * Application and its package name, used for preferences, broadcasts, package URIs and system
     * services.
     */
    private Application app;
    private String pkg;

    @Before
    public void resetDevice() {
        // Lets pending work from starting the activity finish first, so it cannot refill the log
        // or flags cleared below.
        settle();
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Static fields outlive a test, so the screen and hide flags, the ad app reference,
        // recorded analytics events and the cached location are reset.
        AppActivity.isScreenLock = false;
        AppActivity.isGameOnHide = false;
        AdMediatorWrapper.app = null;
        GameAnalytics.events.clear();
        ReflectionHelpers.setStaticField(LocationUtils.class, "currentLocation", null);
    }

    private Intent nextStarted() {
        // Removes and returns the oldest activity start requested, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
    }

    @Test
    public void hideSplashHidesTheStartImage() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash image is the last child added to the content view.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        AppActivity.hideSplash();
        // The view changes only after pending tasks run, so the check waits for them.
        settle();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void initOtherSdkRecordsConsentInitsSdksAndSetsPortrait() {
        AppActivity.initOtherSdk();
        // Consent is stored as agreed=true in the MyApp preferences.
        assertTrue(app.getSharedPreferences("MyApp", Context.MODE_PRIVATE).getBoolean("agreed", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Start-up work runs in AppInitService, started with an explicit component.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AppActivity.AppInitService.class), init.getComponent());
        // what the service's worker thread runs for that intent
        Robolectric.buildService(AppActivity.AppInitService.class, init).create().get().onHandleIntent(init);
        // Running that work hands the activity to the ad wrapper.
        assertSame(activity, AdMediatorWrapper.app);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padLetsTheSensorDecide() {
        assertTrue(Utils.isPad());
        AppActivity.initOtherSdk();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void lifecycleEventsReachTheScript() {
        // Focus changes reach the script as the strings true and false.
        activity.onWindowFocusChanged(true);
        activity.onWindowFocusChanged(false);
        assertEquals(Arrays.asList("true", "false"), sent("onWindowFocusChanged"));
        controller.pause();
        // Pausing sends actionScreenOnPause with an empty argument.
        assertEquals(Collections.singletonList(""), sent("actionScreenOnPause"));
        // The params extra wins over the intent data; ACTION_VIEW data is used when there is no
        // extra, and an intent with neither sends nothing.
        controller.newIntent(new Intent().putExtra("params", "focus://a?b=1")
                .setData(Uri.parse("focus://ignored")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("focus://room/7")));
        controller.newIntent(new Intent());
        assertEquals(Arrays.asList("focus://a?b=1", "focus://room/7"), sent("onOpenUrl"));
    }

    @Test
    public void screenBroadcastsReachTheScript() {
        broadcast(Intent.ACTION_SCREEN_OFF);
        settle();
        // Screen off sets the lock flag; it is clear again after user present.
        assertTrue(AppActivity.isScreenLock);
        broadcast(Intent.ACTION_SCREEN_ON);
        settle();
        broadcast(Intent.ACTION_USER_PRESENT);
        settle();
        assertFalse(AppActivity.isScreenLock);
        // With no name, sent returns every message as name=argument, in order.
        assertEquals(Arrays.asList("actionScreenOff=", "actionScreenOn=", "actionScreenPresent="), sent());

        // off and on both come before the game thread runs the first
        Semaphore busy = new Semaphore(0);
        // The task blocks the game thread until released, so both broadcasts are handled while it
        // is busy.
        CocosHelper.runOnGameThread(busy::acquireUninterruptibly);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idle();
        busy.release();
        // They follow the three earlier messages, off before on.
        assertEquals(Arrays.asList("actionScreenOff=", "actionScreenOn="), sent().subList(3, 5));
        // Screen on alone did not clear the lock flag set by screen off.
        assertTrue(AppActivity.isScreenLock);
    }

    @Test
    public void screenBroadcastsReachARunningTimer() {
        // A timer service stored in the static field also handles screen events.
        AppActivity.myService = Robolectric.buildService(TrainTimerService.class).create().get();
        broadcast(Intent.ACTION_SCREEN_OFF);
        settle();
        assertEquals(Collections.singletonList(""), sent("actionScreenOff"));
        // only the timer's handling logs the lock event
        assertEquals("focus_lock", GameAnalytics.events.get(0).eventId);
    }

    @Test
    public void screenBroadcastsAreDroppedInTheBackgroundWithoutUsageAccess() {
        // Pausing and stopping the activity takes the app out of the foreground.
        controller.pause().stop();
        assertFalse(AppActivity.checkIsInForeGround());
        broadcast(Intent.ACTION_SCREEN_OFF);
        settle();
        // With no usage access granted, screen off is neither sent nor recorded as a lock.
        assertTrue(sent("actionScreenOff").isEmpty());
        assertFalse(AppActivity.isScreenLock);
    }

    @Test
    public void deviceIdIsStableAndFallsBackToAUuid() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        // The first call returns a 36-character UUID string instead of the stored ANDROID_ID, and
        // that same id comes back on the next two calls; the last ANDROID_ID is returned as it is.
        String id = AppActivity.getMyDeviceId();
        assertEquals(36, id.length());
        assertEquals(id, AppActivity.getMyDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(id, AppActivity.getMyDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", AppActivity.getMyDeviceId());
    }

    @Test
    public void deviceFacts() {
        assertEquals("google", AppActivity.getChannel());
        assertTrue(AppActivity.getStatusBarHeight() > 0);
        assertEquals(35, Utils.getSdkVersion());
        assertFalse(Utils.isPad());
        assertFalse(Utils.hasNotch());
        // getMobileType returns the manufacturer set on Build.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("Xiaomi", Utils.getMobileType());
        assertEquals(app.getString(com.shikudo.focus.china.google.R.string.app_name), Utils.getAppName(activity));
        assertTrue(AppActivity.isScreenOn());
        // With the default display off, isScreenOn turns false, so it follows the display state.
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        assertFalse(AppActivity.isScreenOn());
        install("com.example.other", 0);
        // Installed packages are found through the package manager; unknown ones are not.
        assertTrue(AppActivity.isAppInstalled("com.example.other"));
        assertFalse(AppActivity.isAppInstalled("com.example.missing"));
    }

    @Test
    public void networkCountsOnlyWhenValidated() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // INTERNET alone is not enough; the active network must also be VALIDATED.
        assertFalse(Utils.isNetworkConnected());
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertTrue(Utils.isNetworkConnected());
    }

    @Test
    public void topAppIsTheLastUsedPackage() {
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        // With no usage stats the top app is an empty string.
        assertEquals("", Utils.getTopApp(app));
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.a").setFirstTimeStamp(now - 500).setLastTimeStamp(now).setLastTimeUsed(now - 400).build());
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.b").setFirstTimeStamp(now - 500).setLastTimeStamp(now).setLastTimeUsed(now - 100).build());
        // Among daily stats, the latest last-used time wins: com.b at now-100 beats com.a at
        // now-400.
        assertEquals("com.b", Utils.getTopApp(app));
    }

    @Test
    public void systemAppsAreToldApart() {
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.android.camera2", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.user", 0);
        // Either system flag marks a system app, but the camera package counts as a user app even
        // with FLAG_SYSTEM, and a package that is not installed is no system app.
        assertTrue(AppActivity.isSystemApp("com.example.sys"));
        assertTrue(AppActivity.isSystemApp("com.example.updated"));
        assertFalse(AppActivity.isSystemApp("com.android.camera2"));
        assertFalse(AppActivity.isSystemApp("com.example.user"));
        assertFalse(AppActivity.isSystemApp("com.example.missing"));
    }

    /**
     * Installs a package with only a name and the given ApplicationInfo flags.
     */
    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void foregroundFlags() {
        assertTrue(AppActivity.checkIsInForeGround());
        controller.pause();
        // Pausing normally leaves the foreground, but a pause while the display is off still
        // counts as foreground.
        assertFalse(AppActivity.checkIsInForeGround());
        controller.resume();
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        controller.pause();
        assertTrue(AppActivity.checkIsInForeGround());
        // gameOnHide and gameOnShow set and clear the hide flag.
        AppActivity.gameOnHide();
        assertTrue(AppActivity.isGameOnHide);
        AppActivity.gameOnShow();
        assertFalse(AppActivity.isGameOnHide);
    }

    @Test
    public void windowFlagsAreAddedAndCleared() {
        int translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        AppActivity.addWindowFlags();
        // Both calls change the window only after pending tasks run, so each check waits for them.
        settle();
        assertEquals(translucent, activity.getWindow().getAttributes().flags & translucent);
        AppActivity.clearWindowFlags();
        settle();
        assertEquals(0, activity.getWindow().getAttributes().flags & translucent);
    }

    @Test
    public void vibrationPatterns() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        AppActivity.startVibrate(1);
        // Mode 1 plays the pattern once; -1 means no repeat.
        assertArrayEquals(new long[]{200, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        AppActivity.startVibrate(2);
        // Mode 2 is a 15 ms pulse and 50 gives a 500 ms vibration that stops on stopVibrate.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        AppActivity.startVibrate(50);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
        AppActivity.stopVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void settingsScreensOpen() {
        // The battery, overlay and details screens each target this package through a package:
        // URI.
        Uri pkgUri = Uri.parse("package:" + pkg);
        AppActivity.applyBatteryOptimizePermission();
        Intent battery = nextStarted();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(pkgUri, battery.getData());
        Utils.applyPopupWindowPermission();
        Intent overlay = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(pkgUri, overlay.getData());
        Utils.applyNotificationUsePermission();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        Utils.openAppSetting();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(pkgUri, details.getData());
        // With no matched manufacturer the fallback is the app details screen; the two
        // manufacturer names set next open that vendor's autostart activity instead.
        Utils.allowInBackground();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        ShadowBuild.setManufacturer("Xiaomi");
        Utils.allowInBackground();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", nextStarted().getComponent().getClassName());
        ShadowBuild.setManufacturer("ulong");
        Utils.allowInBackground();
        assertEquals("com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void permissionChecksFollowTheSystem() {
        // The battery optimization exemption is read from PowerManager for this package.
        assertFalse(AppActivity.checkBatteryOptimizePermission());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(pkg, true);
        assertTrue(AppActivity.checkBatteryOptimizePermission());
        // Overlay permission follows Settings.canDrawOverlays.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(Utils.checkPopupWindowPermission());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(Utils.checkPopupWindowPermission());
        assertFalse(Utils.checkNotificationUsePermission());
        // Notification access is granted when enabled_notification_listeners lists this package's
        // NotificationMonitor component.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/com.cocos.game.service.NotificationMonitor");
        assertTrue(Utils.checkNotificationUsePermission());
    }

    @Test
    public void reviewOpensTheStoreOrThePlayPage() {
        // With nothing able to handle a store intent, requesting a review starts nothing.
        AppActivity.requestReview(true);
        assertNull(nextStarted());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the web store page, requestReview(false) opens it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppActivity.requestReview(false);
        assertEquals(web.getData(), nextStarted().getData());
        // When the market: intent resolves in that store package, requestReview(true) opens it
        // there.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).setPackage("com.taptap");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, browser);
        AppActivity.requestReview(true);
        Intent store = nextStarted();
        assertEquals("com.taptap", store.getPackage());
        assertEquals(market.getData(), store.getData());
    }

    @Test
    public void notificationAndActivityRecognitionDenialsAreReported() {
        NotificationUtil.requestNotificationPermission();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denied results for notifications and activity recognition are both sent as
        // onRequestPermissionsDenied with the permission name, while a grant sends nothing.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        MindfulnessManagerWrapper.grantExtraPermission();
        assertEquals(MindfulnessManagerWrapper.ExtraRequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(MindfulnessManagerWrapper.ExtraRequestCode,
                new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACTIVITY_RECOGNITION),
                sent("onRequestPermissionsDenied"));
    }

    @Test
    public void locationPermissionAndResults() {
        LocationUtils.requestPermission();
        // The location request uses LocationUtils.RequestCode.
        assertEquals(LocationUtils.RequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] coarse = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Results under code 2000 are handled as location results: a denial sends
        // onLocationPermissionsDenied with true, a grant sends onLocationPermissionsGranted with
        // no argument.
        activity.onRequestPermissionsResult(2000, coarse, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2000, coarse, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("true"), sent("onLocationPermissionsDenied"));
        assertEquals(Collections.singletonList(""), sent("onLocationPermissionsGranted"));
        // checkPermissions reads the actual grant, not earlier result callbacks.
        assertFalse(LocationUtils.checkPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(LocationUtils.checkPermissions());
    }

    @Test
    public void lngAndLatFromAFixOrNothing() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With no fix yet the result is empty and a GPS update listener has been registered.
        assertEquals("", LocationUtils.getLngAndLat());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Enabling the network provider still gives no fix.
        assertEquals("", LocationUtils.getLngAndLat());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.5);
        fix.setLatitude(39.25);
        fix.setAccuracy(40);
        // The fix arrives through the registered listener; the result is longitude then latitude,
        // joined by a semicolon.
        shadowOf(lm).simulateLocation(fix);
        settle();
        assertEquals("116.5;39.25", LocationUtils.getLngAndLat());
        Location finer = new Location(LocationManager.GPS_PROVIDER);
        finer.setLongitude(116.25);
        finer.setLatitude(39.5);
        finer.setAccuracy(12);
        // A later GPS fix, here also the more accurate one at 12 m against 40 m, replaces the
        // cached result.
        shadowOf(lm).simulateLocation(finer);
        assertEquals("116.25;39.5", LocationUtils.getLngAndLat());
    }
}
