/*
 * Hosts the game's Android activity and exposes static entry points that the JavaScript layer and
 * other native code call, reaching the activity through Utils.appActivity and sCocos2dxActivity,
 * both set in onCreate. Native events go back to JavaScript as InfoToJs expressions evaluated on
 * the game thread. Notifications are scheduled through NotificationUtil, and countdown timers go
 * to a bound TrainTimerService: the first timer start binds, later ones go straight to myService
 * or wait in pendingTimerIntents until onServiceConnected replays them. Third-party SDKs start in
 * initOtherSdk, part of them on the AppInitService worker thread. Lifecycle, activity-result and
 * permission callbacks are forwarded to SDKWrapper and to the helper whose request code matches.
 */
package com.cocos.game;

import android.Manifest;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cocos.game.block.BlockUtils;
import com.cocos.game.libmindfulness.MindfulnessManagerWrapper;
import com.cocos.game.myalipaysdk.MyAliPaySdkWrapper;
import com.cocos.game.myqqsdk.MyQQSdkWrapper;
import com.cocos.game.mytaptapsdk.MyTaptapSdkWrapper;
import com.cocos.game.mytaptapsdk.TaptapLoginSDKWrapper;
import com.cocos.game.service.TrainTimerService;
import com.cocos.game.service.admediator.AdMediatorWrapper;
import com.cocos.game.service.notification.NotificationUtil;
import com.cocos.game.service.notification.NotifyObject;
import com.cocos.game.service.notification.TimerNotificationData;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.shikudo.focus.china.google.R;

import org.apache.commons.text.StringEscapeUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Most state is static and shared by every instance; only the first instance initializes it,
 * because onCreate returns early once Utils.appActivity is set.
 */
public class AppActivity extends CocosActivity {

    private static final String TAG = "AppActivity";
    /**
     * Registered in onCreate for screen on, screen off and unlock broadcasts; unregistered in
     * onDestroy, and only when this activity is the task root.
     */
    private ScreenBroadcastReceiver mScreenReceiver;
    /**
     * Null until initOtherSdk runs; each static wrapper that uses it checks for null first and
     * then returns false or does nothing.
     */
    public static PhoneUsageStats phoneState;
    /**
     * Null until initOtherSdk runs, and the sign-in wrappers below return silently while it is
     * null.
     */
    public static AccountHelper accountHelper;
    /**
     * Created once on the first timer start and never cleared. Later timer starts skip binding and
     * call myService directly, or wait in pendingTimerIntents while it is not connected.
     */
    public static ServiceConnection conn;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected, so a null
     * value means the service is not connected right now.
     */
    public static TrainTimerService myService;
    /**
     * Holds the boolean returned by the bindService call made together with the first timer start.
     */
    public static boolean isBindService;
    /** Timer intents, each with the scheduleId whose saved timer follows it (or null). */
    private static final LinkedHashMap<Intent, String> pendingTimerIntents = new LinkedHashMap<>();

    /**
     * Created by showSplash and only hidden, not removed, by hideSplash.
     */
    private static ImageView sSplashBgImageView;
    private static LocationUtils locationUtils;
    /**
     * Must be set before showSplash and the UI-thread helpers run, since all of them call through
     * it.
     */
    private static CocosActivity sCocos2dxActivity;
    public static boolean isScreenLock = false;
    /**
     * Toggled only by gameOnHide and gameOnShow.
     */
    public static boolean isGameOnHide = false;

    boolean isPurchaseQueryPending = false; // 是否正在查询购买信息
    private String lastPurchaseOrderId; // 最后一次购买的订单号
    private Long lastPurchaseTime = 0L; // 最后一次购买的时间

