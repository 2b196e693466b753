/*
 * Runs a bound Android service that keeps a per-second focus timer in an ongoing notification.
 * While the app is in the background, it polls usage stats to decide whether to cover the screen
 * with a full-screen overlay. initNotification, reached from onBind, can put the service in the
 * foreground, then either starts the countdown and usage polling or, for SCHEDULE_START_ID, only
 * shows a reservation overlay. Screen-off, screen-on and unlock events arrive as messages on
 * screenBroadcastHandler; ticks repost only while the screen is on, so the seconds missed
 * meanwhile are added back from lockTimeStamp. The remaining time lives in the static total, which
 * the tick runnable, the usage poll and the overlay all read; stopForeService cancels both
 * runnables and sets total to -1.
 */
package com.cocos.game.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.AppActivity;
import com.cocos.game.FocusUtils;
import com.cocos.game.LogUtil;
import com.cocos.game.TrackingSdk;
import com.cocos.game.Utils;
import com.cocos.game.service.notification.NotificationUtil;
import com.cocos.game.service.notification.NotifyObject;
import com.shikudo.focus.china.google.R;

import java.util.Date;
import java.util.List;

public class TrainTimerService extends Service {
    private static final String TAG = "TrainTimerService";
    /**
     * Starting value of currentTimerType, used for the channel id and request code until a
     * NotifyObject of another type, other than SCHEDULE_START_ID, arrives.
     */
    public static final int TRAIN_TIMER_NOTIFICATION_ID = 0x02;
    /**
     * Type of the last timer that was not SCHEDULE_START_ID; it names the channel ("my_channel_0"
     * + type) and is the PendingIntent request code, and continueToStartTrainTimer uses it to
     * choose counting up (type 8) or down.
     */
    private int currentTimerType = TRAIN_TIMER_NOTIFICATION_ID;
    private NotificationManager notificationManager;
    /**
     * Seconds on the timer, static so all runnables share one value: the countdown for most types,
     * elapsed seconds for type 8, and -1 after stopForeService, which continueToStartTrainTimer
     * and the usage poll read as stopped.
     */
    private static int total = 0;
    /**
     * Notification text prefix kept so continueToStartTrainTimer can restart the ticks with the
     * same wording.
     */
    private static String localContentText = "";
    /**
     * Current tick runnable on NotificationUtil.notifyHandler; each startTrainTimer call removes
     * the previous one before posting a new one, so only one chain of ticks is queued from here.
     */
    private static Runnable runnable;
    /**
     * Current usage-stats poll on usageHandler, replaced the same way by
     * startQueryUsageStatsTimer.
     */
    private static Runnable usageRunnable;
    /**
     * Taken from the intent on each start; when true, startQueryUsageStatsTimer posts nothing and
     * a queued poll ends itself.
     */
    private boolean noQueryUsage = false;
    /**
     * Set by stopForeService and cleared by initNotification; while set, no usage poll is posted
     * or reposted.
     */
    private boolean needStopQuery = false;
    /**
     * Set as soon as createFloatView passes its guards, before any view is added, and cleared by
     * hidePopupWindow; while true it blocks a second other-app overlay even if adding the view
     * failed.
     */
    private boolean hadStartPopup = false;
    /**
     * Same role for the reservation overlay; stopForeService returns without stopping while this
     * is set.
     */
    private boolean hadReservationStartPopup = false;
    /**
     * Schedule shown by the current reservation overlay, used to skip a repeat for the same id and
     * passed to NotificationUtil.removeTimerData on stop.
     */
    private String reservationPopupScheduleId = "";
    /**
     * Created when the class is initialized, so it posts to the looper of the thread that first
     * loads the class.
     */
    static Handler usageHandler = new Handler();

    /**
     * True while a poll is queued; the no-argument startQueryUsageStatsTimer checks it so no
     * second poll is queued. Each run clears it first and sets it again only when it reposts.
     */
    public static boolean usageRunnableIsSetup = false;

    /**
     * Fetched again by each create method; both overlays are added through it, and the close
     * methods do nothing while it is null.
     */
    private WindowManager mWindowManager;
    /**
     * Built once by initWmParams and reused by both overlays.
     */
    private WindowManager.LayoutParams wmParams;
    /**
     * Other-app overlay; set on the UI thread after inflation and nulled only after removeView
     * succeeds.
     */
    private RelativeLayout mFloatLayout;
    /**
     * Reservation overlay, kept under the same rules as mFloatLayout.
     */
    private RelativeLayout mReservationFloatLayout;
    private Button backBtn;
    private TextView popupDescText;
    private Button reservationCancelBtn;
    private Button reservationEnterBtn;
    private TextView reservationPopupDescText;
    /**
     * Seconds left on the overlay's own countdown; createFloatView resets it to 20, or to 0 when
     * the alarm check fails, and startPopupWindowCd counts it down.
     */
    private static int popupWindowCdTime = 20;
    /**
     * Handler for the overlay countdown, created at class initialization like usageHandler.
     */
    private static Handler popupWindowHandler = new Handler();
    private static Runnable popupWindowRunnable;
    private TextView popupCdText;
    private ImageView popupImage;
    /**
     * Wall-clock millis from which screen-on and unlock measure missed seconds; moved at start, on
     * screen-off, on every tick and after every catch-up.
     */
    private long lockTimeStamp;
    /**
     * Copied from the NotifyObject only when it carries a non-empty value, so a start with an
     * empty or null value keeps the previous one.
     */
    public String useWhitelist = "";

    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered, so repeated
     * hides and the re-registration in createFloatView do not fail.
     */
    private boolean homeListenerRegistered = false;

