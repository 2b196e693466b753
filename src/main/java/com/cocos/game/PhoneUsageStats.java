/*
 * Decides from Android usage data which other apps the user has recently brought forward, and
 * whether a popup window should be hidden. Each query method reads daily usage stats for the
 * window ending now and orders packages by last-use time. It then skips this app, dialer packages,
 * notification-driven appearances and system apps not matched by Utils.systemBlackList, and checks
 * what remains against the shared static wList. On API 29 and above, the raw event stream is also
 * replayed through checkIsNotification, checkNeedHidePopupWindow and getLastEventType. Below API
 * 21 the two most recent tasks from ActivityManager are used instead, and checkForPermission and
 * applyPermission handle usage access.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.cocos.game.service.NotificationMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 监听手机和应用的活动
 */
public class PhoneUsageStats {
    private static final String TAG = "PhoneUsageStats";
    /**
     * Starts at 1000 and is replaced by applyPermission; getRequestCode hands it back so a caller
     * can match the settings screen's result to this request.
     */
    private int requestCode = 1000;
    /**
     * Static, so every instance shares one list; if it is null, all three query methods log and
     * return false before reading any usage data.
     */
    public static List<String> wList = new ArrayList<>();

    private Context appContext;
    /**
     * Filled once in the constructor from Utils.getPackagesOfDialerApps; packages in it are never
     * treated as a user-opened app.
     */
    private List<String> phonePackageNames;

    public PhoneUsageStats(Context context){
        appContext = context;
        phonePackageNames = Utils.getPackagesOfDialerApps(appContext);
    }

    /**
     * True only on API 29 and above, for a package that Utils.isHome accepts whose newest event
     * (from getLastEventType) is ACTIVITY_RESUMED; below API 29 it always returns false.
     */
    private boolean checkHomeAndRecentApp(int eventType, String packageName){
        int curVersion = Build.VERSION.SDK_INT;
        if (curVersion >= Build.VERSION_CODES.Q){
            return Utils.isHome(packageName) && eventType == UsageEvents.Event.ACTIVITY_RESUMED;
        }
        return false;
    }

    /**
     * Finds the newest event for each class of pName and returns true when every one of those is a
     * background-type event. Example: class A last PAUSED and class B last RESUMED gives cnt 1
     * against size 2, so false. Below API 21, or when pName has no events, the map is empty and 0
     * == 0 returns true.
     */
    private boolean checkNeedHidePopupWindow(ArrayList<UsageEvents.Event> eventList, String pName){
        int curVersion = Build.VERSION.SDK_INT;
        boolean needHide = false;
        TreeMap<String, UsageEvents.Event> lastEventTypeMap = new TreeMap<>();
        if (curVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Walking from the end means the first event seen for a class is its newest one; the
            // containsKey check stops older events from overwriting it.
            for (int i = eventList.size() - 1; i >= 0; i--){
                if (eventList.get(i).getPackageName().equals(pName)){
                    String className;
                    if (eventList.get(i).getClassName() == null){
                        // TreeMap with natural ordering throws on a null key, so activities
                        // without a class name are grouped under one "null" key.
                        className = "null";
                    } else {
                        className = eventList.get(i).getClassName();
                    }
                    if (!lastEventTypeMap.containsKey(className)) {
                        lastEventTypeMap.put(className, eventList.get(i));
                    }
                }
            }
        }
        LogUtil.d(TAG, "lastEventTypeMap: " + lastEventTypeMap);
        int cnt = 0;
        for (Map.Entry<String, UsageEvents.Event> entry : lastEventTypeMap.entrySet()){
            int type = entry.getValue().getEventType();
            // 10: notification seen, 12: notification interruption
            if (type == UsageEvents.Event.ACTIVITY_STOPPED
                    || type == UsageEvents.Event.ACTIVITY_DESTROYED
                    || type == UsageEvents.Event.ACTIVITY_PAUSED
                    || type == 10
                    || type == 12
                    || type == UsageEvents.Event.FOREGROUND_SERVICE_START
                    || type == UsageEvents.Event.FOREGROUND_SERVICE_STOP)
            {
                // Stopped, destroyed, paused, notification and foreground-service events all count
                // the class as being in the background.
                cnt += 1;
                continue;
            }
            // Any other type, such as ACTIVITY_RESUMED, leaves the class uncounted, which makes
            // cnt fall short of the map size and the result false.
            if (type != UsageEvents.Event.STANDBY_BUCKET_CHANGED) {
                continue;
            }
            if (curVersion >= Build.VERSION_CODES.P) {
                // The event carries pName's new bucket. Below API 28 a bucket change is always
                // counted.
                int bucket = entry.getValue().getAppStandbyBucket();
                LogUtil.d(TAG, "getAppStandbyBucket: " + bucket);
                if (bucket == UsageStatsManager.STANDBY_BUCKET_ACTIVE) {
                    continue;
                }
            }
            cnt += 1;
        }
        // For example, three classes whose newest events are STOPPED, 12 and a non-active bucket
        // change give cnt 3 == size 3, so true.
        needHide = cnt == lastEventTypeMap.size();
        return needHide;
    }

