/*
 * Runs as a foreground Android service that checks, once a second, which app is in front and
 * covers the screen with a full-size overlay when that app matches an enabled rule for today; it
 * also shows start-of-schedule reminders. Each tick of the Handler loop does four things in order:
 * it rolls over the daily counters, fires due schedule reminders, adds usage seconds for duration
 * rules, and then shows the overlay for the first matching rule or hides it. Rules and persisted
 * counters come from BlockUtils, while this class holds only window state and per-rule timing
 * anchors in memory. A home-key receiver is registered each time a window is added and removed
 * once no window remains.
 */
package com.cocos.game.block;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.shikudo.focus.china.google.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 拦截APP使用的前台服务，定时检测当前运行APP是否在拦截名单中，实现拦截功能
 */
public class BlockService extends Service {
    private static final String TAG = "BlockService";
    /**
     * Id passed to startForeground for the persistent service notification.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "block_channel";
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Reminder popup window, null when hidden; while it is set, showOverlay refuses to add the
     * blocking overlay.
     */
    private View schedulePopup;
    /**
     * Rule id of the overlay now on screen; set in showOverlay, read by the visit button and
     * cleared in hideOverlay.
     */
    private String currentBlockId = null;
    /**
     * Rule id of the reminder popup now on screen, cleared together with schedulePopup.
     */
    private String scheduleBlockId = null;
    private String lastPkg;
    /**
     * Maps the key "id_start_end" to the millisecond start of the minute in which that reminder
     * fired; entries are purged one minute after that start.
     */
    private Map<String, Long> scheduleShownMinuteMap = new HashMap<>();
    private Handler handler = new Handler();
    private Runnable monitorRunnable;
    /**
     * Date key year*10000 + month*100 + day, so month 3, day 7 ends in 307; a change in this key
     * triggers the daily reset.
     */
    private long lastDailyCheckDate = 0; // YYYYMMDD

    /**
     * Rule id to the epoch millisecond up to which usage has already been counted; only type-2
     * rules whose app is in front have an entry.
     */
    private Map<String, Long> blockLastUpdateTimeMap = new HashMap<>(); // 每个拦截lastUpdateTime

