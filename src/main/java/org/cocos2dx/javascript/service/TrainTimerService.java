/*
 * Runs a bound foreground service that counts a training timer down once per second, rewriting an
 * ongoing notification with the remaining time, and, when usage-stats access is granted, checks
 * each second whether the user has left the app for another one. initNotification, called from
 * onBind, builds and starts the foreground notification, then starts the countdown and the usage
 * poll. On Android Q and later a detected switch shows a full-screen overlay with its own 20-tick
 * countdown and a home-key receiver; on older versions the app's task is moved back to the front
 * and the script side is told. Timer state (total, the handlers and runnables) is static and so
 * shared across service instances; stopForeService cancels all three loops and removes the
 * overlay.
 */
package org.cocos2dx.javascript.service;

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
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.shikudo.focus.google.R;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;
import org.cocos2dx.javascript.service.notification.NotificationUtil;
import org.cocos2dx.javascript.service.notification.NotifyObject;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TrainTimerService extends Service {

    private static final String TAG = "TrainTimerService";
    public static final int TRAIN_TIMER_NOTIFICATION_ID = 2;

    /**
     * Seconds left on the training countdown; the tick runnable decrements it, and the overlay
     * reads it to switch image and text once fewer than 20 seconds remain.
     */
    private static int total = 0;
    static Handler handler = new Handler();

    private static Runnable runnable;
    /**
     * Prefix for the notification text, kept so continueToStartTrainTimer can restart the
     * countdown with the same wording.
     */
    private static String localContentText = "";

    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    NotificationManager notificationManager;
    RelativeLayout mFloatLayout;

    Button backBtn;
    TextView popupCdText;
    TextView popupDescText;
    ImageView popupImage;
    /**
     * Set as soon as the overlay countdown starts, even when the overlay itself cannot be added,
     * so later polls return early from createFloatView until hidePopupWindow clears it.
     */
    boolean hadStartPopup = false;
    /**
     * Tracks whether homeListenerReceiver is registered, so unregistering happens at most once per
     * registration.
     */
    boolean homeReceiverRegistered = false;

    /**
     * Remaining ticks of the overlay countdown; createFloatView sets it to 20 or 0 and
     * stopForeService forces it to 0.
     */
    private static int popupWindowCdTime = 20;
    private static Handler popupWindowHandler = new Handler();
    private static Runnable popupWindowRunnable;
    static Handler usageHandler = new Handler();
    public static Runnable usageRunnable;

    /**
     * Returned from onBind so a bound client can reach this instance through getService and drive
     * the timer methods directly.
     */
    private TrainTimerService.MyBinder binder = new TrainTimerService.MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // The binder is returned even for a null intent, but then no notification or timer is
        // started.
        if (intent != null) {
            initNotification(intent);
        }
        return binder;
    }

    public void initNotification(Intent intent) {
        Log.d(TAG, "initNotification");
        try {

            // Local value that shadows the static total; startTrainTimer copies it into the shared
            // field.
            int total = intent.getIntExtra("KEY_TIMER_CD_TIME", 0);
            String contentDesc = intent.getStringExtra("KEY_TIMER_CONTENT_DESC");
            boolean noQueryUsage = intent.getBooleanExtra("KEY_TIMER_NO_QUERY_USAGE", false);
            NotifyObject notifyObject = (NotifyObject) intent.getSerializableExtra("KEY_TIMER_OBJ");
            // Must be assigned before setUpNotification, which uses it to create the channel on
            // Android O and later.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = setUpNotification(notifyObject);
            startForeground(TRAIN_TIMER_NOTIFICATION_ID, notification); // 绑定到前台
            NotificationUtil.initNotify(AppActivity.getContext(), notifyObject);

            // 开始任务
            startTrainTimer(notifyObject.alertId, total, contentDesc);
            // Any exception in this block, such as a missing NotifyObject extra, is only printed,
            // leaving the service without a started timer.
            boolean haveAuth = AppActivity.cheackUsageStatsPermission();

            Log.d(TAG, "haveAuth : " + haveAuth);
            Log.d(TAG, "noQueryUsage : " + noQueryUsage);
            // The usage poll runs only when usage-stats permission is granted and the caller did
            // not opt out through the extra.
            if (haveAuth && !noQueryUsage) {
                // 重置弹窗
                Utils.popupWindowTime = 0;
                startQueryUsageStatsTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新定时器
    private void startPopupWindowCd() {
        try {
            // The previous runnable is cancelled before the field is replaced, otherwise the old
            // loop would keep ticking alongside the new one.
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run spends one tick and reposts; starting from 20, twenty runs count
                    // down to 0 and the twenty-first shows the fail word and stops the loop.
                    if (popupWindowCdTime > 0) {
                        popupWindowCdTime--;
                        if (mFloatLayout != null) {

                            // 后置弹窗，需要更新描述
                            if (total == 0 && Utils.checkPopupWindowAlarmSuccess()) {
                                Utils.popupWindowTime = 0;
                                NotificationUtil.headsUpNotifyTime = 0;
                                popupDescText= (TextView) mFloatLayout.findViewById(R.id.descText);
                                popupDescText.setText(Utils.popupWindowSuccessWord);
                            }
                            showPopupWindowCdDesc();
                            showPopupWindowImage();
                        }
                        popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
                    } else {
                        if (mFloatLayout != null) {
                            popupDescText= (TextView) mFloatLayout.findViewById(R.id.descText);
                            popupDescText.setText(Utils.popupWindowFailWord);
                        }
                    }
                }
            };
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            Log.e(TAG, "startPopupWindowCd error: " + e);
        }
    }

    // 更新定时器
    public void startTrainTimer(final int alertId, int newTotal, String contentText) {
        // The shared total and prefix are replaced before the new runnable is posted, so a restart
        // overrides any count still in progress.
        total = newTotal;
        localContentText = contentText;
        Log.e(TAG, "startPopupWindowCd total: " + total);
        try {
            handler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The tick continues only while seconds remain and alertId is still in
                    // NotificationUtil.notifyObjectMap; for example total 3661 becomes 3660 and
                    // the notification shows the prefix plus "01:01:00".
                    if (total > 0 && NotificationUtil.notifyObjectMap.containsKey(alertId)) {
                        total--;
                        NotificationUtil.updateNotification(alertId, contentText + stringColdDownTime(total));

                        // With the screen off the chain is not reposted and the count freezes;
                        // resuming relies on a later call such as continueToStartTrainTimer, which
                        // subtracts the elapsed seconds.
                        if (AppActivity.isScreenOn()) {
                            handler.postAtTime(runnable, getTimerPostAtNextTime());
                        }
                    } else {
                        // Reached when the count hits zero or the entry has left the map, and the
                        // notification is cleared.
                        NotificationUtil.clearNotifyMsgById(alertId);
                    }
                }
            };
            handler.removeCallbacks(runnable);
            handler.postAtTime(runnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            Log.e(TAG, "startTrainTimer e = " + e);
        }
    }

    // 将秒数格式化为 hh:mm:ss
    private static String stringColdDownTime(long t) {
        // Splits seconds into hours, minutes and seconds; for example 3725 gives h=1,
        // m=(3725-3600)/60=2, s=5, so "01:02:05". Hours are not capped, so 360000 gives
        // "100:00:00".
        int h = (int) (t / 3600);
        int m = (int) ((t - h * 3600) / 60);
        int s = (int) (t - h * 3600 - m * 60);
        String mm = m < 10 ? "0" + m : ("" + m);
        String ss = s < 10 ? "0" + s : ("" + s);

        String hh = (h < 10) ? "0" + h : "" + h;
        return hh + ":" + mm + ":" + ss;
    }

    public void updateTrainColdDownTime(int newTotal) {
        // Changes only the shared count; a running tick picks the new value up on its next second
        // without being restarted.
        total = newTotal;
    }

    public int getLastTrainTime() {
        return total;
    }

    public void continueToQueryUsageStatsTimer(int accumulationTime) {
        // The argument is only logged; the poll simply restarts from the next second boundary.
        Log.d(TAG, "continueToQueryUsageStatsTimer delayMillis = " + accumulationTime);
        startQueryUsageStatsTimer();
    }

    public void continueToStartTrainTimer(int accumulationTime) {
        Log.d(TAG, "continueToStartTrainTimer diff = " + accumulationTime);
        // Elapsed seconds are subtracted and clamped at zero; for example total 100 and 30 elapsed
        // restart at 70, while 120 elapsed restarts at 0, so the first tick clears the
        // notification.
        int newTotal = total - accumulationTime;
        if (newTotal < 0) {
            newTotal = 0;
        }
        // The restarted tick checks and updates the notification under TRAIN_TIMER_NOTIFICATION_ID
        // as its alertId.
        startTrainTimer(TRAIN_TIMER_NOTIFICATION_ID, newTotal, localContentText);
    }

    // 获取新的更新时间
    private long getTimerPostAtNextTime() {
        long now = SystemClock.uptimeMillis();
        // Rounds up to the next whole second of uptime so ticks land on second boundaries; now
        // 12345 gives 13000, and now 13000 gives 14000, so a post is never immediate. Uptime
        // pauses in deep sleep, delaying ticks there.
        return now + (1000 - now % 1000);
    }

    // 开始查询APP切换统计
    public void startQueryUsageStatsTimer() {
        try {
            // Cancels any pending poll so that repeated calls never run two polling loops.
            usageHandler.removeCallbacks(usageRunnable);
            usageRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "startQueryUsageStatsTimer");
                    // While the app is in the foreground nothing is queried and the loop is not
                    // reposted; on Q and later any overlay is hidden instead.
                    if (!AppActivity.isInForeGround()) {
                        boolean openOtherApp = false;
                        // 查询并判断是否切换了APP
                        int lastTimeMinute = 60 * 60;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            lastTimeMinute = 2;
                        }
                        if (!AppActivity.handleQueryUsageStats(lastTimeMinute)) {
                            Log.d(TAG, "openOtherApp");
                            openOtherApp = true;
                        }
                        if (!openOtherApp) {
                            Log.d(TAG, "AppActivity.isScreenLock = " + AppActivity.isScreenLock);
                            // 只置于后台时不查询
                            if (!AppActivity.isScreenLock || AppActivity.isScreenOn()) {

                                Log.d(TAG, "not openOtherApp handler.postDelayed");

                                usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // createFloatView returns early if an overlay is already up, so
                                // polling every second does not stack overlays.
                                createFloatView();
                                usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
                            } else {
                                ActivityManager activityManager = (ActivityManager) AppActivity.getContext().getSystemService(ACTIVITY_SERVICE);
                                // Lists up to 100 running tasks, looks for the one whose top
                                // activity belongs to this package, brings it to the front,
                                // notifies the script layer on the GL thread, then polls again two
                                // seconds later. If no task matches, the poll is not reposted.
                                List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
                                Log.d(TAG, "taskList = " + taskList);
                                for (ActivityManager.RunningTaskInfo rti : taskList) {
                                    // 找到本应用的 task，并将它切换到前台
                                    if (rti.topActivity.getPackageName().equals(AppActivity.getContext().getPackageName())) {
                                        activityManager.moveTaskToFront(rti.id, 0);
                                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppActivity.InfoToJs("onReturnFromOtherApp", "");
                                            }
                                        });
                                        usageHandler.postDelayed(usageRunnable, 2000);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            hidePopupWindow();
                        }
                    }
                }
            };
            // The first check runs at the next whole second, not immediately.
            usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            Log.e(TAG, "startQueryUsageStatsTimer e = " + e);
        }
    }

    // 停止定时器
    public void stopForeService() {

        Log.d(TAG, "stopForeService");
        try {
            // 先停止计时器
            total = 0;
            handler.removeCallbacks(runnable);

            usageHandler.removeCallbacks(usageRunnable);

            popupWindowCdTime = 0;
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            hidePopupWindow();

            Log.d(TAG, "AppActivity.isBindService = " + AppActivity.isBindService);
            //前台服务与在此摧毁删除通知栏的必须实现一个
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }


    public class MyBinder extends Binder {
        public TrainTimerService getService() {
            return TrainTimerService.this;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Cancels all timers before the superclass teardown; the second hidePopupWindow finds
        // mFloatLayout already null, so only the alarm check, heads-up cancel and flag reset
        // repeat.
        stopForeService();

        super.onDestroy();

        hidePopupWindow();
    }

    private android.app.Notification setUpNotification(NotifyObject notifyObject) {
        Log.d(TAG, "setUpNotification");
        android.app.Notification notification = null;
        Intent intent = new Intent(this, AppActivity.class);

        String title = notifyObject.title;
        String subText = notifyObject.subText;
        String content = notifyObject.content;

        // 使用PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, TRAIN_TIMER_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 安卓8.0以上需要通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel is required; createNotificationChannel is called on every
            // build, and re-creating an existing channel id does not create a second channel.
            Notification.Builder builder = new Notification.Builder(this, "my_channel_02");
            String CHANNEL_ONE_ID = "my_channel_02";
            String CHANNEL_ONE_NAME = "Focus";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());

            // Subtext is set only when it has non-blank content, in each branch.
            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(subText);
            }

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_02");
            builder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis());

            // 普通通知栏

            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(subText);
            }
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(this);
            builder
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());

            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(subText);
            }
            notification = builder.build();
        }

        return notification;
    }

    private void initWmParams() {
        // 设置LayoutParams(全局变量）相关参数
        wmParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O; earlier versions use
            // TYPE_SYSTEM_ALERT.
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.RGBA_8888; // 图片非矩形,背景透明
        // The window takes no focus and lets touches outside its bounds pass on, and may extend
        // beyond the screen decor.
        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // 修改支持刘海屏获取正确分辨率,获取真实屏幕宽高,会包括statusBar和navigationBar
        Display display = mWindowManager.getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        Log.d(TAG, "p.y: layout, " + p.y);

        wmParams.width = p.x;
        wmParams.height = p.y;
        // Anchoring at the top-left with the real display size makes the overlay cover the whole
        // screen.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    private void showPopupWindowImage() {

        if (mFloatLayout == null) {
            return;
        }
        popupImage = mFloatLayout.findViewById(R.id.cloudPic);
        // Under 20 seconds of training left, the second image is shown.
        if (total < 20) {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic2));
        } else {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic));
        }
    }

    private void showPopupWindowCdDesc() {

        if (mFloatLayout == null) {
            return;
        }
        popupCdText = mFloatLayout.findViewById(R.id.countDownText);
        // Under 20 seconds of training left, the overlay shows the training time; otherwise it
        // shows the popup countdown, e.g. total 600 with 12 ticks left shows "00:00:12".
        if (total < 20) {
            popupCdText.setText(stringColdDownTime(total));
        } else {
            popupCdText.setText(stringColdDownTime(popupWindowCdTime));
        }
    }

    private void createFloatView() {
        // 判断是否已经存在浮窗
        if (mWindowManager != null && mFloatLayout != null || hadStartPopup) {
            Log.i(TAG, "already have popupWindow");
            return;
        }

        // 弹窗前重置定时器
        if (Utils.checkPopupWindowAlarmSuccess()) {
            Utils.popupWindowTime = System.currentTimeMillis();
            popupWindowCdTime = 20;
        } else {
            popupWindowCdTime = 0;
        }

        // The countdown and flag start before the permission check, so without overlay permission
        // only the heads-up notice and countdown run, and repeats stay blocked until
        // hidePopupWindow.
        startPopupWindowCd();
        hadStartPopup = true;

        NotificationUtil.notifyHeadsUpUseOtherApp();

        // 判断是否有弹窗权限
        if (!Utils.checkPopupWindowPermission()) {
            Log.i(TAG, "no popupWindow auth");
            return;
        }

        // 获取WindowManager
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        // Layout parameters are built once and reused for every later overlay.
        if (wmParams == null) {
            initWmParams();
        }

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.activity_popupwindow, null);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        // 监听home键
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context each time an overlay is added, and unregistered
        // when the popup is hidden.
        unregisterHomeReceiver();
        // Registered on the application context, so it must be unregistered through that same
        // context, which unregisterHomeReceiver does.
        getApplicationContext().registerReceiver(homeListenerReceiver, intentFilter);
        homeReceiverRegistered = true;


        //浮动窗口按钮
        backBtn = mFloatLayout.findViewById(R.id.backBtn);

        // 某些厂商不允许添加按钮，隐藏并且直接跳转会占用手势
        switch (Utils.getMobileType().toLowerCase()) {
            case "oppo":
            case "vivo":
            case "xiaomi":
                backBtn.setVisibility(View.GONE);
                break;
            default:
                backBtn.setVisibility(View.VISIBLE);
                // 占用手势栏，需要实现虚拟按钮，否则关闭掌机状态无法用按钮返回
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //直接目标跳转到应用的首页Activity
                        Intent intent = new Intent(getApplicationContext(), AppActivity.class);
                        // NEW_TASK is required to start an activity from a non-activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);

                        hidePopupWindow();
                    }
                });
                backBtn.setText(Utils.popupWindowBtnDesc);
                break;
        }

        // The text, countdown and image are filled at once instead of waiting for the first tick.
        popupDescText = (TextView) mFloatLayout.findViewById(R.id.descText);
        popupDescText.setText(Utils.popupWindowDesc);
        showPopupWindowCdDesc();
        showPopupWindowImage();
    }

    public void hidePopupWindow() {

        // 跳回切网识别APP后关闭弹窗时，就当完成任务，重置时间
        if (Utils.checkPopupWindowAlarmSuccess()) {
            Utils.popupWindowTime = 0;
        }

        NotificationUtil.cancelHeadsUpUseOtherApp();
        // The view is removed only when both references exist; nulling mFloatLayout makes the
        // countdown runnable skip its UI updates.
        if (mWindowManager != null && mFloatLayout != null) {

            //移除悬浮窗口
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
        unregisterHomeReceiver();
        // Clearing the flag lets the next detected app switch create a new overlay.
        hadStartPopup = false;
    }

    private void unregisterHomeReceiver() {
        if (homeReceiverRegistered) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the flag prevents.
            getApplicationContext().unregisterReceiver(homeListenerReceiver);
            homeReceiverRegistered = false;
        }
    }

    private final String reasonKey = "reason";
    private final String homeKeyValue = "homekey";

    // 监听home键
    private final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    // Only a home-key close of system dialogs hides the overlay; hidePopupWindow
                    // already unregisters, so the following unregister is a no-op guarded by the
                    // flag.
                    if (reason.equals(homeKeyValue)) {
                        Log.i(TAG, "home press--->");
                        // home键处理逻辑
                        hidePopupWindow();

                        if (homeListenerReceiver != null) {
                            unregisterHomeReceiver();
                        }
                    }
                }
            }
        }
    };
}
