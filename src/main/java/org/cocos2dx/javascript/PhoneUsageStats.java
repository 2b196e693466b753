/*
 * Decides, from Android usage statistics or recent tasks, whether the apps the user opened during
 * a recent time window are allowed. Each public check builds a window ending now and collects the
 * packages whose last-used time falls inside it, keyed in a TreeMap by that time. It then tests
 * them against the shared static whitelist wList, the dialer packages, this app's own package and
 * the system blacklist from Utils. On Android Q and later, handleQueryUsageStats also reads the
 * raw event stream to skip packages that only showed notifications, and it may ask
 * AppActivity.myService to hide its popup window. wList must be filled first, because each check
 * returns false while it is empty.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.service.NotificationMonitor;

public class PhoneUsageStats {
    private static final String TAG = "PhoneUsageStats";
    private Context appContext;
    /**
     * Defaults to 1000 until applyPermission stores the caller's code; getRequestCode hands it
     * back so the caller can match the settings result in onActivityResult.
     */
    private int requestCode = 1000;
    /**
     * Filled once in the constructor; packages in this list pass every check without a whitelist
     * lookup.
     */
    private List<String> phonePackageNames;
    /**
     * Static, so every instance shares one whitelist; each handle method returns false straight
     * away while it is empty.
     */
    public static List<String> wList = new ArrayList<>();

    public PhoneUsageStats(Context context) {
        appContext = context;
        this.phonePackageNames = Utils.getPackagesOfDialerApps(appContext);
    }

    /**
     * Reads the usage-stats app-op for this app's uid and package and reports true only for
     * MODE_ALLOWED. Below Lollipop, granted stays false, and any exception also gives false.
     */
    public boolean checkForPermission()
    {
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int mode = 1;
            try {
                // The op is read with checkOpNoThrow before Q and with unsafeCheckOpNoThrow from Q
                // on; both return the same mode constants.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            android.os.Process.myUid(), appContext.getPackageName());
                } else
                    mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            android.os.Process.myUid(), appContext.getPackageName());
                granted = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e(TAG, "checkForPermission error: " + e);
                return false;
            }
        }
        return granted;
    }

    /**
     * Runs only when the SDK level is strictly above Lollipop, so API 21 itself opens nothing. The
     * stored requestCode is updated either way.
     */
    public void applyPermission(int requestCode) {
        this.requestCode = requestCode;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // First attempt opens the settings screen pointed at this package through a
                // package: data URI.
                intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                appContext.startActivity(intent);
            } catch (Exception e) {
                // If the first start throws, it retries without the data URI and with new-task,
                // no-history and exclude-from-recents flags. It goes through
                // startActivityForResult, which needs appContext to be an Activity for the cast to
                // succeed.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ((Activity) appContext).startActivityForResult(intent, requestCode);
            }
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns true when pkgName's recent activity looks like a notification rather than the user
     * opening the app. This app's own package also counts as true, so callers skip it. Events are
     * walked from newest to oldest and filtered to pkgName. If no return happens inside the loop,
     * NotificationMonitor has the final say.
     */
    private boolean checkIsNotification(ArrayList<UsageEvents.Event> arrayList, String pkgName, long timeInterval) {
        boolean isNotification = false;
        String selfPkgName = appContext.getPackageName();
        if (selfPkgName.equals(pkgName)) return true;

        boolean appResume = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = arrayList.size() - 1; i >= 0; --i) {
                int eventType = arrayList.get(i).getEventType();
                if (!arrayList.get(i).getPackageName().equals(pkgName)) continue;

                Log.i("Focus", "checkIsNotification eventType:" + eventType + ", className: " + arrayList.get(i).getClassName());

                // 10 / 12: notification seen / notification interruption
                if (eventType == 10 || eventType == 12) {
                    // i is the index in the unfiltered list, so this only fires when the
                    // notification event is the oldest event of the whole window.
                    if (i == 0) {
                        return true;
                    }
                    appResume = true;
                    continue;
                }

                // Until a notification event has been seen, the first other event for the package
                // ends the scan, leaving the answer to NotificationMonitor.
                if (!appResume) break;

                // Once a notification was seen, an older foreground, interaction or standby-bucket
                // event means the app was really opened. For example, with package events
                // [MOVE_TO_FOREGROUND, 12] oldest first, 12 sets appResume, and then
                // MOVE_TO_FOREGROUND returns false.
                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND || eventType == UsageEvents.Event.USER_INTERACTION || eventType == UsageEvents.Event.STANDBY_BUCKET_CHANGED) {
                    Log.i("Focus", "fore notify");
                    return false;
                }

                // A stop or destroy after a notification returns true only when every activity
                // class of the package ended inactive; otherwise the scan goes on to older events.
                if (eventType == UsageEvents.Event.ACTIVITY_STOPPED || eventType == UsageEvents.Event.ACTIVITY_DESTROYED) {
                    boolean handleNeedHidePopupWindow = checkNeedHidePopupWindow(arrayList, pkgName);
                    Log.i("Focus", "back notify hide: " + handleNeedHidePopupWindow);
                    if (handleNeedHidePopupWindow) {
                        return true;
                    }
                    continue;
                }
                if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) continue;
                Log.i("Focus", "not sure");
                break;
            }
        }

        // The third argument is forwarded unchanged to NotificationMonitor.
        boolean hasNotification = NotificationMonitor.checkContainNotification(pkgName, timeInterval);
        if (hasNotification)isNotification = true;

        return isNotification;
    }

    /**
     * Drains the UsageEvents cursor into a list in the order it delivers events, so index 0 is the
     * oldest event and the last index the newest. Below Lollipop the list stays empty.
     */
    private ArrayList<UsageEvents.Event> getAllEvents(UsageEvents usageEvents) {
        ArrayList<UsageEvents.Event> arrayList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            while (usageEvents.hasNextEvent()) {
                // A fresh Event is needed for each step because getNextEvent fills the object it
                // is given; reusing one object would leave every list entry pointing at the same
                // event.
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                arrayList.add(event);
            }
        }
        return arrayList;
    }

    /**
     * Records the newest event type for each activity class of pkgName, then returns true only if
     * every class's last event is in the inactive set. For example, {A: ACTIVITY_STOPPED, B:
     * ACTIVITY_RESUMED} gives matchNum 1 against size 2, so the result is false. A package with no
     * events gives an empty map, where 0 == 0 yields true.
     */
    private boolean checkNeedHidePopupWindow(ArrayList<UsageEvents.Event> arrayList, String pkgName) {
        SortedMap<String, Integer> lastEventTypeMap = new TreeMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = arrayList.size() - 1; i >= 0; --i) {
                if (!arrayList.get(i).getPackageName().equals(pkgName)) continue;
                // 没有 className 的事件统一归到 "null" 下
                String className = arrayList.get(i).getClassName() == null ? "null" : arrayList.get(i).getClassName();
                // The walk goes backwards, so the first type stored for a class is its newest, and
                // older events never overwrite it.
                if (!lastEventTypeMap.containsKey(className)) {
                    lastEventTypeMap.put(className, arrayList.get(i).getEventType());
                }
            }
        }
        Log.d(TAG, "lastEventTypeMap: " + lastEventTypeMap);

        int matchNum = 0;
        for (Map.Entry<String, Integer> entry : lastEventTypeMap.entrySet()) {
            if (entry.getValue() == UsageEvents.Event.ACTIVITY_STOPPED ||
                    entry.getValue() == UsageEvents.Event.ACTIVITY_DESTROYED ||
                    entry.getValue() == UsageEvents.Event.ACTIVITY_PAUSED ||
                    entry.getValue() == 10 ||
                    entry.getValue() == UsageEvents.Event.STANDBY_BUCKET_CHANGED ||
                    entry.getValue() == 12 ||
                    entry.getValue() == UsageEvents.Event.FOREGROUND_SERVICE_START ||
                    entry.getValue() == UsageEvents.Event.FOREGROUND_SERVICE_STOP) {
                matchNum++;
            }
        }
        return matchNum == lastEventTypeMap.size();
    }

    /**
     * True only on Q and later, when pkgName is the launcher according to Utils.isHome and its
     * event type is MOVE_TO_FOREGROUND.
     */
    private boolean checkHomeAndRecentApp(int eventType, String pkgName) {
        boolean checkHomeAndRecent = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Utils.isHome(pkgName) && eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                checkHomeAndRecent = true;
            }
        }
        return checkHomeAndRecent;
    }

    /**
     * Returns the type of the newest event belonging to pkgName. It returns 0 when the list is
     * empty or holds no event for that package.
     */
    private int getLastEventType(ArrayList<UsageEvents.Event> arrayList, String pkgName) {
        int resultEventType = 0;
        if (arrayList.size() == 0) return resultEventType;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = arrayList.size() - 1; i >= 0; --i) {
                if (!arrayList.get(i).getPackageName().equals(pkgName)) continue;
                resultEventType = arrayList.get(i).getEventType();
                break;
            }
        }
        return resultEventType;
    }

    /**
     * Returns whether recent usage is acceptable. On Q and later it may also hide the service's
     * popup as a side effect. It returns false at once when wList is empty and true when nothing
     * was used in the window.
     */
    public boolean handleQueryUsageStats(long timeInterval) {
        Log.i("Focus", "handleQueryUsageStats checkTime:" + timeInterval);
        if (wList.size() <= 0) {
            Log.e("Focus", "applyQueryUsageStats Fail: whitePackageNames nullReference");
            return false;
        }

        boolean state = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long time = System.currentTimeMillis();
            // The window is [now - timeInterval, now]; for example, timeInterval 60000 checks the
            // last minute.
            long start = time - timeInterval;

            UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
            // Daily buckets can hold packages last used before start, which is why the loop below
            // filters them out.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, time);
            Log.d(TAG, "stats size = " + stats.size());

            if (stats != null) {
                SortedMap<Long, UsageStats> recentUsage = new TreeMap<>();

                for (UsageStats usageStats : stats) {
                    //只拿查询时间段内的使用情况
                    if (usageStats.getLastTimeUsed() < start) {
                        continue;
                    }
                    // Keying by last-used time makes iteration run oldest to newest. Two packages
                    // with the same timestamp collide, and the later one in stats replaces the
                    // earlier.
                    recentUsage.put(usageStats.getLastTimeUsed(), usageStats);
                }
                Log.d(TAG, "recentUsage = " + recentUsage);

                if (recentUsage.isEmpty()) return true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    long lastTimeUsed = 0;
                    String lastPkgName = "";

                    boolean homeAppInForeground = false;
                    ArrayList<UsageEvents.Event> allEvents = getAllEvents(usageStatsManager.queryEvents(start, time));
                    // Visits packages oldest to newest and skips notification-only ones.
                    // Afterwards lastPkgName holds the newest package that was really used, and
                    // lastTimeUsed holds its time.
                    for (Map.Entry<Long, UsageStats> entry : recentUsage.entrySet()) {
                        Log.d(TAG, "info: " + entry.getValue().getPackageName());
                        if (lastTimeUsed < entry.getValue().getLastTimeUsed()) {
                            String pkg = entry.getValue().getPackageName();
                            if (checkIsNotification(allEvents, pkg, time)) continue;

                            int lastEventType = getLastEventType(allEvents, pkg);
                            Log.d(TAG, "lastEventType: " + lastEventType);
                            // homeAppInForeground stays true once any kept package is the launcher
                            // with MOVE_TO_FOREGROUND as its newest event.
                            if (checkHomeAndRecentApp(lastEventType, pkg)) homeAppInForeground = true;

                            lastTimeUsed = entry.getValue().getLastTimeUsed();
                            lastPkgName = entry.getValue().getPackageName();
                        }
                    }
                    Log.d(TAG, "lastPkgName: " + lastPkgName);
                    // 如果第三方应用发送通知，无前台activity，则lastPkgName为空
                    if (lastPkgName.isEmpty()) return true;

                    boolean hidePopupWindow = false;
                    // When the last app is not the launcher, the popup is hidden only if the
                    // launcher came to the foreground and every class of the last app ended
                    // inactive. A launcher as the last app always hides it.
                    if (!Utils.isHome(lastPkgName)) {
                        boolean handleNeedHidePopupWindow = checkNeedHidePopupWindow(allEvents, lastPkgName);
                        Log.i("Focus", "checkNeedHidePopupWindow hideWindow: " + handleNeedHidePopupWindow + ", homeInFore: " + homeAppInForeground);
                        if (homeAppInForeground && handleNeedHidePopupWindow) {
                            if (AppActivity.myService != null) hidePopupWindow = true;
                        }
                    } else hidePopupWindow = true;

                    // Dialer packages return true, but the popup is still hidden first if that was
                    // decided above.
                    if(phonePackageNames.contains(lastPkgName)) {//拨号包名，点白直接放行
                        Log.i("Focus", "phonePackageNames");
                        if (hidePopupWindow && AppActivity.myService != null) {
                            Log.d(TAG, "phonePackageNames hidePopupWindow");
                            AppActivity.myService.hidePopupWindow();
                        }
                        return true;
                    }

                    // This app's own package returns true without hiding the popup.
                    if (appContext.getPackageName().equals(lastPkgName)) return true;
                    Log.i("Focus", "checkNeedHidePopupWindow finalHideWindow: " + hidePopupWindow);
                    if (hidePopupWindow && AppActivity.myService != null) {
                        Log.i("Focus", "checkNeedHidePopupWindow hidePopupWindow");
                        AppActivity.myService.hidePopupWindow();
                    }

                    // A system app fails only if its name contains a blacklist entry, which is a
                    // substring match. Even then the result equals hidePopupWindow, so a
                    // blacklisted system app that was left for the launcher still passes.
                    if (AppActivity.isSystemApp(lastPkgName)) {
                        Log.i("Focus", "isSystemApp");
                        boolean inSystemBlackList = false;
                        String[] blackLists = Utils.systemBlackList;
                        for (String blackPkg : blackLists) {
                            if (lastPkgName.contains(blackPkg)) {
                                inSystemBlackList = true;
                                break;
                            }
                        }
                        if (inSystemBlackList) {
                            Log.i("Focus", "in systemBlackList");
                            state = hidePopupWindow;
                        }
                    } else {
                        // A non-system app outside wList gets the same treatment. For example,
                        // with hidePopupWindow false, the method returns false.
                        if (!wList.contains(lastPkgName)) {
                            Log.i("Focus", "not whitePackageNames");
                            state = hidePopupWindow;
                        }
                        else Log.i("Focus", "in whitePackageNames");
                    }
                }
                else {
                    // Before Q, every package in the window is checked, not just the newest.
                    // Dialer packages, this app and system apps not on the blacklist are skipped,
                    // and the first package that fails sets state to false and stops the loop.
                    for (Map.Entry<Long, UsageStats> e : recentUsage.entrySet()) {
                        String pkgName = e.getValue().getPackageName();
                        Log.i("Focus", "recent open package name:" + pkgName);
                        if(phonePackageNames.contains(pkgName)) {
                            Log.i("Focus", "phonePackageNames");
                            continue;
                        }
                        if (appContext.getPackageName().equals(pkgName)) continue;
                        if (AppActivity.isSystemApp(pkgName)) {
                            Log.i("Focus", "isSystemApp");
                            boolean inSystemBlackList = false;
                            String[] blackLists = Utils.systemBlackList;
                            for (String blackPkg : blackLists) {
                                if (pkgName.contains(blackPkg)) {
                                    inSystemBlackList = true;
                                    break;
                                }
                            }
                            if (inSystemBlackList) {
                                Log.i("Focus", "in systemBlackList");
                                state = false;
                                break;
                            }
                        } else {
                            if (!wList.contains(pkgName)) {
                                Log.i("Focus", "not whitePackageNames");
                                state = false;
                                break;
                            }
                            else Log.i("Focus", "in whitePackageNames");
                        }
                    }
                }
            }
        }
        else {
            // Below Lollipop, only the two most recent tasks are examined, with the same rules as
            // the branch above.
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> taskInfos = activityManager.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
            for (ActivityManager.RecentTaskInfo ti : taskInfos) {
                String pkgName = ti.baseIntent.getComponent().getPackageName();
                Log.i("Focus", "recent open package name:" + pkgName);
                if(phonePackageNames.contains(pkgName)) continue;//拨号包名，点白直接放行
                if (appContext.getPackageName().equals(pkgName)) continue;
                if (AppActivity.isSystemApp(pkgName)) {
                    boolean inSystemBlackList = false;
                    String[] blackLists = Utils.systemBlackList;
                    for (String blackPkg : blackLists) {
                        if (pkgName.contains(blackPkg)) {
                            inSystemBlackList = true;
                            break;
                        }
                    }
                    if (inSystemBlackList) {
                        Log.i("Focus", "in blackList");
                        state = false;
                        break;
                    }
                } else {
                    if (!wList.contains(pkgName)) {
                        state = false;
                        break;
                    }
                }
            }
        }

        return state;
    }

    /**
     * Returns true as soon as any package used within checkTime is in wList. Otherwise it returns
     * false, including when nothing was used, which is the opposite of handleQueryUsageStats on an
     * empty window.
     */
    public boolean handleQueryUseWhiteList(long checkTime)
    {
        Log.i("Focus", "handleQueryUseWhiteList checkTime = " + checkTime);
        if(wList.size() <= 0)
        {
            Log.e("Focus", "applyQueryUsageStats Fail: whitePackageNames nullReference");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long time = System.currentTimeMillis();
            long start = time - checkTime;

            UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, time);
            Log.d(TAG, "stats = " + stats);
            if (stats != null) {
                SortedMap<Long, UsageStats> recentUsage = new TreeMap<>();

                for (UsageStats usageStats : stats) {
                    if(usageStats.getLastTimeUsed() < start)
                    {
                        continue;
                    }
                    recentUsage.put(usageStats.getLastTimeUsed(), usageStats);
                }
                Log.d(TAG, "recentUsage = " + recentUsage);
                if (recentUsage.isEmpty()) {
                    return false;
                }

                for (Map.Entry<Long, UsageStats> e : recentUsage.entrySet()) {
                    String pkgName = e.getValue().getPackageName();
                    Log.i("Focus", "recent open package name:" + pkgName);
                    if (wList.contains(pkgName)) {
                        Log.i("Focus", "in whitePackageNames");
                        return true;
                    }
                }
            }
        }
        else {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Below Lollipop, the two most recent tasks stand in for usage stats.
            List<ActivityManager.RecentTaskInfo> usageStatsList = activityManager.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);

            for (ActivityManager.RecentTaskInfo usageStats : usageStatsList) {
                String pkgName = usageStats.baseIntent.getComponent().getPackageName();
                Log.i("Focus", "recent open package name:" + pkgName);
                if (wList.contains(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same per-package rules as the pre-Q branch of handleQueryUsageStats but returns
     * false at the first offending package. There is no event analysis and no popup hiding, and an
     * empty window returns true.
     */
    public boolean handleLoginQueryUsageStats(long checkTime) {
        Log.i("Focus", "handleQueryPopupWindowTime checkTime = " + checkTime);
        if (wList.size() <= 0) {
            Log.e("Focus", "handleLoginQueryUsageStats Fail: whitePackageNames nullReference");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long time = System.currentTimeMillis();
            long start = time - checkTime;

            UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, time);
            Log.d(TAG, "stats = " + stats);
            if (stats != null) {
                SortedMap<Long, UsageStats> recentUsage = new TreeMap<>();

                for (UsageStats usageStats : stats) {
                    if(usageStats.getLastTimeUsed() < start)
                    {
                        continue;
                    }
                    recentUsage.put(usageStats.getLastTimeUsed(), usageStats);
                }
                Log.d(TAG, "recentUsage = " + recentUsage);
                if (recentUsage.isEmpty()) {
                    return true;
                }

                for (Map.Entry<Long, UsageStats> e : recentUsage.entrySet()) {
                    String pkgName = e.getValue().getPackageName();
                    Log.i("Focus", "recent open pkgName: " + pkgName);
                    if (phonePackageNames.contains(pkgName)) {
                        Log.i("Focus", "phonePackageNames");
                        continue;
                    }
                    if (appContext.getPackageName().equals(pkgName)) {
                        continue;
                    }
                    if (AppActivity.isSystemApp(pkgName)) {
                        Log.i("Focus", "isSystemApp");
                        boolean inSystemBlackList = false;
                        String[] blackLists = Utils.systemBlackList;
                        for (String blackPkg : blackLists) {
                            if (pkgName.contains(blackPkg)) {
                                inSystemBlackList = true;
                                break;
                            }
                        }
                        if (inSystemBlackList) {
                            Log.i("Focus", "in systemBlackList");
                            return false;
                        }
                    } else {
                        if (!wList.contains(pkgName)) {
                            Log.i("Focus", "not whitePackageNames");
                            return false;
                        }
                    }
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> taskInfos = activityManager.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
            for (ActivityManager.RecentTaskInfo ti : taskInfos) {
                String pkgName = ti.baseIntent.getComponent().getPackageName();
                Log.i("Focus", "recent open package name:" + pkgName);
                if (phonePackageNames.contains(pkgName)) continue;//拨号包名，点白直接放行
                if (appContext.getPackageName().equals(pkgName)) continue;
                if (AppActivity.isSystemApp(pkgName)) {
                    boolean inSystemBlackList = false;
                    String[] blackLists = Utils.systemBlackList;
                    for (String blackPkg : blackLists) {
                        if (pkgName.contains(blackPkg)) {
                            inSystemBlackList = true;
                            break;
                        }
                    }
                    if (inSystemBlackList) {
                        Log.i("Focus", "in blackList");
                        return false;
                    }
                } else {
                    if (!wList.contains(pkgName)) {
                        return false;
                    }
                }
            }
        }
        // Reached when no package failed, which includes the case where there are no recent tasks
        // below Lollipop.
        return true;
    }
}