    /**
     * Tracks the receiver's state because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private boolean homeListenerRegistered = false;

    /**
     * Reacts only to the close-system-dialogs broadcast whose "reason" extra is "homekey"; if both
     * windows are up, only the reminder popup is hidden.
     */
    private final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    LogUtil.i(TAG, "block home press--->");
                    if (schedulePopup != null) {
                        hideSchedulePopupWindow();
                    } else {
                        hideOverlay();
                    }
                    if (homeListenerReceiver != null) {
                        unregisterHomeListener();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here is logged and swallowed, so monitoring still starts, only without the
            // foreground notification.
            startForeground(NOTIFICATION_ID, createNotification());
        } catch (Exception e) {
            LogUtil.e(TAG, "startForeground failed, service will run in background", e);
            // 如果前台服务启动失败，继续运行但不显示通知
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The last reset date is read from storage so a restart later on the same day does not
        // reset the counters again.
        lastDailyCheckDate = BlockUtils.getTodayShieldTimesLimitLastDate();
        // 启动时初始化调用一次
        checkAndResetDaily();
        // The runnable reposts itself after each run, so ticks are one second apart plus the run's
        // own time; the usage counting carries the leftover milliseconds forward.
        monitorRunnable = new Runnable() {
            @Override
            public void run() {
                checkAndBlock();
                // 使用1000ms间隔可以准确统计使用时间
                handler.postDelayed(this, 1000);
            }
        };
        // The first check runs at once instead of after a one-second delay.
        handler.post(monitorRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself carries nothing used here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is stopped before the windows are removed, so no pending tick can add a window
        // again after teardown.
        handler.removeCallbacks(monitorRunnable);
        hideOverlay();
        hideSchedulePopupWindow();
        unregisterHomeListener();
    }
    
    //访问按钮事件回调
    private void onVisitClicked(BlockModel block, int visitMinutes, View v) {
        // 增加一次访问次数
        if (block.type == 1 && BlockUtils.getOpenTimes(currentBlockId) <= block.openLimit) {
            // Only open-count rules record an open, and only while the count is at most openLimit.
            BlockUtils.addOpenTimes(currentBlockId);
        }
        LogUtil.d(TAG, "visitBtn click visitDuration:" + visitMinutes);
        // The multiplication uses long arithmetic; 10 minutes gives now + 600000 ms.
        long expire = System.currentTimeMillis() + visitMinutes * 60L * 1000;
        // While pauseTillMillis is later than now, checkAndBlock skips this rule, so the app stays
        // usable for the granted minutes.
        BlockUtils.setPauseTill(currentBlockId, expire); // 启动计时
        hideOverlay();
    }

    /**
     * The reminder's enter button only dismisses the popup.
     */
    private void onEnterClicked(View v) {
         LogUtil.d(TAG, "enterBtn click.");
         hideSchedulePopupWindow();
    }

    /**
     * One monitoring tick. Its order matters: counters are reset before they are read, and
     * reminders fire before the early returns so they still appear while this app is in front.
     */
    private void checkAndBlock() {
        checkAndResetDaily();
        handleScheduleReminder();
        // While this app's own activity is in front, nothing is blocked and no usage is counted.
        if (AppActivity.checkIsInForeGround()) {
            hideOverlay();
            return;
        }
        // Null means no foreground app could be found; a list can hold several packages that came
        // to the front at the same timestamp.
        List<String> pkgs = getForegroundPackages();
        LogUtil.d(TAG, "checkAndBlock pkgs:" + pkgs);
        if (pkgs == null || pkgs.isEmpty()) {
            hideOverlay();
            return;
        }
        long nowMillis = System.currentTimeMillis();
        // Weekday 1 (Monday) to 7 (Sunday), the same numbering daySet is checked against.
        int today = getTodayWeekday();
        
        // 先更新所有duration类型拦截的使用时间
        List<BlockModel> allBlocks = BlockUtils.getAllBlocks();
        // Only enabled type-2 rules active today accumulate usage.
        for (BlockModel block : allBlocks) {
            if (!block.enabled || !block.daySet.contains(today) || block.type != 2) {
                continue;
            }
            
            // 检查当前前台应用是否在拦截包名列表中
            boolean isInBlockList = false;
            // A rule counts as in use if any of the tied foreground packages is on its list.
            for (String pkg : pkgs) {
                if (block.packageNames.contains(pkg)) {
                    isInBlockList = true;
                    break;
                }
            }
            
            // 只有前台应用在拦截包名列表中时才更新使用时间
            if (isInBlockList) {
                // The first tick in a blocked app only records a start time. Whole seconds are
                // added and the timestamp moves on by just those seconds, so 2.7 s elapsed adds
                // 2 s and the 0.7 s carries over to the next tick.
                Long lastUpdateTime = blockLastUpdateTimeMap.get(block.id);
                if (lastUpdateTime == null) {
                    blockLastUpdateTimeMap.put(block.id, nowMillis);
                } else {
                    long timeDiff = nowMillis - lastUpdateTime;
                    if (timeDiff >= 1000) {
                        int durationSec = (int)(timeDiff/1000);
                        BlockUtils.addUseDurationSec(block.id, durationSec);
                        blockLastUpdateTimeMap.put(block.id, lastUpdateTime + durationSec * 1000L);
                    }
                }
            } else {
                // 前台应用不在拦截列表中，清除该拦截的计时记录
                blockLastUpdateTimeMap.remove(block.id);
            }
        }
        
        // 查找匹配的拦截并决定是否显示拦截界面
        String pkgBlock = null;
        // Id of the rule that caused the block; it goes with pkgBlock to showOverlay.
        String matchBlockId = null;
        // Precedence: the first package in list order and, for it, the first rule in getAllBlocks
        // order that is in limit wins.
        for (String pkg : pkgs) {
            List<BlockModel> blocks = getMatchingBlocks(pkg);
            if (blocks.isEmpty()) continue;
            for (BlockModel block : blocks) {
                // 距离暂停结束秒数
                long remainPauseSec = (block.pauseTillMillis - nowMillis) / 1000L;
                if (remainPauseSec > 0) continue;
                boolean inLimit = false;
                
                // An open-count rule always blocks once unpaused; its openLimit only decides in
                // showOverlay whether the visit button is offered.
                if (block.type == 1) { // 开屏次数
                    int openTimes = BlockUtils.getOpenTimes(block.id);
                    LogUtil.d(TAG, "checkAndBlock times openTimes:" + openTimes + ", limitTimes:" + block.openLimit);
                    inLimit = true;
                }
                else if (block.type == 2) { // 使用时长
                    int totalUsedSec = BlockUtils.getTotalUseDurationSec(block.id);
                    // durationLimit is in minutes, so 30 becomes 1800 and blocking starts once
                    // 1800 seconds have been used today.
                    int totalLimitSec = block.durationLimit * 60;
                    inLimit = totalUsedSec >= totalLimitSec; // 超过或等于限制时间时显示拦截
                    LogUtil.d(TAG, "checkAndBlock duration totalUsedSec:" + totalUsedSec + ", totalLimitSec:" + totalLimitSec + ", shouldBlock:" + inLimit);
                }
                else if (block.type == 3) { // 计划
                    inLimit = isInTimeRange(block.start, block.end);
                    LogUtil.d(TAG, "checkAndBlock schedule start:" + block.start + ", end:" + block.end + ", shouldBlock:" + inLimit);
                }
                else {
                    // A rule with any other type value blocks unconditionally.
                    inLimit = true;
                }
                
                if (inLimit) {
                    matchBlockId = block.id;
                    pkgBlock = pkg;
                    break;
                }
            }
            // Stops scanning packages once one has produced a match.
            if (pkgBlock != null) break;
        }
        
        // 根据是否需要拦截显示或隐藏界面
        if (pkgBlock != null) {
            lastPkg = pkgBlock;
            showOverlay(pkgBlock, matchBlockId);
        }
        else {
            hideOverlay();
        }
    }

    /**
     * Runs every tick but resets BlockUtils' per-day state only when the calendar date differs
     * from the stored key, then saves the new key so a restart skips the reset.
     */
    private void checkAndResetDaily() {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; March 7 gives the key year*10000 + 307.
        long today = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH)+1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        if (lastDailyCheckDate != today) {
            BlockUtils.resetBlockToday();
            lastDailyCheckDate = today;
            BlockUtils.setTodayShieldTimesLimitLastDate(today);
        }
    }
    