    /**
     * The receiver is registered each time the other-app overlay is added, and it is unregistered
     * when that overlay is hidden, by a home-key press or otherwise.
     */
    private final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {
        // Acts only on ACTION_CLOSE_SYSTEM_DIALOGS whose "reason" extra is "homekey"; any other
        // reason leaves the overlay up.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    LogUtil.i(TAG, "home press--->");
                    hidePopupWindow();
                    if (homeListenerReceiver != null) {
                        unregisterHomeListener();
                    }
                }
            }
        }
    };

    /**
     * Reads the timer extras and the NotifyObject, may move the service to the foreground, then
     * hands the object to NotificationUtil.initNotify before starting ticks and polling or the
     * reservation overlay. A missing NotifyObject returns after only the two flags below are
     * reset. Any exception is only logged, so a failure partway leaves the earlier steps in
     * effect.
     */
    public void initNotification(Intent intent) {
        LogUtil.d(TAG, "initNotification: " + Thread.currentThread().getName() + ", time: " + System.currentTimeMillis());
        try {
            FocusUtils.popupWindowAlreadyFail = false;
            needStopQuery = false;
            // A missing extra gives 0 seconds; for a countdown type the first tick then clears the
            // notification.
            int cdTime = intent.getIntExtra("KEY_TIMER_CD_TIME", 0);
            String contentDesc = intent.getStringExtra("KEY_TIMER_CONTENT_DESC");
            noQueryUsage = intent.getBooleanExtra("KEY_TIMER_NO_QUERY_USAGE", false);
            NotifyObject obj = (NotifyObject) intent.getSerializableExtra("KEY_TIMER_OBJ");
            if (obj == null) {
                LogUtil.e(TAG, "initNotification err obj null.");
                return;
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            boolean shouldForeground = true;
            // alertId serves both as the notification id passed to startForeground and as the
            // timer type.
            obj.alertId = obj.type;
            // Type 18 leaves currentTimerType unchanged, so its notification reuses the channel
            // and request code of the previous timer type.
            if (obj.alertId != NotificationUtil.SCHEDULE_START_ID) {
                currentTimerType = obj.alertId;
                // A delayed start skips the foreground step; zeroing delaySeconds means the later
                // startTrainTimer and startQueryUsageStatsTimer calls receive a delay of 0.
                if (obj.delaySeconds > 0) {
                    shouldForeground = false;
                    obj.delaySeconds = 0;
                }
            }
            if (obj.useWhitelist != null && !obj.useWhitelist.isEmpty()) {
                useWhitelist = obj.useWhitelist;
            }

            // The notification is built first because setUpNotification also creates the channel
            // that startForeground needs from API 26 on.
            if (shouldForeground) {
                Notification notification = setUpNotification(obj);
                startForeground(obj.alertId, notification);
                LogUtil.d(TAG, "startForeground time: " + System.currentTimeMillis() + ", obj.alertId: " + obj.alertId);
            }
            // Utils.appActivity is a static activity reference; initNotify receives it rather than
            // this service.
            NotificationUtil.initNotify(Utils.appActivity, obj);

            // Type 18 starts no countdown. It only shows the reservation overlay for the
            // object's scheduleId.
            if (obj.alertId == NotificationUtil.SCHEDULE_START_ID) {
                // The overlay timestamp is reset here, and createReservationFloatView stamps it
                // again unless the same schedule's overlay is already showing.
                FocusUtils.popupWindowTime = 0;
                createReservationFloatView(obj.scheduleId);
            } else {
                // Until the first tick, screen-on and unlock count from the timer's start.
                lockTimeStamp = System.currentTimeMillis();
                startTrainTimer(obj.alertId, cdTime, contentDesc, obj.delaySeconds);
                // Usage polling needs both the usage-stats permission and no no-query flag;
                // otherwise only the countdown runs.
                boolean haveAuth = AppActivity.cheackUsageStatsPermission();
                LogUtil.d(TAG, "haveAuth : " + haveAuth + ", noQueryUsage : " + noQueryUsage);
                if (haveAuth && !noQueryUsage) {
                    FocusUtils.popupWindowTime = 0;
                    startQueryUsageStatsTimer(obj.delaySeconds);
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "initNotification err : " + e);
        }
    }

    /**
     * Builds the ongoing, non-dismissable notification for the current type; tapping it opens
     * AppActivity. Channel id and request code both come from currentTimerType, so type 2 gives
     * channel "my_channel_02" and request code 2, and a later start of the same type updates that
     * PendingIntent through FLAG_UPDATE_CURRENT.
     */
    private Notification setUpNotification(NotifyObject obj) {
        LogUtil.d(TAG, "setUpNotification");
        Notification notification;
        String id = "my_channel_0" + currentTimerType;
        Intent intent = new Intent(this, AppActivity.class);
        String title = obj.title;
        String subTitle = obj.subText;
        String body = obj.content;
        PendingIntent pendingIntent;
        // API 31 and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, currentTimerType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, currentTimerType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // From API 26 a notification needs a channel; creating one with an existing id again does
        // not reset settings the user changed, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, id);
            // Low importance keeps the timer notification silent and out of heads-up display.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(id, obj.channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());
            if (subTitle != null && !subTitle.trim().isEmpty()) {
                builder.setSubText(subTitle);
            }
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder b = new NotificationCompat.Builder(this, id);
            b.setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis());
            if (subTitle != null && !subTitle.trim().isEmpty()) {
                b.setSubText(subTitle);
            }
            notification = b.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());
            if (subTitle != null && !subTitle.trim().isEmpty()) {
                builder.setSubText(subTitle);
            }
            notification = builder.build();
        }

        return notification;
    }

    /**
     * Catches the count up after the screen was off, when ticks were not reposted, then restarts
     * the ticks from the new value. For type 8 the missed seconds are added; for other types they
     * are subtracted, for example total 300 and diffTime 45 give 255, while total 30 and 45 give
     * -15, clamped to 0 so the next tick clears the notification. Type 8 with total -1 means
     * stopForeService already ran, so its notification is cleared instead.
     */
    public void continueToStartTrainTimer(int diffTime) {
        LogUtil.d(TAG, ">>>>continueToStartTrainTimer total: " + total + ", diff: " + diffTime);
        int reTotalTime = diffTime;
        if (currentTimerType == 8) {
            if (total == -1) {
                NotificationUtil.clearNotifyMsgById(8);
                return;
            } else {
                reTotalTime = total + diffTime;
            }
        } else {
            reTotalTime = total - diffTime;
        }
        if (reTotalTime < 0) {
            reTotalTime = 0;
        }

        // Uses currentTimerType, which initNotification never sets to SCHEDULE_START_ID.
        startTrainTimer(currentTimerType, reTotalTime, localContentText);
    }

    // 脱离应用时 启动定时器 用于检测是否再次打开应用
    public void continueToQueryUsageStatsTimer(int delay) {
        LogUtil.d(TAG, ">>>>continueToQueryUsageStatsTimer total: " + total + ", delayMillis: " + delay);
        // Polling resumes only while time remains; a total of 0 or the stop value -1 skips it, and
        // the no-argument overload skips it again when a poll is already queued.
        if (getLastTrainTime() > 0){
            startQueryUsageStatsTimer();
        }
    }

    public int getLastTrainTime() {
        return total;
    }

    /**
     * Overwrites the shared total without touching the queued tick, which reads the new value on
     * its next run.
     */
    public void updateTrainColdDownTime(int t) {
        LogUtil.d(TAG, ">>>>updateTrainColdDownTime total: " + total);
        total = t;
    }

    /**
     * Returns the uptime of the next whole second, never the current one: uptime 12345 gives
     * 13000, and 13000 gives 14000. Posting at these points keeps ticks on second boundaries
     * instead of drifting by the work each run does.
     */
    private long getTimerPostAtNextTime() {
        long nowMillis = SystemClock.uptimeMillis();
        return (nowMillis + (1000 - nowMillis % 1000));
    }

    /**
     * Returned by onBind; getService hands bound clients this instance so they can call the public
     * timer methods directly.
     */
    public class MyBinder extends Binder {
        public TrainTimerService getService() {
            return TrainTimerService.this;
        }
    }

    private final IBinder binder = new MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind");
        if(intent != null)
            initNotification(intent);

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * The only message code handled; its obj carries the broadcast action string.
     */
    public static final int SCREEN_BROADCAST_ON_RECEIVE = 0x00;
    /**
     * Receives screen broadcasts as messages so handleOnReceived runs on this handler's looper,
     * the one current when the service is constructed. Messages with another what or a null obj
     * are consumed and ignored.
     */
    public Handler screenBroadcastHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == SCREEN_BROADCAST_ON_RECEIVE) {
                if (msg.obj == null) {
                    return true;
                }
                handleOnReceived(msg.obj.toString());
            }
            return true;
        }
    });

    /**
     * Reacts to screen-off, screen-on and user-present only when the app is in the foreground or
     * holds usage-stats permission; otherwise the event is dropped and lockTimeStamp does not
     * move. Screen-off marks the start of the gap, and the later actions add back whole missed
     * seconds: off at 10.4 s and on at 17.9 s gives 7500 ms, divided down to 7 s.
     */
    private void handleOnReceived(String receivedAction) {
        boolean isForeGround = AppActivity.checkIsInForeGround();
        boolean haveAuth = AppActivity.cheackUsageStatsPermission();
        if (!isForeGround && !haveAuth){
            return;
        }
        switch (receivedAction){
            case Intent.ACTION_SCREEN_ON:
                LogUtil.d("Focus","actionScreenOn");
                // 没有使用权限游戏在前台 - 有权限放行
                if (isForeGround){
                    Utils.InfoToJs("actionScreenOn","");
                }
                try {
                    long current = new Date(System.currentTimeMillis()).getTime();
                    long diffTime = (current - lockTimeStamp) / 1000;
                    // The restarted ticks move the timestamp on, so a following ACTION_USER_PRESENT
                    // adds only the part of a second since the last tick, and no second is counted
                    // twice.
                    lockTimeStamp = current;
                    // The cap keeps the cast to int from wrapping to a negative number after a
                    // very long gap.
                    if (diffTime > Integer.MAX_VALUE) {
                        diffTime = Integer.MAX_VALUE;
                    }
                    continueToStartTrainTimer((int)diffTime);
                } catch (Exception e) {
                    LogUtil.d("Focus","actionScreenOn continueToStartTrainTimer err = ", e);
                }
                break;
            case Intent.ACTION_SCREEN_OFF:
                LogUtil.d("Focus","actionScreenOff");
                // The usage poll reads this flag and stops reposting while the screen is both
                // marked locked and off.
                AppActivity.isScreenLock = true;
                Utils.InfoToJs("actionScreenOff","");
                TrackingSdk.logEvent("focus_lock");

                Date date = new Date(System.currentTimeMillis());

                // Start of the locked interval that screen-on and user-present measure from. The
                // tick that comes next counts its second, moves it on and stops.
                lockTimeStamp = date.getTime();
                break;

            case Intent.ACTION_USER_PRESENT:
                // Unlock queues the usage poll before catching up the timer, so the poll is queued
                // even if the catch-up throws.
                LogUtil.d("Focus","actionScreenPresent");
                AppActivity.isScreenLock = false;
                Utils.InfoToJs("actionScreenPresent","");
                try {
                    if (haveAuth) {
                        // 有使用权限启动查询 无论app在前台后台
                        continueToQueryUsageStatsTimer(1000);
                    }

                    // Measures from whichever event or tick last moved lockTimeStamp, then moves
                    // it to now.
                    long current = new Date(System.currentTimeMillis()).getTime();
                    long diffTime = (current - lockTimeStamp) / 1000;
                    lockTimeStamp = current;
                    if (diffTime > Integer.MAX_VALUE) {
                        diffTime = Integer.MAX_VALUE;
                    }
                    continueToStartTrainTimer((int)diffTime);
                } catch (Exception e) {
                    LogUtil.d("Focus","after actionScreenPresent error : " + e);
                }
                break;
        }
    }

    /**
     * Resumes polling: does nothing while a poll is already queued, otherwise posts one half a
     * second after the next whole second.
     */
    public void startQueryUsageStatsTimer() {
        if (usageRunnableIsSetup){
            LogUtil.w(TAG, "startQueryUsageStatsTimer usageRunnable is setup.");
            return;
        }
        startQueryUsageStatsTimer(0);
    }

    /**
     * Replaces any queued poll with a new runnable and posts it at the next whole second plus 500
     * ms, or plus delaySeconds seconds. Each run checks whether the app is in the foreground and,
     * if not, asks AppActivity.handleQueryUsageStats about recent usage; the result decides
     * between the overlay path and polling again. A run that reposts nothing ends the chain until
     * a start method is called again.
     */
    public void startQueryUsageStatsTimer(int delaySeconds) {
        if (noQueryUsage || needStopQuery) {
            LogUtil.d(TAG,"startQueryUsageStatsTimer noQueryUsage: " + noQueryUsage + ", needStopQuery" + needStopQuery );
            return;
        }
        LogUtil.d(TAG,"startQueryUsageStatsTimer delaySeconds: " + delaySeconds);
        try {
            usageHandler.removeCallbacks(usageRunnable);
            usageRunnable = new Runnable() {
                @Override
                public void run() {
                    boolean inForeGround = false;
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // Cleared on entry, so any return without a repost leaves the no-argument
                    // start free to queue a new poll.
                    usageRunnableIsSetup = false;
                    LogUtil.d(TAG,"startQueryUsageStatsTimer");
                    if (noQueryUsage || needStopQuery) {
                        LogUtil.d(TAG,"startQueryUsageStatsTimer noQueryUsage: " + noQueryUsage + ", needStopQuery" + needStopQuery );
                        // A stop seen here also cancels the countdown ticks, not only this poll.
                        NotificationUtil.notifyHandler.removeCallbacks(runnable);
                        usageHandler.removeCallbacks(usageRunnable);
                        return;
                    }
                    inForeGround = AppActivity.checkIsInForeGround();
                    if (!inForeGround) {
                        // The query window is 2 seconds below API 29 and one hour from API 29 on.
                        int queryRangeSeconds = 2;
                        if (sdkVersion >= Build.VERSION_CODES.Q) {
                            queryRangeSeconds = 60 * 60;
                        }
                        boolean hadOpenOtherApp = AppActivity.handleQueryUsageStats(queryRangeSeconds);
                        // A false result leads to the overlay path.
                        if (!hadOpenOtherApp) {
                            LogUtil.d(TAG,"openOtherApp");
                            // A stopped timer gets no overlay and no repost.
                            if (total == -1) {
                                return;
                            }
                            // From API 29 the overlay is shown, only once because createFloatView
                            // returns while one exists, and the poll repeats each second so it can
                            // hide the overlay once the app is back in the foreground.
                            if (sdkVersion >= Build.VERSION_CODES.Q) {
                                createFloatView();
                                usageRunnableIsSetup = true;
                                usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
                            } else {
                                // 获取任务管理器
                                ActivityManager activityManager = (ActivityManager) Utils.appActivity.getSystemService(ACTIVITY_SERVICE);
                                // Below API 29 up to 100 running tasks are read, and the first
                                // whose top activity belongs to this package is moved to the
                                // front.
                                List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);
                                // Moving a task needs REORDER_TASKS; a moveTaskToFront failure is
                                // only logged and the return is still reported to JS.
                                int authResult = ContextCompat.checkSelfPermission(Utils.appActivity, Manifest.permission.REORDER_TASKS);
                                Log.d(TAG, "taskList = " + taskInfos + ", authResult: " + authResult);
                                if (authResult == PackageManager.PERMISSION_GRANTED) {
                                    // 遍历任务栈，查找自己的应用的任务
                                    for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                                        if (taskInfo.topActivity != null && taskInfo.topActivity.getPackageName().equals(Utils.appActivity.getPackageName())) {
                                            try {
                                                // 如果找到了自己的应用的任务，则将它调到最前台
                                                activityManager.moveTaskToFront(taskInfo.id, 0);
                                            } catch (Exception e) {
                                                Log.d(TAG, "moveTaskToFront e: " + e);
                                            }
                                            // 处理返回后的事件
                                            Utils.InfoToJs("onReturnFromOtherApp","");
                                            // Polls again after 2 s; when no task matches, the
                                            // loop ends without a repost and polling stops.
                                            usageRunnableIsSetup = true;
                                            usageHandler.postDelayed(usageRunnable, 2000);
                                            break;
                                        }
                                    }
                                } else {
                                    // 请求权限（如果没有授予的话）
                                    ActivityCompat.requestPermissions(Utils.appActivity, new String[]{Manifest.permission.REORDER_TASKS}, 1001);
                                    // Request code 1001 goes to the activity's permission
                                    // callback, and the poll retries after 2 s.
                                    usageRunnableIsSetup = true;
                                    usageHandler.postDelayed(usageRunnable, 2000);
                                }
                            }
                        } else {
                            LogUtil.d(TAG,"AppActivity.isScreenLock = " + AppActivity.isScreenLock );
                            // With a true result the poll repeats each second unless the screen is
                            // both marked locked and off; then it stops until user-present
                            // restarts it through continueToQueryUsageStatsTimer.
                            if (!AppActivity.isScreenLock || AppActivity.isScreenOn()) {
                                LogUtil.d(TAG,"not openOtherApp handler.postDelayed");
                                usageRunnableIsSetup = true;
                                usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
                            }
                        }
                    } else {
                        // In the foreground the poll hides the other-app overlay from API 29 on
                        // and does not repost.
                        if (sdkVersion >= Build.VERSION_CODES.Q) {
                            hidePopupWindow();
                        }
                    }
                }
            };
            // Marked as set before posting so the no-argument start does not queue a second poll.
            usageRunnableIsSetup = true;
            // With uptime 12345, delay 0 posts at 13500 and delay 3 posts at 16000.
            if (delaySeconds == 0) {
                usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime() + 500);
            } else {
                usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime() + (delaySeconds * 1000L));
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"startQueryUsageStatsTimer e = " + e);
        }
    }

    /**
     * 初始化计时器
     *
     * @param alertId       计时器类型
     * @param disTotal      持续时间
     * @param contentText   拼接通知描述
     */
    public void startTrainTimer(final int alertId, int disTotal, final String contentText) {
        // Starts with no delay, at the next whole second.
        startTrainTimer(alertId, disTotal, contentText, 0);
    }

    /**
     * Stores the start value and restarts the tick chain: any queued tick is removed, and a new
     * runnable fires at the next whole second plus delaySeconds, for example uptime 12345 and
     * delay 2 give 15000. Each countdown tick decrements total and rewrites the notification, so a
     * start of 3 shows 2, 1 and 0 and the fourth tick clears it. Ticks repost only while the
     * screen is on, leaving the gap to continueToStartTrainTimer.
     */
    public void startTrainTimer(final int timerType, int disTotal, final String contentText, int delaySeconds) {
        // Both values are static and are assigned before the type check, so a type-18 call still
        // overwrites the shared countdown.
        total = disTotal;
        localContentText = contentText;
        LogUtil.w(TAG, ">>>>startTrainTimer total: " + total + ",type: " + timerType);
        if (timerType == NotificationUtil.SCHEDULE_START_ID) {
            return;
        }
        try {
            NotificationUtil.notifyHandler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Screen-on and unlock add the seconds since this tick, the last one counted.
                    lockTimeStamp = System.currentTimeMillis();
                    // Type 8 counts up with no limit and ends only when its runnable is removed or
                    // the screen goes off.
                    if (timerType == 8) {
                        total++;
                        NotificationUtil.updateNotification(timerType, contentText + FocusUtils.stringColdDownTime(total));
                        if (AppActivity.isScreenOn()) {
                            NotificationUtil.notifyHandler.postAtTime(this, getTimerPostAtNextTime());
                        }
                    } else if (total > 0 && NotificationUtil.notifyObjectMap.containsKey(timerType)) {
                        total--;
                        NotificationUtil.updateNotification(timerType, contentText + FocusUtils.stringColdDownTime(total));
                        if (AppActivity.isScreenOn()) {
                            NotificationUtil.notifyHandler.postAtTime(this, getTimerPostAtNextTime());
                        }
                    } else {
                        // End of a countdown: when the app is not in the foreground the
                        // reservation overlay is removed on this thread, then the notification is
                        // cleared.
                        boolean isForeGround = AppActivity.checkIsInForeGround();
                        LogUtil.d(TAG,"clearNotifyMsgById startTrainTimer alertId = " + timerType + ", isForeGround: " + isForeGround);
                        if (!isForeGround){
                            hideReservationPopupWindow(true);
                        }
                        NotificationUtil.clearNotifyMsgById(timerType);
                    }
                }
            };
            long nowMillTime = SystemClock.uptimeMillis();
            long firstPostAtTime = nowMillTime + (1000 - nowMillTime % 1000) + delaySeconds * 1000L;
            NotificationUtil.notifyHandler.postAtTime(runnable, firstPostAtTime);
        } catch (Exception e) {
            LogUtil.e(TAG,"startTrainTimer e = " + e);
        }
    }

    /**
     * Stops ticks and polls, sets total to -1, hides both overlays, drops the schedule's timer
     * data and leaves the foreground. It does nothing while a reservation overlay exists or is
     * flagged, so that overlay and the foreground state outlast a stop request until the overlay
     * is hidden.
     */
    public void stopForeService() {
        LogUtil.d(TAG,"stopForeService total: " + total);
        try {
            boolean reservationPopupIsExist = (mWindowManager != null && mReservationFloatLayout != null) || hadReservationStartPopup;
            if (reservationPopupIsExist) {
                LogUtil.w(TAG,"stopForeService not run. reservationPopup is exist!");
                return;
            }
            // Any later start attempt or poll run sees this flag and does nothing.
            needStopQuery = true;
            usageRunnableIsSetup = false;
            NotificationUtil.notifyHandler.removeCallbacks(runnable);
            usageHandler.removeCallbacks(usageRunnable);
            // -1 tells continueToStartTrainTimer (type 8) and the usage poll that the timer was
            // stopped, and makes getLastTrainTime block polling restarts.
            total = -1;
            hidePopupWindow();
            hideReservationPopupWindow();
            NotificationUtil.removeTimerData(reservationPopupScheduleId);
            LogUtil.d(TAG,"AppActivity.isBindService = " + AppActivity.isBindService);
            // Passing true also removes the ongoing notification.
            stopForeground(true);

        } catch (Exception e) {
            LogUtil.d(TAG,"stopForeService err: " + e);
        }
    }

    /**
     * Hides both overlays first, the reservation one on this thread, so that the reservation check
     * in stopForeService no longer returns early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG,"onDestroy total: " + total);
        hidePopupWindow();
        hideReservationPopupWindow(true);
        stopForeService();
    }

    /**
     * Hides the other-app overlay: resets the overlay timestamp when the alarm check passes,
     * cancels the heads-up notification and the home listener, and removes the view on a new
     * thread. hadStartPopup is cleared at once, so a new overlay may be requested before that
     * removal has run.
     */
    public void hidePopupWindow() {
        LogUtil.d(TAG,"hidePopupWindow total: " + total);
        if (FocusUtils.checkPopupWindowAlarmSuccess()) {
            FocusUtils.popupWindowTime = 0;
        }
        NotificationUtil.cancelHeadsUpUseOtherApp();
        unregisterHomeListener();
        new Thread(new Runnable() {
            public void run() {
                closeFloatLayout();
            }
        }).start();
        hadStartPopup = false;
    }

    public void hideReservationPopupWindow() {
        hideReservationPopupWindow(false);
    }

    private void unregisterHomeListener() {
        if (homeListenerRegistered) {
            homeListenerRegistered = false;
            getApplicationContext().unregisterReceiver(homeListenerReceiver);
        }
    }

    /**
     * Passing true removes the view on the calling thread, as onDestroy and the end of a countdown
     * request; false removes it on a new thread. The flag is cleared at once in both cases.
     */
    public void hideReservationPopupWindow(boolean hideImmediately) {
        LogUtil.d(TAG,"hideReservationPopupWindow.");
        if (hideImmediately) {
            closeReservationFloatLayout();
        } else {
            new Thread(new Runnable() {
                public void run() {
                    closeReservationFloatLayout();
                }
            }).start();
        }

        hadReservationStartPopup = false;
    }

    /**
     * Removes the overlay only when both the window manager and the layout exist; the reference is
     * nulled only after removeView returns, so on failure the error is logged and the layout stays
     * set, which keeps createFloatView's existence check true.
     */
    private void closeFloatLayout() {
        try {
            if (mWindowManager != null) {
                if (mFloatLayout != null) {
                    mWindowManager.removeView(mFloatLayout);
                    mFloatLayout = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e("closeFloatLayout err: " + e);
        }

    }

    /**
     * Same rule as closeFloatLayout, applied to the reservation overlay.
     */
    private void closeReservationFloatLayout() {
        try {
            if (mWindowManager != null) {
                if (mReservationFloatLayout != null) {
                    mWindowManager.removeView(mReservationFloatLayout);
                    mReservationFloatLayout = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e("closeReservationFloatLayout err: " + e);
        }

    }

    /****************************  使用其他应用提示框  ************************************************/
    private void createFloatView() {
        boolean popupIsExist = (mWindowManager != null && mFloatLayout != null) || hadStartPopup;
        if (popupIsExist) {
            LogUtil.i(TAG, "already have popupWindow");
            return;
        }
        if (hadReservationStartPopup) {
            LogUtil.i(TAG, "already have reservation popupWindow");
            return;
        }
        if (FocusUtils.checkPopupWindowAlarmSuccess()) {
            FocusUtils.popupWindowTime = System.currentTimeMillis();
            LogUtil.i(TAG, "createFloatView popupWindowTime: " + FocusUtils.popupWindowTime);
            popupWindowCdTime = 20;
        } else {
            popupWindowCdTime = 0;
        }
        startPopupWindowCd();
        hadStartPopup = true;
        NotificationUtil.notifyHeadsUpUseOtherApp();
        boolean havePopupWindowAuth = Utils.checkPopupWindowPermission();
        if (!havePopupWindowAuth) {
            LogUtil.i(TAG, "no popupWindow auth");
            return;
        }
        Context context = getApplicationContext();
        // 获取WindowManager管理者
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LogUtil.i(TAG, "mWindowManager--->" + mWindowManager);
        // wmParams is built only once and after mWindowManager is set, because initWmParams reads
        // the display size from it.
        if (wmParams == null) {
            initWmParams();
        }

        // The view is inflated and added on the activity's UI thread; with no activity, the flag
        // stays set and no view appears.
        if (Utils.appActivity != null) {
            Utils.appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.activity_popupwindow, null);
                        // 添加mFloatLayout
                        mWindowManager.addView(mFloatLayout, wmParams);
                        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        // Unregistering first means repeated overlays never register the receiver
                        // twice.
                        unregisterHomeListener();
                        homeListenerRegistered = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getApplicationContext().registerReceiver(homeListenerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            getApplicationContext().registerReceiver(homeListenerReceiver, intentFilter);
                        }
                        if (mFloatLayout != null) {
                            backBtn = mFloatLayout.findViewById(R.id.backBtn);
                            backBtn.setText(FocusUtils.popupWindowBtnDesc);
                            // On the three listed device types the back button only opens
                            // AppActivity and leaves the overlay for the usage poll to hide; on
                            // all others it also hides the overlay at once.
                            String type = Utils.getMobileType().toLowerCase();
                            switch (type) {
                                case "oppo":
                                case "vivo":
                                case "xiaomi":
                                    backBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogUtil.d(TAG, "backBtn click.");
                                            Intent mIntent = new Intent(getApplicationContext(), AppActivity.class);
                                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(mIntent);
                                        }
                                    });
                                    break;
                                default:
                                    backBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogUtil.d(TAG, "backBtn click.");
                                            Intent mIntent = new Intent(getApplicationContext(), AppActivity.class);
                                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(mIntent);
                                            hidePopupWindow();
                                        }
                                    });
                            }
                            popupDescText = mFloatLayout.findViewById(R.id.descText);
                            popupDescText.setText(FocusUtils.popupWindowDesc);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "FloatLayout findViewById error: " + e);
                    }
                }
            });
        }

        // These run right after the inflation is posted, possibly before mFloatLayout exists, in
        // which case they return; the countdown runnable refreshes both each second.
        showPopupWindowCdDesc();
        showPopupWindowImage();

    }

    /****************************  预约提示框  ************************************************/
    private void createReservationFloatView(String scheduleId) {
        boolean popupIsExist = (mWindowManager != null && mReservationFloatLayout != null) || hadReservationStartPopup;
        boolean isSameScheduleId = scheduleId != null && !scheduleId.isEmpty() && scheduleId.equals(reservationPopupScheduleId);
        LogUtil.i(TAG, "createReservationFloatView popupIsExist: " + popupIsExist + ", isSameScheduleId:" + isSameScheduleId + ",scheduleId:" + scheduleId);
        if (popupIsExist) {
            if (isSameScheduleId) {
                LogUtil.i(TAG, "already have same reservation popupWindow");
                return;
            } else {
                hideReservationPopupWindow(true);
                LogUtil.i(TAG, "already have reservation popupWindow, remove old one");
            }
        }
        FocusUtils.popupWindowTime = System.currentTimeMillis();
        LogUtil.i(TAG, "createReservationFloatView popupWindowTime: " + FocusUtils.popupWindowTime);
        reservationPopupScheduleId = scheduleId;
        hadReservationStartPopup = true;
        Context context = getApplicationContext();
        // 获取WindowManager管理者
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LogUtil.i(TAG, "mWindowManager--->" + mWindowManager);
        if (wmParams == null) {
            initWmParams();
        }

        if (Utils.appActivity != null) {
            Utils.appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        mReservationFloatLayout = (RelativeLayout) inflater.inflate(R.layout.reservation_popupwindow, null);
                        // 添加mReservationFloatLayout
                        mWindowManager.addView(mReservationFloatLayout, wmParams);
                        // All texts come from FocusUtils by scheduleId.
                        if (mReservationFloatLayout != null) {
                            reservationCancelBtn = mReservationFloatLayout.findViewById(R.id.cancelBtn);
                            reservationCancelBtn.setText(FocusUtils.getReservationPopupWindowCancelBtnDesc(scheduleId));
                            reservationEnterBtn = mReservationFloatLayout.findViewById(R.id.enterBtn);
                            reservationEnterBtn.setText(FocusUtils.getReservationPopupWindowEnterBtnDesc(scheduleId));
                            // Both branches set the same listeners: cancel hides the overlay, and
                            // enter opens AppActivity in a new task and then hides it.
                            String type = Utils.getMobileType().toLowerCase();
                            switch (type) {
                                case "oppo":
                                case "vivo":
                                case "xiaomi":
                                    reservationCancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogUtil.d(TAG, "cancelBtn click.");
                                            hideReservationPopupWindow();
                                        }
                                    });
                                    reservationEnterBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogUtil.d(TAG, "enterBtn click.");
                                            Intent mIntent = new Intent(getApplicationContext(), AppActivity.class);
                                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(mIntent);
                                            hideReservationPopupWindow();
                                        }
                                    });
                                    break;
                                default:
                                    reservationCancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogUtil.d(TAG, "cancelBtn click.");
                                            hideReservationPopupWindow();
                                        }
                                    });
                                    reservationEnterBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogUtil.d(TAG, "enterBtn click.");
                                            Intent mIntent = new Intent(getApplicationContext(), AppActivity.class);
                                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(mIntent);
                                            hideReservationPopupWindow();
                                        }
                                    });
                            }
                            reservationPopupDescText = mReservationFloatLayout.findViewById(R.id.descText);
                            reservationPopupDescText.setText(FocusUtils.getReservationPopupWindowDesc(scheduleId));
                            TextView reservationText = mReservationFloatLayout.findViewById(R.id.reservationText);
                            reservationText.setText(FocusUtils.getReservationPopupWindowScheduleName(scheduleId));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "FloatLayout findViewById error: " + e);
                    }
                }
            });
        }
    }

    /**
     * Fills the shared layout params for a full-screen overlay that takes no focus, lets outside
     * touches through and may extend under a display cutout from API 28 on. It must run after
     * mWindowManager is set, and the size is read only once, so later overlays keep the dimensions
     * measured at first creation.
     */
    private void initWmParams() {
        // 初始化WindowManager.LayoutParams
        wmParams = new WindowManager.LayoutParams();
        // 显示在屏幕最顶层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 apps may add overlays only as TYPE_APPLICATION_OVERLAY;
            // TYPE_SYSTEM_ALERT is used below that.
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 、窗口样式
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 第一个悬浮窗外触屏事件可以传递下层窗口
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN // 窗口布局占满整个屏幕
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 表示系统允许将该窗口部分或全部移动到屏幕外处理并且忽略其它窗口相交处理规则
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // 设置悬浮窗口大小
        Point p = new Point();
        // getRealSize includes the system bar areas, so the overlay covers the whole display.
        mWindowManager.getDefaultDisplay().getRealSize(p);
        LogUtil.d(TAG, "p.y: layout, " + p.y);
        wmParams.width = p.x;
        wmParams.height = p.y;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
    }


    /**
     * Restarts the overlay countdown on whole seconds. While popupWindowCdTime is above 0 each run
     * decrements it, refreshes the overlay's text and image and reposts; once it is 0 the run
     * shows the fail text and stops. From 20 that is 20 decrementing runs and the fail text on the
     * 21st; from 0 the first run shows it.
     */
    private void startPopupWindowCd(){
        try {
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowRunnable = new Runnable() {
                @Override
                public void run() {
                    if (popupWindowCdTime > 0) {
                        popupWindowCdTime--;
                        if (mFloatLayout != null) {

                            // 后置弹窗，需要更新描述
                            if (total == 0 && FocusUtils.checkPopupWindowAlarmSuccess()) {
                                FocusUtils.popupWindowTime = 0;
                                NotificationUtil.headsUpNotifyTime = 0;
                                popupDescText= mFloatLayout.findViewById(R.id.descText);
                                popupDescText.setText(FocusUtils.popupWindowSuccessWord);
                            }
                            showPopupWindowCdDesc();
                            showPopupWindowImage();
                        }
                        popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
                    } else {
                        if (mFloatLayout != null) {
                            popupDescText= mFloatLayout.findViewById(R.id.descText);
                            popupDescText.setText(FocusUtils.popupWindowFailWord);
                        }
                    }
                }
            };
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            LogUtil.e(TAG, "startPopupWindowCd error: " + e);
        }
    }

    /**
     * Shows the main timer when under 20 seconds remain, otherwise the overlay's own countdown;
     * for example total 12 shows 12 seconds and total 300 shows popupWindowCdTime.
     */
    private void showPopupWindowCdDesc(){
        if (mFloatLayout == null) {
            return;
        }
        popupCdText = mFloatLayout.findViewById(R.id.countDownText);
        if (total < 20) {
            popupCdText.setText(FocusUtils.stringColdDownTime(total));
        } else {
            popupCdText.setText(FocusUtils.stringColdDownTime(popupWindowCdTime));
        }
    }

    /**
     * Uses the same 20-second threshold as showPopupWindowCdDesc to choose between the two images.
     */
    private void showPopupWindowImage(){
        if (mFloatLayout == null) {
            return;
        }
        popupImage = mFloatLayout.findViewById(R.id.cloudPic);
        if (total < 20) {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic2));
        } else {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic));
        }
    }
}
