/*
 * Keeps an in-memory registry of block rules keyed by id and persists each rule's per-day counters
 * (open count, use seconds, shield limits, pause deadline, schedule-reminder date) in one private
 * SharedPreferences file. Each key is a fixed prefix followed by the block id. Rules arrive as
 * JSON through androidStartBlockService, where fastjson2 parses them and parseBlockModel
 * normalizes them; the rule is then registered and BlockService is started. Display texts arrive
 * as semicolon-separated strings whose {…} placeholders become %s, and the text getters index into
 * the resulting arrays with fallbacks. Most methods return early or return a zero default until
 * init supplies a context.
 */
package com.cocos.game.block;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.Utils;
import com.cocos.game.service.notification.NotificationUtil;
import com.cocos.game.service.notification.NotifyObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so the rule registry, the text arrays and the context are shared by every
 * caller in the process.
 */
public class BlockUtils {

    private static final String TAG = "BlockUtils";

    /**
     * Set by init. getPrefs may also fill it from Utils.getSafeActivity. Most accessors check it
     * first and return 0, false or nothing while it is null.
     */
    public static Context appContext = null;

    /**
     * Key prefixes for the block_stats preferences. Each is concatenated directly with a block id,
     * e.g. "focus_blockTodayTimesLimit_" + "b1".
     */
    public static final String blockTodayUseDurationCheckDate = "focus_blockTodayUseDurationCheckDate_";
    public static final String blockTodayUseDuration = "focus_blockTodayUseDuration_";
    public static final String blockTodayTimesLimit = "focus_blockTodayTimesLimit_";
    public static final String blockShieldTimesLimit = "focus_blockShieldTimesLimit_";

    /**
     * get/setTodayShieldTimesLimitLastDate use this prefix alone as the key, so that date is one
     * value shared by all blocks.
     */
    public static final String blockTodayShieldTimesLimitLastDate = "focus_blockTodayShieldTimesLimitLastDate_";
    public static final String blockTodayShieldTimesLimit = "focus_blockTodayShieldTimesLimit_";
    public static final String blockPauseTill = "focus_blockPauseTill_";
    /**
     * Used with blockId, scheduleId and slotId joined by "_" to record the day a schedule reminder
     * was shown.
     */
    private static final String blockScheduleShown = "focus_blockScheduleShown_";

    /**
     * Null until the matching setter runs. Each getter checks the array length before indexing,
     * because the arrays can be shorter than expected.
     */
    private static String[] blockTextStrs;
    private static String[] blockForegroundServiceStrs;
    private static String[] blockScheduleRemindPopupStrs;

    /**
     * Concurrent map, so readers such as the service can look up rules while other callers add or
     * remove them. Keyed by BlockModel.id.
     */
    private static final Map<String, BlockModel> blockModelMap = new ConcurrentHashMap<>();

    // SharedPreferences for block stats
    public static final String blockStats = "block_stats";

    /**
     * Rules with no id are ignored. A second rule with the same id replaces the first.
     */
    public static void addBlock(BlockModel blockModel) {
        if (blockModel == null || TextUtils.isEmpty(blockModel.id)) {
            return;
        }
        blockModelMap.put(blockModel.id, blockModel);
    }

    /**
     * Reads the stored count and writes back count + 1. apply() writes to disk later, but the
     * in-memory preference value changes at once, so the next getOpenTimes sees it.
     */
    public static void addOpenTimes(String blockId) {
        if(appContext == null){
            return;
        }
        int openTimes = getOpenTimes(blockId);
        getPrefs().edit().putInt(blockTodayTimesLimit + blockId, openTimes + 1).apply();
    }

    /**
     * Adds addTime to the stored total as given, with no range check, so a negative delta lowers
     * the total.
     */
    public static void addUseDurationSec(String blockId, int addTime) {
        if(appContext == null){
            return;
        }
        int curUseDurationSec = getTotalUseDurationSec(blockId);
        getPrefs().edit().putInt(blockTodayUseDuration + blockId, curUseDurationSec + addTime).apply();
        LogUtil.d(TAG, "addUseDurationSec blockId:" + blockId + ", old:" + curUseDurationSec + ", deltaSec:" + addTime);
    }