    /**
     * Returns the event type of pName's newest event in eventList, or 0 when the list is empty, no
     * event matches, or the API is below 21.
     */
    private int getLastEventType(ArrayList<UsageEvents.Event> eventList, String pName){
        int type = 0;
        if (eventList.size() == 0) {
            return type;
        }
        int curVersion = Build.VERSION.SDK_INT;
        if (curVersion >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = eventList.size() - 1; i >= 0; i--){
                if (eventList.get(i).getPackageName().equals(pName)){
                    return eventList.get(i).getEventType();
                }
            }
        }
        return type;
    }

    /**
     * 申请权限
     *
     * @param requestCode 返回码
     */
    public void applyPermission(int requestCode){
        // Stored first so getRequestCode reports it even when the first launch succeeds and the
        // result code is never used.
        this.requestCode = requestCode;
        Intent intent;
        // Strictly greater than LOLLIPOP, so on API 21 and below nothing is launched.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            try{
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // The first attempt opens usage-access settings with this app's package URI,
                // started from the plain context.
                Uri uri = Uri.fromParts("package",appContext.getPackageName(),null);
                intent.setData(uri);
                appContext.startActivity(intent);
            }catch (Exception e){
                // The fallback drops the package URI and uses startActivityForResult; this needs
                // appContext to be an Activity.
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ((Activity) appContext).startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * 检查权限
     *
     * @return 权限状态
     */
    public boolean checkForPermission() {
        int mode;
        Context context = appContext;
        // A missing app-ops service is reported as no permission.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null){
            LogUtil.e(TAG, "checkForPermission appOpsManager null");
            return false;
        }
        int apiVersion = Build.VERSION.SDK_INT;
        boolean allow = true;
        if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (apiVersion >= Build.VERSION_CODES.Q) {
                    // API 29 and above use unsafeCheckOpNoThrow in place of the deprecated
                    // checkOpNoThrow; both report the mode instead of throwing on denial.
                    mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(), context.getPackageName());
                } else {
                    mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(), context.getPackageName());
                }
                if (apiVersion >= Build.VERSION_CODES.M) {
                    // MODE_DEFAULT defers the decision to the PACKAGE_USAGE_STATS manifest grant,
                    // so that grant decides. For example, MODE_DEFAULT with the grant gives true,
                    // while MODE_IGNORED gives false whatever the grant.
                    if (mode == AppOpsManager.MODE_DEFAULT) {
                        allow = (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                                == PackageManager.PERMISSION_GRANTED);
                    }else {
                        allow = (mode == AppOpsManager.MODE_ALLOWED);
                    }
                } else {
                    // Before API 23 only an explicit MODE_ALLOWED counts.
                    allow = (mode == AppOpsManager.MODE_ALLOWED);
                }
                LogUtil.e(TAG, "checkForPermission allow: " + allow + ", mode: " + mode);
            } catch (Exception e){
                LogUtil.e(TAG, "checkForPermission error: " + e);
                // Any failure while checking is treated as not granted.
                allow = false;
            }
        } else {
            allow = false;
            LogUtil.e(TAG, "checkForPermission below api 21");
        }
        return allow;
    }

    /**
     * 是否为通知
     *
     * @param list 监听数据
     * @param pName 包名
     * @param currentTime 当前时间
     * @return 是否为通知
     */
    public boolean checkIsNotification(ArrayList<UsageEvents.Event> list, String pName, long currentTime){
        // This app's own package and the "android" system package are always treated as
        // notification-driven, so callers skip them.
        if (appContext.getPackageName().equals(pName)) {
            return true;
        }
        if ("android".equals(pName)) {
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.i("Focus","list.size() " + list.size());
            // Keeps only pName's events, in the same order as the full list, so the reverse loop
            // below reads them newest first.
            final ArrayList<UsageEvents.Event> pkgEventList = new ArrayList<UsageEvents.Event>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPackageName().equals(pName)) {
                    pkgEventList.add(list.get(i));
                }
            }
            LogUtil.i("Focus","pkgEventList.size() " + pkgEventList.size());

            boolean sawNotificationEvent = false;
            boolean result = false;
            // Walks newest to oldest. If the oldest event is also a notification event (10 or 12),
            // the result is true. For example, [12, 10] reaches i = 0 on 12 and returns true. For
            // [PAUSED, 12, 10], the flag is set, PAUSED continues, the loop ends with false, and
            // NotificationMonitor decides.
            for (int i = pkgEventList.size() - 1; i >= 0; i--) {

                LogUtil.i("Focus", "list i : " + i);
                int type = pkgEventList.get(i).getEventType();
                LogUtil.i("Focus", "checkIsNotification eventType:" + type + ", className: "
                        + pkgEventList.get(i).getClassName());
                // 10: notification seen, 12: notification interruption
                if(type == 10 || type == 12){
                    LogUtil.i("Focus","10 or 12 event");
                    sawNotificationEvent = true;
                    if (i == 0){
                        result = true;
                        break;
                    }
                    continue;
                }

                // The newest event is not a notification event, so the app is not treated as
                // notification-driven here; the break still lets NotificationMonitor decide below.
                if (!sawNotificationEvent){
                    LogUtil.i("Focus","other event");
                    result = false;
                    break;
                }

                // After a notification event, a foreground, user-interaction or bucket-change
                // event means the user really used the app, so this returns false without
                // consulting NotificationMonitor.
                if (type == UsageEvents.Event.MOVE_TO_FOREGROUND
                    || type == UsageEvents.Event.USER_INTERACTION
                    || type == UsageEvents.Event.STANDBY_BUCKET_CHANGED){
                    LogUtil.i("Focus","fore app");
                    return false;
                }

                if ((type == UsageEvents.Event.ACTIVITY_STOPPED)
                        || (type == UsageEvents.Event.ACTIVITY_DESTROYED)) {

                    // Passes the full list; checkNeedHidePopupWindow filters by pName itself and
                    // checks every class of the package, not just this event.
                    boolean isHidePopupWindow = checkNeedHidePopupWindow(list, pName);
                    LogUtil.i("Focus", "back notify hide: " + isHidePopupWindow);
                    if (isHidePopupWindow) {
                        result = true;
                        break;
                    }
                    continue;
                }
                // A pause alone proves nothing, so the scan goes on to older events.
                if (type == UsageEvents.Event.ACTIVITY_PAUSED){
                    LogUtil.i("Focus","event 2 continue");
                    continue;
                }
                LogUtil.i("Focus", "not sure");

                // Any other event type stops the scan with result still false.
                break;
            }
            if (result == true){
                return true;
            }
        }

        // Reached below API 21, with no events for pName, or when the event scan gave false;
        // NotificationMonitor.checkContainNotification has the final say.
        if (NotificationMonitor.checkContainNotification(pName, currentTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drains the iterator into a list, which consumes it. A new Event is made on each pass because
     * getNextEvent fills the object it is given. Below API 21 the list stays empty.
     */
    public ArrayList<UsageEvents.Event> getAllEvents(UsageEvents events){
        ArrayList<UsageEvents.Event> result = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            while (events.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                events.getNextEvent(event);
                result.add(event);
            }
        }
        return result;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns false once a recently used package that survives the skips is missing from wList
     * while the whitelist is on; otherwise true. useWhitelist must be non-null, and only the exact
     * text "true" turns the check on.
     */
    public boolean handleLoginQueryUsageStats(long checkTime, String useWhitelist) {
         boolean isInWhitelist = true;
        int currApi = android.os.Build.VERSION.SDK_INT;

        LogUtil.i("Focus", "handleQueryPopupWindowTime checkTime = " + checkTime);

        if (wList == null) {
            LogUtil.e("Focus", "handleLoginQueryUsageStats Fail: whitePackageNames nullReference");
            return false;
        }
        boolean bUseWhitelist = useWhitelist.equals("true") ? true : false;

        if (currApi >= Build.VERSION_CODES.LOLLIPOP) {
            final long currentTime = System.currentTimeMillis();
            // The window is [now - checkTime, now]; for example, a checkTime of 60000 looks back
            // one minute.
            final long beginTime = currentTime - checkTime;
            UsageStatsManager usm = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);

            // Daily buckets can hold apps last used before beginTime, which is why the loop below
            // filters on getLastTimeUsed.
            final List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, currentTime);
            LogUtil.d(TAG, "stats = " + stats);
            if (stats == null) {
                // No stats, or no app used inside the window, counts as passing.
                return isInWhitelist;
            }

            // Sorted by last-use time, oldest first. Two packages with the same timestamp share a
            // key, and only the one put last is kept.
            final SortedMap<Long, UsageStats> recentUsage = new TreeMap<Long, UsageStats>();
            for (final UsageStats usageStats : stats) {
                if (usageStats.getLastTimeUsed() < beginTime) {
                    continue;
                }
                recentUsage.put(usageStats.getLastTimeUsed(), usageStats);
            }
            LogUtil.d(TAG, "recentUsage = " + recentUsage);
            if (recentUsage.isEmpty()) {
                return isInWhitelist;
            }

            for (final Map.Entry<Long, UsageStats> entry : recentUsage.entrySet()) {
                String pkgName = entry.getValue().getPackageName();
                LogUtil.i("Focus", "recent open pkgName: " + pkgName);
                if (phonePackageNames.contains(pkgName)) {
                    LogUtil.i("Focus", "phonePackageNames");
                    continue;
                }
                if (appContext.getPackageName().equals(pkgName)) {
                    continue;
                }
                // Only on API 29 and above are notification-driven appearances excluded before the
                // whitelist check.
                if (currApi >= Build.VERSION_CODES.Q) {
                    ArrayList<UsageEvents.Event> list = getAllEvents(usm.queryEvents(beginTime, currentTime));
                    boolean isNotify = checkIsNotification(list, pkgName, currentTime);
                    if (isNotify) {
                        LogUtil.i("Focus", "isNotify");
                        continue;
                    }
                }
                // A system app is skipped unless its package name contains one of the
                // Utils.systemBlackList entries as a substring.
                if (AppActivity.isSystemApp(pkgName)) {
                    LogUtil.i("Focus", "isSystemApp");
                    boolean notInBlackList = true;
                    for (String sysAppName : Utils.systemBlackList) {
                        if (pkgName.contains(sysAppName)) {
                            LogUtil.i("Focus","in systemBlackList");
                            notInBlackList = false;
                            break;
                        }
                    }
                    if (notInBlackList){
                        continue;
                    }
                }

                // The first surviving package missing from wList ends the scan with false.
                if (bUseWhitelist && !wList.contains(pkgName)) {
                    LogUtil.i("Focus","not whitePackageNames");
                    isInWhitelist = false;
                    break;
                }
            }

        }else{
            // Below API 21, up to two recent tasks, including excluded ones, stand in for usage
            // stats, and the same skip and whitelist rules apply to them.
            List<ActivityManager.RecentTaskInfo> recentTasks = ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
            for (ActivityManager.RecentTaskInfo recentTask : recentTasks) {
                String pkgName = recentTask.baseIntent.getComponent().getPackageName();
                LogUtil.i("Focus","recent open package name:" + pkgName);
                if (phonePackageNames.contains(pkgName)) {
                    continue;
                }
                if (appContext.getPackageName().equals(pkgName)) {
                    continue;
                }
                if (AppActivity.isSystemApp(pkgName)) {
                    boolean notInBlackList = true;
                    for (String sysAppName: Utils.systemBlackList){
                        if (pkgName.contains(sysAppName)){
                            notInBlackList = false;
                            LogUtil.i("Focus","in blackList");
                            break;
                        }
                    }
                    if (notInBlackList){
                        continue;
                    }
                }
                if (bUseWhitelist && !wList.contains(pkgName)) {
                    isInWhitelist = false;
                    break;
                }
            }
        }
        return isInWhitelist;
    }

    /**
     * Returns true when recent activity passes; otherwise false or, on API 29 and above, whether
     * the popup should be hidden. It may call AppActivity.myService.hidePopupWindow itself. The
     * whitelist flag comes from AppActivity.myService, so that service must exist when this is
     * called.
     */
    public boolean handleQueryUsageStats(long checkTime) {
        int currApi = android.os.Build.VERSION.SDK_INT;

        LogUtil.i("Focus","handleQueryUsageStats checkTime:" + checkTime);

        if (wList == null) {
            LogUtil.e("Focus", "handleQueryUsageStats Fail: whitePackageNames nullReference");
            return false;
        }
        boolean bUseWhitelist = AppActivity.myService.useWhitelist.equals("true") ? true : false;

        if (currApi >= Build.VERSION_CODES.LOLLIPOP) {

            final long currentTime = System.currentTimeMillis();
            final long beginTime = currentTime - checkTime;
            UsageStatsManager usm = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);

            final List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, currentTime);
            LogUtil.d(TAG, "stats size = " + stats.size());
            if (stats == null) {
                return true;
            }

            final SortedMap<Long, UsageStats> recentUsage = new TreeMap<Long, UsageStats>();
            for (final UsageStats usageStats : stats) {
                if (usageStats.getLastTimeUsed() < beginTime) {
                    continue;
                }
                recentUsage.put(usageStats.getLastTimeUsed(), usageStats);
            }
            LogUtil.d(TAG, "recentUsage = " + recentUsage);
            if (recentUsage.isEmpty()) {
                return true;
            }

            // API 29 and above judge only the newest non-notification package. API 21 to 28 scan
            // every recent package instead.
            if (currApi >= Build.VERSION_CODES.Q) {
                ArrayList<UsageEvents.Event> eventList = getAllEvents(usm.queryEvents(beginTime, currentTime));
                // Keys ascend, so every entry that passes checkIsNotification replaces the
                // previous one. For example, A at 100 (not notification-driven), B at 200, and C
                // at 300 (notification-driven) leave lastPkgName as B.
                long lastTime = 0L;
                String lastPkgName = "";

                boolean homeOrRecentForeApp = false;

                for (final Map.Entry<Long, UsageStats> entry : recentUsage.entrySet()) {
                    LogUtil.d(TAG, "info: " + entry.getValue().getPackageName());
                    if (lastTime < entry.getValue().getLastTimeUsed()){
                        String pkgName = entry.getValue().getPackageName();
                        if (checkIsNotification(eventList, pkgName, currentTime)) {
                            continue;
                        }
                        int lastEventType = getLastEventType(eventList, pkgName);
                        LogUtil.d(TAG, "lastEventType: " + lastEventType);
                        // Sticky: one home package whose newest event is ACTIVITY_RESUMED is
                        // enough to mark the home screen as having come forward in the window.
                        if (checkHomeAndRecentApp(lastEventType, pkgName)){
                            homeOrRecentForeApp = true;
                        }

                        lastTime = entry.getValue().getLastTimeUsed();
                        lastPkgName = entry.getValue().getPackageName();
                    }
                }

                LogUtil.d(TAG, "lastPkgName: " + lastPkgName);
                // Empty when every recent package was judged notification-driven; that counts as
                // passing.
                if (lastPkgName.isEmpty()) {
                    return true;
                }

                boolean finalHideWindow = false;
                // A home package as the newest app always means the popup should be hidden.
                if (Utils.isHome(lastPkgName)) {
                    finalHideWindow = true;
                }
                else {
                    boolean isHidePopupWindow = checkNeedHidePopupWindow(eventList, lastPkgName);
                    LogUtil.i("Focus", "checkNeedHidePopupWindow hideWindow: " + isHidePopupWindow
                            + ", homeInFore: " + homeOrRecentForeApp);
                    // Otherwise the popup is hidden when every class of the newest app is in the
                    // background or the home screen resumed, and only while myService exists.
                    if ((homeOrRecentForeApp || isHidePopupWindow) && (AppActivity.myService != null)) {
                        finalHideWindow = true;
                    }
                }

                // A dialer as the newest app may still hide the popup but always passes.
                if (phonePackageNames.contains(lastPkgName)) {
                    LogUtil.i("Focus", "phonePackageNames");
                    if (finalHideWindow && (AppActivity.myService != null)) {
                        LogUtil.d(TAG, "phonePackageNames hidePopupWindow");
                        AppActivity.myService.hidePopupWindow();
                    }
                    return true;
                }

                if (appContext.getPackageName().equals(lastPkgName)) {
                    return true;
                }

                LogUtil.i("Focus", "checkNeedHidePopupWindow finalHideWindow: " + finalHideWindow);
                // The hide happens before the system-app and whitelist checks, so it can occur
                // even when those checks later return true.
                if (finalHideWindow && (AppActivity.myService != null)) {
                    LogUtil.i("Focus", "checkNeedHidePopupWindow hidePopupWindow");
                    AppActivity.myService.hidePopupWindow();
                }

                if (AppActivity.isSystemApp(lastPkgName)) {
                    LogUtil.i("Focus", "isSystemApp");
                    boolean notInBlackList = true;
                    for (String sysAppName: Utils.systemBlackList){
                        if (lastPkgName.contains(sysAppName)){
                            notInBlackList = false;
                            LogUtil.i("Focus","in systemBlackList");
                            break;
                        }
                    }
                    if (notInBlackList){
                        return true;
                    }
                }

                // A non-exempt app that is off the whitelist, or any such app when the whitelist
                // is off, returns finalHideWindow: false while it still looks to be in front, true
                // once it has gone to the background.
                if (!bUseWhitelist || !wList.contains(lastPkgName)) {
                    LogUtil.i("Focus","not in whitePackageNames or not open whitelist");
                    return finalHideWindow;
                }
                LogUtil.i("Focus","in whitePackageNames");

            } else {
                // From API 21 to 28, the first recent package not skipped and not whitelisted
                // returns false; if none is found, the method falls through to true.
                for (final Map.Entry<Long, UsageStats> entry : recentUsage.entrySet()) {

                    String pkgName = entry.getValue().getPackageName();
                    LogUtil.i("Focus","recent open package name:" + pkgName);
                    if (phonePackageNames.contains(pkgName)) {
                        LogUtil.i("Focus","phonePackageNames");
                        continue;
                    }
                    if (appContext.getPackageName().equals(pkgName)) {
                        continue;
                    }
                    if (AppActivity.isSystemApp(pkgName)) {
                        LogUtil.i("Focus","isSystemApp");
                        boolean notInBlackList = true;
                        for (String sysAppName: Utils.systemBlackList){
                            if (pkgName.contains(sysAppName)){
                                notInBlackList = false;
                                LogUtil.i("Focus","in systemBlackList");
                                break;
                            }
                        }
                        if (notInBlackList){
                            continue;
                        }
                    }
                    if (bUseWhitelist && wList.contains(pkgName)) {
                        LogUtil.i("Focus","in whitePackageNames");
                        continue;
                    }
                    LogUtil.i("Focus","not in whitePackageNames or not open whitelist");
                    return false;
                }

            }

        }else{
            // Below API 21, the same rules run over at most two recent tasks.
            List<ActivityManager.RecentTaskInfo> recentTasks = ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);

            for (ActivityManager.RecentTaskInfo recentTask : recentTasks) {
                String pkgName = recentTask.baseIntent.getComponent().getPackageName();
                LogUtil.i("Focus","recent open package name:" + pkgName);
                if (phonePackageNames.contains(pkgName)) {
                    continue;
                }
                if (appContext.getPackageName().equals(pkgName)) {
                    continue;
                }
                if (AppActivity.isSystemApp(pkgName)) {
                    boolean notInBlackList = true;
                    for (String sysAppName: Utils.systemBlackList){
                        if (pkgName.contains(sysAppName)){
                            notInBlackList = false;
                            LogUtil.i("Focus","in blackList");
                            break;
                        }
                    }
                    if (notInBlackList){
                        continue;
                    }
                }
                if (bUseWhitelist && wList.contains(pkgName)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any recent package is in wList, whatever the whitelist flag; dialer,
     * own and system packages are not skipped. On API 29 and above, notification-driven packages
     * are ignored. Missing stats or no recent use give false.
     */
    public boolean handleQueryUseWhiteList(long checkTime) {
        int currApi = android.os.Build.VERSION.SDK_INT;

        LogUtil.i("Focus", "handleQueryUseWhiteList checkTime = " + checkTime);

        if (wList == null) {
            LogUtil.e("Focus", "applyQueryUsageStats Fail: whitePackageNames nullReference");
            return false;
        }

        if (currApi >= Build.VERSION_CODES.LOLLIPOP) {

            final long currentTime = System.currentTimeMillis();
            final long beginTime = currentTime - checkTime;
            UsageStatsManager usm = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);

            final List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, currentTime);
            LogUtil.d(TAG, "stats = " + stats);
            if (stats == null) {
                return false;
            }

            final SortedMap<Long, UsageStats> recentUsage = new TreeMap<Long, UsageStats>();
            for (final UsageStats usageStats : stats) {
                if (usageStats.getLastTimeUsed() < beginTime) {
                    continue;
                }
                recentUsage.put(usageStats.getLastTimeUsed(), usageStats);
            }
            LogUtil.d(TAG, "recentUsage = " + recentUsage);
            if (recentUsage.isEmpty()) {
                return false;
            }

            if (currApi >= Build.VERSION_CODES.Q) {
                ArrayList<UsageEvents.Event> list = getAllEvents(usm.queryEvents(beginTime, currentTime));
                for (final Map.Entry<Long, UsageStats> entry : recentUsage.entrySet()) {

                    String pkgName = entry.getValue().getPackageName();
                    LogUtil.i("Focus","recent open package name:" + pkgName);
                    boolean isNotify = checkIsNotification(list, pkgName, currentTime);
                    if (isNotify) {
                        continue;
                    }

                    if (wList.contains(pkgName)) {
                        LogUtil.i("Focus","in whitePackageNames");
                        return true;
                    }
                }
            } else {
                for (final Map.Entry<Long, UsageStats> entry : recentUsage.entrySet()) {

                    String pkgName = entry.getValue().getPackageName();
                    LogUtil.i("Focus","recent open package name:" + pkgName);

                    if (wList.contains(pkgName)) {
                        LogUtil.i("Focus","in whitePackageNames");
                        return true;
                    }
                }
            }

        }else{
            List<ActivityManager.RecentTaskInfo> recentTasks = ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
            for (ActivityManager.RecentTaskInfo recentTask : recentTasks) {

                String pkgName = recentTask.baseIntent.getComponent().getPackageName();
                LogUtil.i("Focus","recent open package name:" + pkgName);

                if (wList.contains(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