    /**
     * Removes the reminder popup. The home receiver is unregistered only when the overlay is also
     * gone, because one receiver serves both windows. If removeView throws, the error is logged
     * and both fields keep their values.
     */
    private void closeScheduleFloatLayout(){
        try {
            if(windowManager != null && schedulePopup != null) {
                windowManager.removeView(schedulePopup);
                schedulePopup = null;
                scheduleBlockId = null;
                if (overlayView == null) {
                    unregisterHomeListener();
                }
            }
        } catch(Exception e) {
            LogUtil.e("closeScheduleFloatLayout err: " + e);
        }
    }
    
    /**
     * Builds the notification that startForeground requires. On Android O and later the channel
     * must exist before the notification is posted. If creating it throws
     * IllegalArgumentException, a second channel with a fixed name is tried and the builder is
     * rebuilt to point at it.
     */
    private Notification createNotification() {
        // Get notification channel name for foreground service
        String channelName = BlockUtils.getBlockServiceNotificationTitle();
        // An empty configured name is replaced by a fixed one before the channel is created.
        if (TextUtils.isEmpty(channelName)) {
            LogUtil.w(TAG, "Notification channel name is empty, using default");
            channelName = "Block Service";
        }
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(BlockUtils.getBlockForegroundServiceTitle())
            .setContentText(BlockUtils.getBlockForegroundServiceDesc())
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setPriority(NotificationCompat.PRIORITY_LOW);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
                            NotificationManager.IMPORTANCE_LOW);
                    nm.createNotificationChannel(channel);
                } else {
                    LogUtil.e(TAG, "NotificationManager is null");
                }
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "Failed to create notification channel, using fallback", e);
                // 如果创建失败，尝试使用默认名称
                try {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        NotificationChannel channel = new NotificationChannel("fallback_channel", "Block Service Fallback",
                                NotificationManager.IMPORTANCE_LOW);
                        nm.createNotificationChannel(channel);
                        // The builder is rebuilt because the first one was created with
                        // CHANNEL_ID, which failed to register.
                        builder = new NotificationCompat.Builder(this, "fallback_channel")
                            .setContentTitle(BlockUtils.getBlockForegroundServiceTitle())
                            .setContentText(BlockUtils.getBlockForegroundServiceDesc())
                            .setSmallIcon(android.R.drawable.ic_lock_lock)
                            .setPriority(NotificationCompat.PRIORITY_LOW);
                    }
                } catch (Exception fallbackError) {
                    LogUtil.e(TAG, "Fallback channel creation also failed", fallbackError);
                }
            }
        }
        return builder.build();
    }

    // 获取前台包
    private List<String> getForegroundPackages() {
        // Before Lollipop the top activity of the single most recent task gives the foreground
        // package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
                if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                    ActivityManager.RunningTaskInfo info = runningTaskInfo.get(0);
                    return Collections.singletonList(info.topActivity.getPackageName());
                }
            } catch (Exception e) { LogUtil.e(TAG, "getRunningTasks error", e); }
            return null;
        } else {
            // Otherwise usage events are queried from local midnight up to now, which needs
            // usage-access permission to return data.
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long beginTime = cal.getTimeInMillis();
            UsageEvents usageEvents = usm.queryEvents(beginTime, endTime);
            if (usageEvents == null) {
                return null;
            }
            UsageEvents.Event event = new UsageEvents.Event();
            // Keeps only the packages with the latest MOVE_TO_FOREGROUND timestamp: events A at
            // t=5, B at t=9 and C at t=9 give [B, C]; a later timestamp clears earlier ties.
            long lastEventTime = -1;
            List<String> foregroundPackages = new ArrayList<>();
            while (usageEvents.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    long eventTimestamp = event.getTimeStamp();
                    if (eventTimestamp > lastEventTime) {
                        lastEventTime = eventTimestamp;
                        foregroundPackages.clear();
                        foregroundPackages.add(event.getPackageName());
                    } else if (eventTimestamp == lastEventTime) {
                        if (!foregroundPackages.contains(event.getPackageName())) {
                            foregroundPackages.add(event.getPackageName());
                        }
                    }
                }
            }
            if (!foregroundPackages.isEmpty()) {
                LogUtil.d(TAG, "getForegroundPackages result: " + foregroundPackages);
                return foregroundPackages;
            }
            // No move-to-foreground event today gives null, which checkAndBlock treats as nothing
            // to block.
            return null;
        }
    }
    
    /**
     * Returns the enabled rules active today that list the package, in getAllBlocks order; an
     * empty list means no match.
     */
    private List<BlockModel> getMatchingBlocks(String packageName) {
        int today = getTodayWeekday();
        List<BlockModel> match = new ArrayList<>();
        for (BlockModel block : BlockUtils.getAllBlocks()) {
            if (!block.enabled) continue;
            if (!block.daySet.contains(today)) continue;
            if (!block.packageNames.contains(packageName)) continue;
            match.add(block);
        }
        return match;
    }

    /**
     * Calendar counts Sunday=1 to Saturday=7; this remaps so Monday 2 becomes 1, Saturday 7
     * becomes 6 and Sunday becomes 7.
     */
    private int getTodayWeekday() {
        Calendar cal = Calendar.getInstance();
        int idx = cal.get(Calendar.DAY_OF_WEEK);
        return idx == Calendar.SUNDAY ? 7 : idx - 1; // 1~7 (Mon~Sun)
    }

    private boolean isInTimeRange(String start, String end) {
        // Start and end both "00:00" mean the whole day.
        if (Objects.equals(start, "00:00") && Objects.equals(end, "00:00")) {
            return true;
        }
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // Zero-padded "HH:mm" strings sort like times, so a string compare works: with start
        // "09:00" and end "17:30", "17:29" is inside and "17:30" is not, as the end is exclusive.
        return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
    }
    
    // 将时间字符串转换为基于当前日期的毫秒级时间戳（精确到分钟）
    private long parseTimeToMinuteTimestamp(String timeStr) {
        // Returns today's date at the given hour and minute with zero seconds and milliseconds;
        // malformed input logs and returns 0, a time that never falls inside the current minute.
        try {
            String[] parts = timeStr.split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            
            // 获取今天的日期
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            
            long result = cal.getTimeInMillis();
            LogUtil.d(TAG, "parseTimeToMinuteTimestamp: " + timeStr + " -> " + result + " (" + new Date(result) + ")");
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseTimeToMinuteTimestamp error: " + e);
            return 0;
        }
    }
    
    /**
     * Does nothing if the overlay or a reminder popup is already showing, so repeated calls from
     * each tick add no second window.
     */
    private void showOverlay(String packageName, String blockId) {
        if (overlayView != null) {
            return;
        }
        if (schedulePopup != null) {
            LogUtil.d(TAG, "showOverlay, schedulePopup is show.");
            return;
        }
        // Set before the counters and the buttons so the click handlers act on this rule.
        currentBlockId = blockId;
        
        int today = BlockUtils.getBlockTodayShieldTimesLimit(blockId);
        int total = BlockUtils.getBlockShieldTimesLimit(currentBlockId);
        // Both the today and total shield counts go up once per overlay shown, so a today count of
        // 2 is displayed and stored as 3.
        int todayCount = today + 1;
        int totalCount = total + 1;
        BlockUtils.setBlockTodayShieldTimesLimit(currentBlockId, todayCount);
        BlockUtils.setBlockShieldTimesLimit(currentBlockId, totalCount);

        overlayView = LayoutInflater.from(this).inflate(R.layout.block_popupwindow, null);

        TextView tvTitle = overlayView.findViewById(R.id.titleText);
        TextView tvDesc = overlayView.findViewById(R.id.descText);
        TextView tvBack = overlayView.findViewById(R.id.cancelBtn);
        TextView tvVisit = overlayView.findViewById(R.id.visitBtn);
        Button btnVisit = overlayView.findViewById(R.id.visitBtn);

        BlockModel block = BlockUtils.getBlock(currentBlockId);
        // The visit button appears when strictMode is 1, or for an open-count rule whose opens are
        // still below openLimit; the grant length is then openDuration, otherwise 10 minutes.
        boolean showBtn = false;
        int openDuration = 10;
        if (block.strictMode == 1) {
            showBtn = true;
        }
        if (block.type == 1) {
            int openTimes = BlockUtils.getOpenTimes(currentBlockId);
            if (openTimes < block.openLimit) {
                showBtn = true;
                openDuration = block.openDuration;
            }
        }
        btnVisit.setEnabled(showBtn);
        btnVisit.setVisibility(showBtn ? View.VISIBLE : View.INVISIBLE);

        tvTitle.setText(String.format(BlockUtils.getBlockShieldTitle(), block.name));
        tvDesc.setText(String.format(BlockUtils.getBlockShieldDesc(), BlockUtils.getAppNameByPackageName(packageName), String.valueOf(todayCount), String.valueOf(todayCount)));
        tvBack.setText(BlockUtils.getBlockShieldBackBtnDesc());
        tvVisit.setText(String.format(BlockUtils.getBlockShieldVisitBtn(), String.valueOf(openDuration)));

        // Copied into a final local so the click lambda can capture it.
        int finalOpenDuration = openDuration;
        btnVisit.setOnClickListener(v -> onVisitClicked(block, finalOpenDuration, v));
        
        // The back button starts this app's main activity; FLAG_ACTIVITY_NEW_TASK is required when
        // starting an activity from a service context.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "backBtn click.");
                Intent intent = new Intent(getApplicationContext(), AppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                hideOverlay();
            }
        });

        // Adding the window also registers the home-key receiver.
        windowManagerAddPopupView(overlayView);
    }

    /**
     * Does nothing when no overlay is shown; the receiver stays registered while a reminder popup
     * is still up.
     */
    private void hideOverlay() {
        if (overlayView != null && windowManager != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
            currentBlockId = null;
            if (schedulePopup == null) {
                unregisterHomeListener();
            }
        }
    }

    /** Unregisters the home-key receiver if it is registered, so no dismissed window leaves it behind. */
    private void unregisterHomeListener() {
        if (homeListenerRegistered) {
            homeListenerRegistered = false;
            getApplicationContext().unregisterReceiver(homeListenerReceiver);
        }
    }

    /**
     * Shows the schedule reminder popup for a rule unless one is already up; any failure while
     * building or adding it is logged and the popup fields are cleared.
     */
    private void showScheduleFloatView(final String blockId) {
        LogUtil.d(TAG, "showScheduleFloatView called, blockId=" + blockId);
        if (schedulePopup != null) {
            LogUtil.w(TAG, "schedulePopup already exists, return");
            return;
        }
        // Set before the view exists so the catch block can clear it if inflation or adding fails.
        scheduleBlockId = blockId;
        
        try {
            schedulePopup = LayoutInflater.from(this).inflate(R.layout.reservation_popupwindow, null);
            TextView tvTitle = schedulePopup.findViewById(R.id.reservationText);
            TextView tvDesc = schedulePopup.findViewById(R.id.scheduleDescText);
            Button btnEnter = schedulePopup.findViewById(R.id.enterBtn);
            
            // 检查是否找到了所有必需的视图
            if (tvTitle == null) {
                LogUtil.e(TAG, "tvTitle is null, check layout id reservationText");
            }
            if (tvDesc == null) {
                LogUtil.e(TAG, "tvDesc is null, check layout id descText");
            }
            if (btnEnter == null) {
                LogUtil.e(TAG, "enterBtn is null, check layout id enterBtn");
            }
            
            BlockModel block = BlockUtils.getBlock(blockId);
            tvTitle.setText(block.name);
            tvDesc.setText(BlockUtils.getBlockScheduleRemindPopupDesc());
            btnEnter.setText(BlockUtils.getBlockScheduleRemindPopupEnterBtnDesc());
            btnEnter.setOnClickListener(v -> onEnterClicked(v));
            Button btnCancel = schedulePopup.findViewById(R.id.cancelBtn);
            btnCancel.setText(BlockUtils.getBlockScheduleRemindPopupCancelBtnDesc());
            btnCancel.setOnClickListener(v -> hideSchedulePopupWindow());
            // Added last, after all texts and listeners are set.
            windowManagerAddPopupView(schedulePopup);
            LogUtil.d(TAG, "schedulePopup added successfully");
        } catch (Exception e) {
            LogUtil.e(TAG, "showScheduleFloatView exception: " + e);
            // 如果添加失败，确保清理资源
            if (schedulePopup != null) {
                hideSchedulePopupWindow();
                // A popup that never reached the window can't be removed, so it is dropped here
                // and the next reminder or overlay may show.
                schedulePopup = null;
                scheduleBlockId = null;
            }
        }
    }
    
    private void windowManagerAddPopupView(View view) {
        // Registered again for every popup shown, since the receiver unregisters itself after a
        // home press or when the last popup is hidden. A registration still in place is dropped
        // first, so there is only ever one.
        unregisterHomeListener();
        homeListenerRegistered = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // On O and later the receiver is registered as not exported, so only system broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().registerReceiver(homeListenerReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(homeListenerReceiver, intentFilter);
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Drawing over other apps needs TYPE_SYSTEM_ALERT before O and TYPE_APPLICATION_OVERLAY
        // from O on; both need the draw-over-apps permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key focus with the app underneath, and LAYOUT_NO_LIMITS lets the
        // window extend past the screen insets.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From P on, the window may also draw into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        Point p = new Point();
        // getRealSize includes the system bars, so the window covers the whole physical screen
        // from the top-left corner.
        windowManager.getDefaultDisplay().getRealSize(p);
        LogUtil.d(TAG, "p.y: layout, " + p.y);
        layoutParams.width = p.x;
        layoutParams.height = p.y;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(view, layoutParams);
    }
    
    /**
     * Public entry point that delegates to closeScheduleFloatLayout.
     */
    public void hideSchedulePopupWindow() {
        closeScheduleFloatLayout();
    }
    
    /**
     * Fires at most one schedule reminder per tick, for a type-3 rule active today, during the
     * minute that starts at its start time, and only if it has not yet been shown today for that
     * id, start and end.
     */
    private void handleScheduleReminder() {
        long nowMillis = System.currentTimeMillis();
        int today = getTodayWeekday();
        
        // 清理过期的记录（超过1分钟的记录）
        Iterator<Map.Entry<String, Long>> iterator = scheduleShownMinuteMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // A record made for start T is dropped on the first tick at or after T + 60000 ms.
            if (nowMillis >= entry.getValue() + 60000L) { // 1分钟后清理
                LogUtil.d(TAG, "Remove expired record for combo " + entry.getKey());
                iterator.remove();
            }
        }
        
        List<BlockModel> allBlocks = BlockUtils.getAllBlocks();
        for (BlockModel block : allBlocks) {
            if (!block.enabled) continue;
            if (!block.daySet.contains(today)) continue;
            if (block.type != 3) continue;  // 只处理 type=3
            if (block.alert != 1 && block.alert != 2) continue; // 只处理 alert=1或2
            
            // 检查是否今天已经展示过该拦截
            if (BlockUtils.isScheduleShownToday(block.id, block.start, block.end)) {
                LogUtil.d(TAG, "Block " + block.id + " with start " + block.start + " end " + block.end + " already shown today, skip");
                continue;
            }
            
            // 计算开始时间所在分钟的毫秒级时间戳
            long start = parseTimeToMinuteTimestamp(block.start);
            
            // 检查当前时间是否在 [start, start+1分钟) 范围内
            if (nowMillis >= start && nowMillis < start + 60000L) {
                // 使用 block.id + start + end 的组合作为唯一标识
                String comboKey = block.id + "_" + block.start + "_" + block.end;
                
                // 检查这个组合是否在本分钟内已经触发过
                Long lastShownStart = scheduleShownMinuteMap.get(comboKey);
                // Unboxes and compares with this minute's start; a record from a different start
                // does not suppress the reminder.
                if (lastShownStart != null && lastShownStart == start) {
                    LogUtil.d(TAG, "Already shown in this minute for combo " + comboKey);
                    continue;
                }
                
                // 根据 alert 类型显示不同的提醒
                if (block.alert == 2) {
                    // alert=2, 检查是否已有弹框存在
                    if (schedulePopup != null) {
                        LogUtil.d(TAG, "schedulePopup exists, skip alert 2 for block " + block.id);
                        continue;
                    }
                    showScheduleFloatView(block.id);
                } else if (block.alert == 1) {
                    // alert=1, 发送推送通知
                    BlockUtils.showBlockScheduleNotify(block.name);
                    LogUtil.d(TAG, "Send schedule notification for block " + block.id);
                }
                
                // 标记这个组合在本分钟内已经触发过
                scheduleShownMinuteMap.put(comboKey, start);
                
                // 标记该拦截今天已经展示
                BlockUtils.markScheduleShownToday(block.id, block.start, block.end);
                
                // Only one reminder fires per tick; other rules with the same start are handled on
                // later ticks within that minute, as the first one is now marked.
                break;
            }
        }
    }
}