    /**
     * Validation, parsing and registration happen before the service starts, so the rule is
     * already in the map when BlockService reads it. Any failure is logged and the service is not
     * started.
     */
    public static void androidStartBlockService(String blockId, String blockModelStr) {
        LogUtil.d(TAG, "androidStartBlockService blockId:" + blockId + ", blockModelJson:" + blockModelStr);
        if (appContext == null) {
            LogUtil.e(TAG, "appContext is null, cannot start service");
            return;
        }

        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(blockModelStr)) {
            LogUtil.e(TAG, "blockId or blockModelJson is empty, cannot start service");
            return;
        }

        // 解析blockModelJson为BlockModel对象
        BlockModel blockModel = parseJsonToBlockModel(blockId, blockModelStr);
        if (blockModel == null) {
            LogUtil.e(TAG, "Failed to parse block model, cannot start service");
            return;
        }

        addBlock(blockModel);
        Intent serviceIntent = new Intent(appContext, BlockService.class);
        appContext.startService(serviceIntent);
    }

    /**
     * Delegates to AppActivity.phoneState, which must be initialized before this is called.
     */
    public static boolean checkIsNotification(ArrayList<UsageEvents.Event> events, String pkgName, long startTime) {
        return AppActivity.phoneState.checkIsNotification(events, pkgName, startTime);
    }

    /**
     * Removes the rule from memory even when the context is null, then clears every persisted key
     * for this id.
     */
    public static void deleteBlock(String blockId) {
        blockModelMap.remove(blockId);
        if(appContext == null){
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(blockTodayTimesLimit + blockId);

        editor.remove(blockTodayUseDuration + blockId);

        editor.remove(blockTodayShieldTimesLimit + blockId);

        editor.remove(blockTodayShieldTimesLimitLastDate + blockId);
        editor.remove(blockShieldTimesLimit + blockId);

        editor.remove(blockPauseTill + blockId);
        editor.apply();
    }

    /**
     * Returns a copy of the values, so callers can iterate while rules are added or removed. The
     * BlockModel objects themselves are shared, not copied.
     */
    public static List<BlockModel> getAllBlocks() {
        return new ArrayList<>(blockModelMap.values());
    }

    public static ArrayList<UsageEvents.Event> getAllEvents(UsageEvents usageEvents) {
        return AppActivity.phoneState.getAllEvents(usageEvents);
    }

    /**
     * Returns an empty string when the package is not installed.
     */
    public static String getAppNameByPackageName(String packageName) {
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getAppNameByPackageName err:" + e);
            return "";
        }
    }

    public static BlockModel getBlock(String blockId) {
        return blockModelMap.get(blockId);
    }

    public static String getBlockAppOpenTimes(String blockId) {
        return String.valueOf(getOpenTimes(blockId));
    }

    public static String getBlockAppOpenTimesPauseTill(String blockId) {
        return String.valueOf(getPauseTill(blockId));
    }

    /**
     * blockForegroundServiceStrs layout: 0 notification title format, 1 subtitle, 2 description, 3
     * service title, 4 service description, 5 channel name. For example, an array of length 4
     * falls back to the default text here.
     */
    public static String getBlockForegroundServiceDesc() {
        if (blockForegroundServiceStrs == null || blockForegroundServiceStrs.length < 5) {
            return "Monitoring app usage";
        }
        String desc = blockForegroundServiceStrs[4];
        if (TextUtils.isEmpty(desc)) {
            return "Monitoring app usage";
        }
        return desc;
    }

    public static String getBlockForegroundServiceTitle() {
        if (blockForegroundServiceStrs == null || blockForegroundServiceStrs.length < 4) {
            return "Block Service";
        }
        String serviceTitle = blockForegroundServiceStrs[3];
        if (TextUtils.isEmpty(serviceTitle)) {
            return "Block Service";
        }
        return serviceTitle;
    }

    /**
     * Unlike the service title and description, an empty channel name is returned as is, with no
     * default.
     */
    public static String getBlockNotificationChannelName() {
        if (blockForegroundServiceStrs == null || blockForegroundServiceStrs.length < 6) {
            return "Block";
        }
        return blockForegroundServiceStrs[5];
    }

    public static String getBlockNotificationDesc() {
        if (blockForegroundServiceStrs == null || blockForegroundServiceStrs.length < 3) {
            return "";
        }
        return blockForegroundServiceStrs[2];
    }

    public static String getBlockNotificationSubTitle() {
        if (blockForegroundServiceStrs == null || blockForegroundServiceStrs.length < 2) {
            return "";
        }
        return blockForegroundServiceStrs[1];
    }

    /**
     * Index 0 holds a format string built by setBlockNotificationText. "{app} is blocked" becomes
     * "%s is blocked", and with name "Foo" this returns "Foo is blocked".
     */
    public static String getBlockNotificationTitle(String name) {
        if (blockForegroundServiceStrs == null || blockForegroundServiceStrs.length < 1) {
            return "";
        }
        return String.format(blockForegroundServiceStrs[0], name);
    }

    /**
     * blockScheduleRemindPopupStrs layout: 0 description, 1 cancel button, 2 enter button.
     */
    public static String getBlockScheduleRemindPopupCancelBtnDesc() {
        if (blockScheduleRemindPopupStrs == null || blockScheduleRemindPopupStrs.length < 2) {
            return "";
        }
        return blockScheduleRemindPopupStrs[1];
    }

    public static String getBlockScheduleRemindPopupDesc() {
        if (blockScheduleRemindPopupStrs == null || blockScheduleRemindPopupStrs.length < 1) {
            return "";
        }
        return blockScheduleRemindPopupStrs[0];
    }

    public static String getBlockScheduleRemindPopupEnterBtnDesc() {
        if (blockScheduleRemindPopupStrs == null || blockScheduleRemindPopupStrs.length < 3) {
            return "";
        }
        return blockScheduleRemindPopupStrs[2];
    }

    /**
     * blockTextStrs layout: 0 shield title, 1 shield description, 2 back button, 3 visit button, 4
     * service notification title. Only this last one has a non-empty default.
     */
    public static String getBlockServiceNotificationTitle() {
        if (blockTextStrs == null || blockTextStrs.length < 5) {
            return "Block Service";
        }
        String title = blockTextStrs[4];
        if (TextUtils.isEmpty(title)) {
            return "Block Service";
        }
        return title;
    }

    public static String getBlockShieldBackBtnDesc() {
        if (blockTextStrs == null || blockTextStrs.length < 3) {
            return "";
        }
        return blockTextStrs[2];
    }

    public static String getBlockShieldDesc() {
        if (blockTextStrs == null || blockTextStrs.length < 2) {
            return "";
        }
        return blockTextStrs[1];
    }

    /**
     * Reads the persisted limit for the block. It is 0 if it was never set or was cleared by
     * deleteBlock.
     */
    public static int getBlockShieldTimesLimit(String blockId) {
        if(appContext == null){
            return 0;
        }
        return getPrefs().getInt(blockShieldTimesLimit + blockId, 0);
    }

    public static String getBlockShieldTitle() {
        if (blockTextStrs == null || blockTextStrs.length < 1) {
            return "";
        }
        return blockTextStrs[0];
    }

    public static String getBlockShieldVisitBtn() {
        if (blockTextStrs == null || blockTextStrs.length < 4) {
            return "";
        }
        return blockTextStrs[3];
    }

    public static int getBlockTodayShieldTimesLimit(String blockId) {
        if(appContext == null){
            return 0;
        }
        return getPrefs().getInt(blockTodayShieldTimesLimit + blockId, 0);
    }

    /**
     * Today's open count. It is incremented by addOpenTimes and cleared by resetBlockToday,
     * stopBlock and deleteBlock.
     */
    public static int getOpenTimes(String blockId) {
        if(appContext == null){
            return 0;
        }
        int times = getPrefs().getInt(blockTodayTimesLimit + blockId, 0);
        LogUtil.d(TAG, "getOpenTimes blockId:" + blockId + ", openTimes:" + times);
        return times;
    }

    /**
     * Reads the persisted string written by setPauseTill and parses it. getPauseTill, by contrast,
     * reads the in-memory model.
     */
    public static long getOpenTimesPauseTill(String blockId) {
        if(appContext == null){
            return 0;
        }
        return Long.parseLong(getPrefs().getString(blockPauseTill + blockId, "0"));
    }

    /**
     * Returns 0 for ids that are not registered, so an unknown block counts as not paused when
     * compared with the current time.
     */
    public static long getPauseTill(String blockId) {
        BlockModel blockModel = getBlock(blockId);
        if (blockModel == null) {
            return 0L;
        }
        return blockModel.pauseTillMillis;
    }

    /**
     * Lazily takes a context from Utils.getSafeActivity when init has not run. It returns null
     * when no context is found, so callers guard with the appContext check first.
     */
    private static SharedPreferences getPrefs() {
        if (appContext == null) {
            appContext = Utils.getSafeActivity();
        }
        if (appContext == null) {
            return null;
        }
        return appContext.getSharedPreferences(blockStats, Context.MODE_PRIVATE);
    }


    /**
     * Integer division truncates. For example, 119 stored seconds gives 1 minute.
     */
    public static int getTodayBlockUseDuration(String blockId) {
        int mins = getTotalUseDurationSec(blockId) / 60;
        LogUtil.d(TAG, "getTodayBlockUseDuration blockId:" + blockId + ", useDuration:" + mins);
        return mins;
    }

    public static long getTodayShieldTimesLimitLastDate() {
        if(appContext == null){
            return 0;
        }
        return getPrefs().getLong(blockTodayShieldTimesLimitLastDate, 0);
    }

    /**
     * Per-block timestamp written by setTodayUseDurationCheckDate. It is 0 when it was never set.
     */
    public static long getTodayUseDurationCheckDate(String blockId) {
        if(appContext == null){
            return 0;
        }
        return getPrefs().getLong(blockTodayUseDurationCheckDate + blockId, 0);
    }


    /**
     * Sums today's use of the given packages from system usage statistics. It returns 0 for an
     * empty set, a missing context, or when the service or the query yields nothing.
     */
    public static int getTodayUseDurationSec(Set<String> pkgNames, long startTime) {
        int sec = 0;
        if (pkgNames == null || pkgNames.isEmpty() || appContext == null) {
            return sec;
        }

        UsageStatsManager usageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return sec;
        }

        long endTime = System.currentTimeMillis();

        // Local midnight in the default time zone is the start of the query window, which ends at
        // the current time.
        Calendar calBegin = Calendar.getInstance();
        calBegin.set(Calendar.HOUR_OF_DAY, 0);
        calBegin.set(Calendar.MINUTE, 0);
        calBegin.set(Calendar.SECOND, 0);
        calBegin.set(Calendar.MILLISECOND, 0);
        long begin = calBegin.getTimeInMillis();

        List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, endTime);
        if (statsList == null) {
            return sec;
        }

        long durationMs = 0;
        for (UsageStats stats : statsList) {
            if (pkgNames.contains(stats.getPackageName())) {
                // On Android Q and later this uses visible time; older versions only offer
                // foreground time.
                long duration = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? stats.getTotalTimeVisible() : stats.getTotalTimeInForeground();
                durationMs += duration;
            }
        }

        // Truncates to whole seconds. For example, 90,500 ms across matching packages gives 90.
        sec = (int) (durationMs / 1000);
        LogUtil.d(TAG, "getTodayUseDurationSec packageNames:" + pkgNames + ", begin:" + begin + ", endTime:" + endTime + ", useDurationSec；" + sec);
        return sec;
    }


    public static int getTotalUseDurationSec(String blockId) {
        if(appContext == null){
            return 0;
        }
        int sec = getPrefs().getInt(blockTodayUseDuration + blockId, 0);
        LogUtil.d(TAG, "getTotalUseDurationSec blockId:" + blockId + ", useDurationSec:" + sec);
        return sec;
    }

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * The stored value is a yyyy-MM-dd string of the local date. Once the date changes, the
     * comparison fails and the reminder counts as not shown, with no reset step needed.
     */
    public static boolean isScheduleShownToday(String blockId, String scheduleId, String slotId) {
        if(appContext == null){
            return false;
        }
        String key = blockScheduleShown + blockId + "_" + scheduleId + "_" + slotId;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String lastShown = getPrefs().getString(key, "");
        return today.equals(lastShown);
    }

    /**
     * Fills the derived fields the rest of the code reads. packageNames and daySet are never left
     * null; an absent list becomes an empty set. Pause and unlock strings become millis, with 0
     * when missing or unparsable (for example, "abc" gives 0).
     */
    private static void parseBlockModel(String blockId, BlockModel blockModel) {
        if (TextUtils.isEmpty(blockModel.id)) {
            blockModel.id = blockId;
        }
        if (blockModel.blacklistAndroid != null && blockModel.blacklistAndroid.packageNames != null) {
            blockModel.packageNames = new HashSet<>(blockModel.blacklistAndroid.packageNames);
        } else {
            blockModel.packageNames = new HashSet<>();
        }
        if (blockModel.day != null && !blockModel.day.isEmpty()) {
            blockModel.daySet = new HashSet<>(blockModel.day);
        } else {
            blockModel.daySet = new HashSet<>();
        }
        if (blockModel.pauseTill != null) {
            try {
                blockModel.pauseTillMillis = Long.parseLong(blockModel.pauseTill);
            } catch (NumberFormatException e) {
                blockModel.pauseTillMillis = 0L;
            }
        } else {
            blockModel.pauseTillMillis = 0L;
        }

        if (blockModel.unlockTill != null) {
            try {
                blockModel.unlockTillMillis = Long.parseLong(blockModel.unlockTill);
            } catch (NumberFormatException e) {
                blockModel.unlockTillMillis = 0L;
            }
        } else {
            blockModel.unlockTillMillis = 0L;
        }
    }

    /**
     * 将JSON字符串解析为BlockModel对象
     * @param json JSON格式的blockModel字符串
     * @return 解析后的BlockModel对象，解析失败返回null
     */
    private static BlockModel parseJsonToBlockModel(String blockId, String json) {
        // An empty input is logged and yields null, which makes androidStartBlockService stop
        // before registering anything.
        if (TextUtils.isEmpty(json)) {
            LogUtil.w(TAG, "parseJsonToBlockModel: json is empty");
            return null;
        }
        try {

            // 使用 fastjson2 将 JSON 字符串转换为 BlockModel
            BlockModel blockModel = JSON.parseObject(json, BlockModel.class);
            if (blockModel == null) {
                LogUtil.w(TAG, "parseJsonToBlockModel: fastjson2 returned null");
                return null;
            }

            // The id argument always overrides any id in the JSON, so the map key matches what the
            // caller later passes to getBlock or deleteBlock.
            blockModel.id = blockId;

            parseBlockModel(blockId, blockModel);
            return blockModel;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseJsonToBlockModel error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Clears the daily counters (opens, use seconds, today's shield limit) only for rules
     * currently in the map. Pause deadlines, shield limits and check dates are kept.
     */
    public static void resetBlockToday() {
        if(appContext == null){
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        for (String blockId : blockModelMap.keySet()) {
            editor.remove(blockTodayTimesLimit + blockId);
            editor.remove(blockTodayUseDuration + blockId);
            editor.remove(blockTodayShieldTimesLimit + blockId);
        }
        editor.apply();
    }

    /**
     * Each {…} placeholder becomes %s before splitting on ';'. String.split drops trailing empty
     * entries, so "a;b;;" gives length 2, and the getters for the later indexes return their
     * fallbacks.
     */
    public static void setBlockNotificationText(String param) {
        String temp = param.replaceAll("\\{[^}]*\\}", "%s");
        blockForegroundServiceStrs = temp.split(";");
    }

    /**
     * Delegates to setPauseTill(String, String).
     */
    public static void setBlockPauseTill(String blockId, String param) {
       setPauseTill(blockId, param);
    }

    public static void setBlockPopupWindowInfo(String param) {
        String temp = param.replaceAll("\\{[^}]*\\}", "%s");
        blockScheduleRemindPopupStrs = temp.split(";");
    }

    /**
     * Stored per block, with no range check on the value.
     */
    public static void setBlockShieldTimesLimit(String blockId, int param) {
        if (appContext == null) {
            return;
        }
        getPrefs().edit().putInt(blockShieldTimesLimit + blockId, param).apply();
    }

    public static void setBlockText(String param) {
        LogUtil.d(TAG, "setBlockText strs:" + param);
        String temp = param.replaceAll("\\{[^}]*\\}", "%s");
        blockTextStrs = temp.split(";");
    }

    public static void setBlockTodayShieldTimesLimit(String blockId, int param) {
        if(appContext == null){
            return;
        }
        getPrefs().edit().putInt(blockTodayShieldTimesLimit + blockId, param).apply();
    }

    /**
     * Only registered rules are updated. For an unknown id nothing is stored. An unparsable string
     * sets the millis to 0, but the raw string is still saved and kept on the model.
     */
    public static void setPauseTill(String blockId, String param) {
        if(appContext == null){
            return;
        }
        BlockModel blockModel = getBlock(blockId);
        if (blockModel != null) {
            try {
                blockModel.pauseTillMillis = Long.parseLong(param);
            } catch (NumberFormatException e) {
                blockModel.pauseTillMillis = 0L;
            }
            blockModel.pauseTill = param;
            getPrefs().edit().putString(blockPauseTill + blockId, blockModel.pauseTill).apply();
        }
    }

    /**
     * Numeric form of setPauseTill. The model and the preference get the decimal string of the
     * millis.
     */
    public static void setPauseTill(String blockId, long param) {
        if(appContext == null){
            return;
        }
        LogUtil.d(TAG, "setPauseTill blockId:" + blockId + ", pauseTillMillis:" + param);
        BlockModel blockModel = getBlock(blockId);
        if (blockModel != null) {
            blockModel.pauseTillMillis = param;
            blockModel.pauseTill = String.valueOf(param);
            getPrefs().edit().putString(blockPauseTill + blockId, blockModel.pauseTill).apply();
        }
    }

    /**
     * One value for all blocks, stored under the bare prefix key.
     */
    public static void setTodayShieldTimesLimitLastDate(long param) {
        if(appContext == null){
            return;
        }
        getPrefs().edit().putLong(blockTodayShieldTimesLimitLastDate, param).apply();
    }

    public static void setTodayUseDurationCheckDate(String blockId, long param) {
        if(appContext == null){
            return;
        }
        getPrefs().edit().putLong(blockTodayUseDurationCheckDate + blockId, param).apply();
    }

    /**
     * Writes today's local date under the same key that isScheduleShownToday compares against, so
     * later checks on this day return true.
     */
    public static void markScheduleShownToday(String blockId, String scheduleId, String slotId) {
        if(appContext == null){
            return;
        }
        String key = blockScheduleShown + blockId + "_" + scheduleId + "_" + slotId;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        getPrefs().edit().putString(key, today).apply();
    }

    /**
     * Builds the schedule-start notification from the blockForegroundServiceStrs texts, with the
     * current time as firstTime and AppActivity as the tap target. It posts through
     * Utils.appActivity rather than appContext.
     */
    public static void showBlockScheduleNotify(String name) {
        if(appContext == null){
            return;
        }
        long currentTime = System.currentTimeMillis();
        NotifyObject notifyObject = new NotifyObject();
        notifyObject.type = NotificationUtil.SCHEDULE_START_ID;
        notifyObject.title = BlockUtils.getBlockNotificationTitle(name);
        notifyObject.subText = BlockUtils.getBlockNotificationSubTitle();
        notifyObject.content = BlockUtils.getBlockNotificationDesc();
        notifyObject.firstTime = currentTime;
        notifyObject.activityClass = AppActivity.class;
        notifyObject.param = "";
        notifyObject.channelName = BlockUtils.getBlockNotificationChannelName();
        LogUtil.d(TAG, "showBlockScheduleNotify contentDesc = " + notifyObject.content);
        // Empty texts from the getters pass through unchanged when the strings were never set.
        NotificationUtil.initNotify(Utils.appActivity, notifyObject);
    }

    /**
     * Does nothing until a context exists. Calling it again while the service runs delivers
     * another start request to the running service.
     */
    public static void startBlockService() {
        if (appContext != null) {
            appContext.startService(new Intent(appContext, BlockService.class));
        }
    }

    /**
     * Unlike deleteBlock, this removes only the open count and use seconds. Shield, pause and
     * check-date keys stay in storage.
     */
    public static void stopBlock(String blockId) {
        blockModelMap.remove(blockId);
        if(appContext == null){
            return;
        }
        getPrefs().edit().remove(blockTodayTimesLimit + blockId).remove(blockTodayUseDuration + blockId).apply();
    }

    public static void stopBlockService() {
        if (appContext != null) {
            appContext.stopService(new Intent(appContext, BlockService.class));
        }
    }

    /**
     * Replaces the stored total with the system-reported seconds since midnight instead of adding
     * to it. A rule without a package list stores 0. blockModel must not be null.
     */
    public static void updateUseDurationSec(BlockModel blockModel, long startTime) {
        if(appContext == null){
            return;
        }
        String blockId = blockModel.id;
        int curUseDurationSec = 0;
        if (blockModel.blacklistAndroid != null && blockModel.blacklistAndroid.packageNames != null) {
            curUseDurationSec = BlockUtils.getTodayUseDurationSec(new HashSet<>(blockModel.blacklistAndroid.packageNames), startTime);
        }
        // Writes under the same key that getTotalUseDurationSec and getTodayBlockUseDuration read.
        getPrefs().edit().putInt(blockTodayUseDuration + blockId, curUseDurationSec).apply();
        LogUtil.d(TAG, "updateUseDurationSec blockId:" + blockId + ", curUseSec:" + curUseDurationSec + ", startTime:" + startTime);
    }
}