    /**
     * 通知js
     */
    public static void InfoToJs(final String method, final String value) {
        // Posted to the game thread, where the script engine runs, so callers on any thread can
        // use this method.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "InfoToJs method: " + method + ", value: " + value);
                // The leading AndroidNativeCallBack check turns the call into a no-op until the
                // script side defines the callback. The value is Java-escaped so quotes and
                // newlines keep the string literal intact, for example a"b becomes a\"b; method is
                // inserted as it is.
                String jscode = "window.AndroidNativeCallBack && window.AndroidNativeCallBack.InfoToJs(" + "\"" + method + "\"" + "," + "\"" + StringEscapeUtils.escapeJava(value) + "\"" + ")";
                CocosJavascriptJavaBridge.evalString(jscode);
            }
        });
    }

    /**
     * 显示闪屏
     */
    private static void showSplash() {
        // Covers the whole content area with the splash image stretched to fit, on top of the
        // views already added.
        sSplashBgImageView = new ImageView(sCocos2dxActivity);
        sSplashBgImageView.setImageResource(R.drawable.splash);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        sCocos2dxActivity.addContentView(sSplashBgImageView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    public static void hideSplash() {
        // Posted to the UI thread because views may only be changed there, which lets the game
        // thread call this.
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sSplashBgImageView != null) {
                    sSplashBgImageView.setVisibility(View.GONE);
                }

                // On Android R and later, the status bar is shown again with dark icons, which
                // suits the light light-bar appearance set in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController windowInsetsController = sCocos2dxActivity.getWindow().getDecorView().getWindowInsetsController();
                    windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    windowInsetsController.show(WindowInsets.Type.statusBars());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SDKWrapper sees every result first; each helper below then acts only on its own request
        // code, while MyQQSdkWrapper and Utils receive every result.
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);

        LogUtil.i(TAG, "onActivityResult");
        // The usage-access settings screen returns no permission result, so permission is checked
        // again here on return, and a refusal is reported to JavaScript.
        if (phoneState != null && phoneState.getRequestCode() == requestCode) {
            if (!phoneState.checkForPermission()) {
                //使用权限被拒绝
                Utils.InfoToJs("onRequestPermissionsDenied", Manifest.permission.PACKAGE_USAGE_STATS);
            }
        }
        if (accountHelper != null && AccountHelper.RequestCode == requestCode) {
            accountHelper.dealActivityResultByGooglePlay(data);
        }

        if (MindfulnessManagerWrapper.RequestCode == requestCode) {
            MindfulnessManagerWrapper.onGrantPermissionFinish();
        }
        MyQQSdkWrapper.onActivityResult(requestCode, resultCode, data);
        Utils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加透明状态栏标志
     */
    public static void addWindowFlags() {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; clearWindowFlags below removes exactly these two flags
                // again.
                sCocos2dxActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        });
    }

    /**
     * 清除透明状态栏标志
     */
    public static void clearWindowFlags() {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sCocos2dxActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        });
    }

    //检测有无权限
    public static boolean cheackUsageStatsPermission() {
        // Reports false until initOtherSdk has created phoneState.
        if (phoneState == null) {
            return false;
        }
        return phoneState.checkForPermission();
    }

    //申请权限
    public static void applyUsageStatsPermission(int requestCode) {
        if (phoneState == null) {
            return;
        }
        phoneState.applyPermission(requestCode);
    }

    public static boolean handleQueryUsageStats(int sec) {
        if (phoneState == null) {
            return false;
        }
        // Seconds are turned into milliseconds with a long multiply, so 90 becomes 90000 and large
        // values cannot overflow int.
        return phoneState.handleQueryUsageStats(sec * 1000L);
    }

    public static boolean handleQueryUseWhiteList(int sec) {
        if (phoneState == null) {
            return false;
        }
        return phoneState.handleQueryUseWhiteList(sec * 1000L);
    }

    /**
     * The service argument is only logged; the call always starts the Google Play sign-in, and the
     * result comes back through onActivityResult.
     */
    public static void bindAccount(final String service) {
        LogUtil.d(TAG, "bindAccount service = " + service);
        if (accountHelper == null) {
            return;
        }
        accountHelper.signInIntentByGooglePlay();
    }

    public static void unbindAccount(final String service) {
        LogUtil.d(TAG, "unbindAccount service = " + service);
        if (accountHelper == null) {
            return;
        }
        accountHelper.signOutByGooglePlay();
    }

    public static void silentSignIn() {
        if (accountHelper == null) {
            return;
        }
        accountHelper.signInSilentlyByGooglePlay();
    }

    /**
     * The service argument is only logged; the call always starts the WeChat sign-in on
     * accountHelper.
     */
    public static void bindWeChatAccount(final String service) {
        LogUtil.d(TAG, "bindWeChatAccount service = " + service);
        if (accountHelper == null) {
            return;
        }
        accountHelper.signInWeChat();
    }

    public static void unbindWeChatAccount(final String service) {
        LogUtil.d(TAG, "unbindWeChatAccount service = " + service);
        if (accountHelper == null) {
            return;
        }
        accountHelper.signOutWeChat();
    }

    public static void openWeChatInfo() {
        if (accountHelper == null) {
            return;
        }
        accountHelper.openWeChat();
    }

    /**
     * Builds a NotifyObject and hands it to NotificationUtil.notifyByAlarm, which uses firstTime
     * as the moment to fire; cycle is stored as remindType and vibrate as offNotify.
     */
    public static void pushNotification(final String title, final String subText, final String contentDesc, int typeNo, int delaySec, int cycle, boolean vibrate, String channelName) {
        LogUtil.d(TAG, "pushNotification contentDesc = " + contentDesc);
        long now = System.currentTimeMillis();
        // The long multiply keeps large delays from overflowing int; delaySec 3600 gives now plus
        // 3,600,000 ms.
        long time = now + (delaySec * 1000L);
        NotifyObject obj = new NotifyObject();
        obj.type = typeNo;
        obj.title = title;
        obj.subText = subText;
        obj.content = contentDesc;
        obj.firstTime = time;
        obj.activityClass = AppActivity.class;
        obj.param = "";
        obj.icon = R.drawable.ic_stat_name;
        obj.remindType = cycle;
        obj.offNotify = vibrate;
        obj.channelName = channelName;
        NotificationUtil.notifyByAlarm(Utils.appActivity,obj);
    }

    /**
     * 预约提醒
     */
    public static void pushReservationNotification(final String title, final String subText, final String contentDesc, int typeNo, int delaySec,
                                        int cycle, boolean vibrate, String channelName,String scheduleId,int isRepeatEveryWeek) {
        // Same alarm path as pushNotification, but also stores the delay, scheduleId and the
        // weekly repeat value on the object and uses param "1" instead of "".
        long now = System.currentTimeMillis();
        long time = now + (delaySec * 1000L);
        NotifyObject obj = new NotifyObject();
        obj.type = typeNo;
        obj.title = title;
        obj.subText = subText;
        obj.content = contentDesc;
        obj.firstTime = time;
        obj.delaySeconds = delaySec;
        obj.activityClass = AppActivity.class;
        obj.param = "1";
        obj.remindType = cycle;
        obj.offNotify = vibrate;
        obj.channelName = channelName;
        obj.scheduleId = scheduleId;
        obj.repeatEveryWeek = isRepeatEveryWeek;

        LogUtil.d(TAG, "pushReservationNotification contentDesc = " + contentDesc);
        NotificationUtil.notifyByAlarm(Utils.appActivity,obj);
    }

    /**
     * Goes through NotificationUtil.initNotify instead of the alarm path, though firstTime is
     * still set from delaySec.
     */
    public static void pushNotificationImmediately(final String title, final String subText, final String contentDesc, int typeNo, int delaySec, String channelName) {
        long now = System.currentTimeMillis();
        long time = now + (delaySec * 1000L);
        NotifyObject obj = new NotifyObject();
        obj.type = typeNo;
        obj.title = title;
        obj.subText = subText;
        obj.content = contentDesc;
        obj.firstTime = time;
        obj.activityClass = AppActivity.class;
        obj.param = "";
        obj.channelName = channelName;

        LogUtil.d(TAG, "pushNormalNotification contentDesc = " + contentDesc);
        NotificationUtil.initNotify(Utils.appActivity,obj);
    }

    /**
     * With a delay the timer is only saved; with none it is sent to TrainTimerService through the
     * binding path shared with startTrainTimerService.
     */
    public static void pushCountDownNotification(final String title, final String subText, String contentDesc, int coldDownTime, int typeNo, int delaySec, boolean vibrate, String channelName,String scheduleId,int isRepeatEveryWeek) {
        try {
            long now = System.currentTimeMillis();
            NotifyObject obj = new NotifyObject();
            obj.type = typeNo;
            obj.title = title;
            obj.subText = subText;
            // The duration in seconds is appended as HH:MM:SS, so coldDownTime 1500 adds
            // "00:25:00" to the text.
            obj.content = contentDesc + stringColdDownTime(coldDownTime);
            obj.firstTime = now + (delaySec * 1000L);
            obj.delaySeconds = delaySec;
            obj.activityClass = AppActivity.class;
            obj.param = "";
            obj.channelName = channelName;
            LogUtil.d(TAG, "pushCountDownNotification contentDesc: " + contentDesc + ", delaySeconds:" + delaySec);
            // 有延迟时先保存, 到点后再启动计时服务
            if(delaySec > 0){
                // Saved under scheduleId; handleTimerNotification finds it by the same id once
                // startTrainTimerService runs with a NotifyObject carrying that id.
                NotificationUtil.saveTimerData(scheduleId, coldDownTime, vibrate, contentDesc, obj);
                return;
            }
            // The extras carry the duration, the vibrate flag under KEY_TIMER_NO_QUERY_USAGE, the
            // plain text and the NotifyObject for the service to read.
            final Intent intent = new Intent(Utils.appActivity, TrainTimerService.class);
            intent.putExtra("KEY_TIMER_CD_TIME", coldDownTime);
            intent.putExtra("KEY_TIMER_NO_QUERY_USAGE", vibrate);
            intent.putExtra("KEY_TIMER_CONTENT_DESC", contentDesc);
            intent.putExtra("KEY_TIMER_OBJ", obj);

            // The first call binds, and the service receives this intent through the bind. Later
            // calls hand the intent to the bound instance, or keep it until that is connected.
            if (conn == null) {
                // On connection the service instance is taken from the binder, and any timer
                // starts that queued meanwhile are replayed.
                conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder iBinder) {
                        LogUtil.d(TAG, "onServiceConnected name : " + name);
                        TrainTimerService.MyBinder binder = (TrainTimerService.MyBinder) iBinder;
                        myService = binder.getService();
                        replayPendingTimers();
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        LogUtil.d(TAG, "onServiceDisconnected name : " + name);
                        myService = null;
                    }
                };

                // BIND_AUTO_CREATE creates the service if it is not running yet.
                isBindService =   Utils.appActivity.bindService(intent,conn,BIND_AUTO_CREATE);
            } else if (myService == null) {
                // A null value marks that no saved timer has to follow this intent on replay.
                pendingTimerIntents.put(intent, null);
            } else {
                myService.initNotification(intent);
            }
        } catch (Exception e){
            LogUtil.e(TAG, "pushCountDownNotification err: " + e.toString());
        }

    }

    /**
     * Starts the timer service for a NotifyObject, then also starts any timer saved earlier under
     * its scheduleId.
     */
    public static void startTrainTimerService(final NotifyObject notifyObject) {
        try {
            LogUtil.d(TAG, "startTrainTimerService alertId:" + notifyObject.alertId);
            final Intent intent = new Intent(Utils.appActivity, TrainTimerService.class);
            intent.putExtra("KEY_TIMER_CONTENT_DESC", notifyObject.content);
            intent.putExtra("KEY_TIMER_OBJ", notifyObject);

            if (conn == null) {
                conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder iBinder) {
                        LogUtil.d(TAG, "onServiceConnected name : " + name);
                        TrainTimerService.MyBinder binder = (TrainTimerService.MyBinder) iBinder;
                        myService = binder.getService();
                        // The bind intent has already reached the service here, so the saved timer
                        // follows it, and queued starts come after both.
                        handleTimerNotification(notifyObject.scheduleId);
                        replayPendingTimers();
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        LogUtil.d(TAG, "onServiceDisconnected name : " + name);
                        myService = null;
                    }
                };

                isBindService = Utils.appActivity.bindService(intent, conn, BIND_AUTO_CREATE);
            } else if (myService == null) {
                // scheduleId is kept with the intent so that replayPendingTimers also delivers the
                // saved timer for it.
                pendingTimerIntents.put(intent, notifyObject.scheduleId);
            } else {
                // Same order as in the connection callback: this intent first, then the saved
                // timer.
                myService.initNotification(intent);
                handleTimerNotification(notifyObject.scheduleId);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "pushReservationNotification err: " + e.toString());
        }
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds; 3725 gives 1 hour, 125 seconds
     * left, then 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so 360000 gives
     * "100:00:00".
     */
    private static String stringColdDownTime(long coldDownTime){
        long hours = coldDownTime / 3600;
        long minutes = coldDownTime - hours * 3600;
        long sec = 0L;
        // At this point minutes still holds the seconds left after whole hours; sec becomes that
        // value modulo 60 before it is turned into minutes.
        sec = minutes - minutes / 60 * 60;
        minutes = minutes / 60;

        String hourStr = "" + hours;
        String minuteStr = "" + minutes;
        String secStr = "" + sec;
        if(hours < 10){
            hourStr = "0" + hourStr;
        }
        if(minutes < 10){
            minuteStr = "0" + minuteStr;
        }
        if(sec < 10){
            secStr = "0" + secStr;
        }
        return hourStr + ":" + minuteStr + ":" + secStr;
    }

    public static void clearNotifyMsgById(int typeNo) {
        NotificationUtil.clearNotifyMsgById(typeNo);
    }
    public static void clearNotifyMsgAndAlarmById(int typeNo) {
        NotificationUtil.clearNotifyMsgAndAlarmById(typeNo);
    }

    public static void clearAllNotification() {
        NotificationUtil.clearAllNotifyMsg(Utils.appActivity);
    }

    /**
     * On KitKat Watch and later the screen counts as on when any display reports STATE_ON or
     * STATE_UNKNOWN; older versions ask PowerManager.
     */
    public static boolean isScreenOn() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) Utils.appActivity.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                    return true;
                }
            }
            return false;
        } else {
            PowerManager pm = (PowerManager) Utils.appActivity.getSystemService(Context.POWER_SERVICE);
            if (pm.isScreenOn()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing while the timer service is not connected.
     */
    public static void updateTrainColdDownTime(int trainColdDownTime) {
        if (myService != null) {
            myService.updateTrainColdDownTime(trainColdDownTime);
        }
    }

    public static void startQueryUsageStatsTimer() {
        if (myService != null) {
            myService.startQueryUsageStatsTimer();
        }
    }

    /**
     * countTime picks a pattern: 1 plays a fixed alarm pattern, 2 a 15 ms tick, and any other
     * value vibrates for countTime times 10 ms.
     */
    public static void startVibrate(int countTime) {
        try {
            Vibrator vibrator = (Vibrator) Utils.appActivity.getSystemService(VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }

            switch (countTime) {
                case 1:
                    // Wait 200 ms, vibrate 1 s, pause 1 s, vibrate 1 s; the repeat index -1 plays
                    // the pattern once.
                    long[] pattern = {200, 1000, 1000, 1000};
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Lollipop the vibration is tagged with alarm usage attributes.
                        vibrator.vibrate(pattern, -1, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                    } else {
                        vibrator.vibrate(pattern, -1);
                    }
                    break;
                case 2:
                    vibrator.vibrate(15);
                    break;
                default:
                    // For example, 50 gives a 500 ms vibration.
                    vibrator.vibrate(countTime * 10);
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "startVibrate err = " + e.toString());
        }
    }

    public static void stopVibrate() {
        Vibrator vibrator = (Vibrator) Utils.appActivity.getSystemService(VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    private static boolean isInForeground = false;

    public static void updateIsInForeGround() {
        boolean isScreenOn = isScreenOn();
        isInForeground = !isScreenOn;
    }

    public static boolean checkIsInForeGround() {
        LogUtil.d(TAG, "checkIsInForeGround = " + isInForeground);
        return isInForeground;
    }

    /**
     * Falls back to Utils.getUUID when ANDROID_ID is null, empty, or reported all zero by
     * Utils.checkStrIsAllZero.
     */
    public static String getMyDeviceId() {
        Context context = Utils.appActivity;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty() || Utils.checkStrIsAllZero(id)) {
            id = Utils.getUUID(context);
        }
        return id;
    }

    /**
     * Reads the MY_CHANNEL meta-data value from the manifest and returns an empty string when the
     * package lookup fails.
     */
    public static String getChannel() {
        ApplicationInfo appInfo;
        String channel = "";
        try {
            appInfo = Utils.appActivity.getPackageManager().getApplicationInfo(Utils.appActivity.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("MY_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
        return channel;
    }

    /**
     * Looks up the platform's internal status_bar_height dimension through reflection and converts
     * it to pixels; any failure along the way returns 0.
     */
    public static int getStatusBarHeight() {
        try {
            int height = 0;
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            height = Utils.appActivity.getResources().getDimensionPixelSize(resId);
            return height;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Hands the just connected service the timer starts that came while it was not connected. */
    private static void replayPendingTimers() {
        // Precondition: myService has just been set. Each queued intent is delivered in insertion
        // order, then its saved timer if one is named, and the map is cleared afterwards so
        // nothing is delivered twice.
        for (Map.Entry<Intent, String> pending : pendingTimerIntents.entrySet()) {
            myService.initNotification(pending.getKey());
            if (pending.getValue() != null) handleTimerNotification(pending.getValue());
        }
        pendingTimerIntents.clear();
    }

    /**
     * Both callers call this only with myService set. A saved timer is started only when the id is
     * non-empty and both the saved data and its intent exist; removing the data afterwards stops a
     * later reconnect or call from starting it again.
     */
    private static void handleTimerNotification(String scheduleId) {
        TimerNotificationData trainData = NotificationUtil.getTimerData(scheduleId);
        LogUtil.d(TAG, "handleTimerNotification scheduleId: " + scheduleId + ",trainData exist:" + (trainData != null));
        if (scheduleId != null && !scheduleId.isEmpty() && trainData != null) {
            Intent timerIntent = NotificationUtil.getTimerIntent(scheduleId);
            LogUtil.d(TAG, "handleTimerNotification timerIntent exist:" + (timerIntent != null));
            if (timerIntent != null) {
                myService.initNotification(timerIntent);
                NotificationUtil.removeTimerData(scheduleId);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is turned
     * into false.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            Utils.appActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A failed lookup leaves packageInfo null, and the method then returns false.
     */
    public static boolean isSystemApp(String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = Utils.appActivity.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            LogUtil.w(TAG, e.getMessage(), e);
        }

        // 是否系统预装的应用程序
        boolean isSystemPreApp = false;
        if (null != packageInfo) {
            // FLAG_SYSTEM is bit value 1, so the masked result equals 1 only for system apps;
            // updated system apps count as well.
            isSystemPreApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                    || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
        }

        // 浏览器、相机、应用商店不算作系统应用
        if (isSystemPreApp && (packageName.contains("browser")
                || packageName.contains("camera")
                || packageName.contains("com.android.vending"))) {
            isSystemPreApp = false;
        }

        return isSystemPreApp;
    }

    /**
     * 申请电池优化设置
     */
    public static void applyBatteryOptimizePermission() {
        // Does nothing below Android M; if the settings request throws,
        // Utils.applyBatteryOptimizeSetting is used instead.
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + Utils.appActivity.getPackageName()));
                Utils.appActivity.startActivity(intent);
            }
        }catch (Exception e){
            LogUtil.e(TAG, "applyBatteryOptimizePermission ex " + e.getMessage());
            Utils.applyBatteryOptimizeSetting();
        }
    }

    /**
     * 校验电池优化设置是否开启
     */
    public static boolean checkBatteryOptimizePermission() {
        // Returns false below Android M and when the PowerManager query throws.
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                PowerManager powerManager = (PowerManager) Utils.appActivity.getSystemService(Context.POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(Utils.appActivity.getPackageName());
                LogUtil.e(TAG, "checkBatteryOptimizePermission hasIgnored " + hasIgnored);
                return hasIgnored;
            }
        }catch (Exception e){
            LogUtil.e(TAG, "checkBatteryOptimizePermission ex " + e.getMessage());
        }
        return false;
    }

    /**
     * 打开应用商店评分页, 中国版本用TapTap, 否则用Google Play
     */
    public static void requestReview(boolean isChinaVersion) {
        // Tries the market URI inside the chosen store app, and only the non-China version falls
        // back to the Play web page; a China version without TapTap does nothing.
        LogUtil.d(TAG, "request review isChinaVersion: " + isChinaVersion);
        Context context = Utils.appActivity;
        String storePackage = isChinaVersion ? "com.taptap" : "com.android.vending";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(storePackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app can handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else if (!isChinaVersion) {
            LogUtil.d(TAG, "start browser to google play");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
            }
        }
    }

    /**
     * Initializes the WeChat API before reading accountHelper.api in the next line, and returns
     * false before initOtherSdk.
     */
    public static boolean isWXAppInstalled() {
        if(accountHelper == null) {
            return false;
        }
        accountHelper.initWeChatApi();
        return accountHelper.api.isWXAppInstalled();
    }

    public static void gameOnHide(){
        isGameOnHide = true;
    }

    public static void gameOnShow(){
        isGameOnHide = false;
    }

    /**
     * Must run after onCreate because every call uses Utils.appActivity; it is what makes
     * phoneState and accountHelper non-null, and a second call replaces both.
     */
    public static void initOtherSdk(){
        // init几个三方SDK
        MyApp.agree();
        phoneState = new PhoneUsageStats(Utils.appActivity);
        accountHelper = new AccountHelper(Utils.appActivity, Utils.appActivity);
        accountHelper.regToWx();
        MyAliPaySdkWrapper.init(Utils.appActivity);
        MyTaptapSdkWrapper.init(Utils.appActivity);
        TaptapLoginSDKWrapper.init(Utils.appActivity);
        // Ad mediation and QQ SDK setup run on the AppInitService worker thread instead of here.
        AppInitService.start(Utils.appActivity);
        OrientationUtils.init(Utils.appActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e(TAG, "test for post build");
        // super.onCreate always runs, but a second instance then returns at once, so the statics
        // keep pointing to the first activity.
        super.onCreate(savedInstanceState);
        if (Utils.appActivity != null) {
            return;
        }
        SDKWrapper.shared().init(this);

        // Set before the helpers below are initialized with this activity.
        Utils.appActivity = this;
        LogUtil.init(true, this);
        Utils.clearNativeLog();

        // Has to be set before showSplash, which builds its view through this field.
        AppActivity.sCocos2dxActivity = this;
        showSplash();

        final Window window = getWindow();
        // On Android R and later the layout is drawn edge to edge behind a transparent status bar
        // with dark icons; older versions use the translucent-status flags.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            WindowInsetsController windowInsetsController = window.getDecorView().getWindowInsetsController();
            windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android S and later use the default bar behavior; R uses show-bars-by-swipe.
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
            } else {
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mScreenReceiver, screenFilter);

        locationUtils = new LocationUtils(this);
        MindfulnessManagerWrapper.init(this);
        NotificationUtil.init();
        BlockUtils.init(this);
        // Multi-window mode is checked only on Android N and later; in that mode the activity
        // finishes itself right after setup.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (isInMultiWindowMode()) {
                    LogUtil.e(TAG, "isInMultiWindowMode true finish");
                    finish();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "isInMultiWindowMode err = " + e.toString());
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause");
        SDKWrapper.shared().onPause();
        // JavaScript hears about the pause before the foreground flag is recomputed from the
        // screen state.
        Utils.InfoToJs("actionScreenOnPause", "");

        updateIsInForeGround();
        // The usage query timer starts only when the flag is false after that recomputation, usage
        // permission is granted, and the connected service reports a last train time above zero.
        if (!isInForeground && cheackUsageStatsPermission()) {
            if (myService != null && myService.getLastTrainTime() > 0) {
                myService.startQueryUsageStatsTimer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
        SDKWrapper.shared().onResume();
        // onStart, onRestart and onResume set the flag to true; onStop sets it to false.
        isInForeground = true;
        Utils.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
        LogUtil.e(TAG, "onRestart");
        isInForeground = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        if (intent != null) {
            String url = null;
            // A "params" extra takes precedence over the intent's data URI, and whichever is found
            // reaches JavaScript as onOpenUrl.
            url = intent.getStringExtra("params");
            if (url == null) {
                url = intent.getDataString();
            }
            LogUtil.d("onNewIntent", "get url: " + url);
            if (url != null) {
                InfoToJs("onOpenUrl", url);
            }
        }
    }

    @Override
    protected void onStart() {
        // Here SDKWrapper is notified before super, while onStop notifies it after super.
        SDKWrapper.shared().onStart();
        super.onStart();
        LogUtil.e(TAG, "onStart");
        isInForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e(TAG, "onStop");
        SDKWrapper.shared().onStop();
        isInForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Utils.onDestroy and super.onDestroy run for every instance; the teardown below runs only
        // for the task root.
        Utils.onDestroy();
        super.onDestroy();

        if (!this.isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        LogUtil.i(TAG, "unregisterReceiver mScreenReceiver");
        try {
            Utils.saveOnDestroyLocal("" + System.currentTimeMillis());
            unregisterReceiver(mScreenReceiver);
            // The service is unbound only while it is connected.
            if (conn != null && myService != null) {
                unbindService(conn);
            }
            AdMediatorWrapper.handleOnDestroy();
        } catch (Exception e) {
            LogUtil.e(TAG, "unregisterReceiver error = " + e.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes reach JavaScript as the strings "true" and "false".
        super.onWindowFocusChanged(hasFocus);

        LogUtil.i(TAG, "onWindowFocusChanged");
        if (hasFocus) {
            Utils.InfoToJs("onWindowFocusChanged", "true");
        } else {
            Utils.InfoToJs("onWindowFocusChanged", "false");
        }
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.i(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // A request with no permissions, such as a cancelled one, returns here before Utils sees
        // it.
        if (permissions.length <= 0) {
            return;
        }
        String permission = permissions[0];
        LogUtil.i(TAG, "permission = " + permission);

        // Utils receives every non-empty result, and the switch below handles the location and
        // mindfulness request codes.
        Utils.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case LocationUtils.RequestCode:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        boolean firstDenied = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        // The value is "true" when the system would not show a rationale for
                        // coarse location, otherwise an empty string.
                        Utils.InfoToJs("onLocationPermissionsDenied", firstDenied ? "true" : "");
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utils.InfoToJs("onLocationPermissionsGranted", "");
                    }
                }
                break;
            case MindfulnessManagerWrapper.RequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utils.InfoToJs("onRequestPermissionsDenied", permission);
                }
                break;
        }
    }

    /**
     * IntentService handles each start intent on its own worker thread and stops itself when the
     * queue is empty.
     */
    public static class AppInitService extends IntentService {

        private static final String ACTION_INIT = "initApp";

        public AppInitService() {
            super("AppInitService");
        }

        private void initApp(){
            // Reads the static activity, so onCreate must have set it before the service handles
            // an intent.
            AppActivity app = Utils.appActivity;
            try {
                AdMediatorWrapper.init(app);
                MyQQSdkWrapper.init(app);
            } catch (Exception e) {
                LogUtil.e(TAG, "init app err: " + e.toString());
            }
        }

        /**
         * If startService throws, the same two SDKs are initialized on the caller's thread; that
         * fallback casts context, so it must be the AppActivity, as initOtherSdk passes.
         */
        public static void start(Context context) {
            LogUtil.d(TAG, "AppInitService start");
            Intent intent = new Intent(context, AppInitService.class);
            intent.setAction(ACTION_INIT);
            try {
                context.startService(intent);
            } catch (Exception e) {
                LogUtil.e(TAG, "AppInitService startService err: " + e.toString());
                AppActivity app = (AppActivity) context;
                AdMediatorWrapper.init(app);
                MyQQSdkWrapper.init(app);
            }
        }

        @Override
        protected void onHandleIntent(@Nullable Intent intent) {
            LogUtil.d(TAG, "AppInitService intent: " + intent);
            if (intent == null) {
                return;
            }
            // Only the initApp action triggers initialization; a null intent returns before this
            // point.
            if (intent.getAction().equals(ACTION_INIT)) {
                initApp();
            }
        }

    }

}
