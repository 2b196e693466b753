/*
 * Posts, updates and cancels the app's notifications, and schedules later ones through
 * AlarmTimerUtil. Each is keyed by one integer alert ID, which also serves as the map key, the
 * notification ID and the PendingIntent request code. initNotify, updateNotification and
 * notifyByAlarmByReceiver post at once through notifyMsg, while notifyByAlarm and
 * pushSleepNotification serialize a NotifyObject into alarm data that later comes back through
 * notifyByAlarmByReceiver. notifyMsg picks behaviour by ID group: 2 and 8 go to a cached ongoing
 * builder whose text alone changes per tick; 4, 15, 16 and 18 may start a sound or the remind
 * effect; the other listed IDs get plain channels. Shared static state covers the last object per
 * ID, two builder caches, one MediaPlayer, the heads-up object with its timestamp, and
 * per-schedule timer data, alongside permission, settings and channel-renaming helpers.
 */
package com.cocos.game.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;
import com.cocos.game.Utils;
import com.cocos.game.service.TrainTimerService;
import com.shikudo.focus.china.google.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";
    /**
     * Cached compat builder for the ongoing timer notification, used on API 23 to 25 by
     * getCompatNotificationBuilder. Null means the next timer tick builds a fresh one.
     */
    private static NotificationCompat.Builder builderCache = null;

    /**
     * Cached platform builder for the ongoing timer notification, used from API 26 on and below
     * API 23. IDs 2 and 8 share this one cache, so the first of them to build supplies title,
     * subtext and intent until initNotify resets it.
     */
    private static Notification.Builder notificationBuilderCache = null;
    public static Handler notifyHandler;
    public static HandlerThread notifyThread;

    // 主Activity启动所有通知
    public static Map<Integer, NotifyObject> notifyObjectMap;
    /**
     * Serves two roles: the alert ID whose alarms setAlertTimerNotify schedules weekly under a
     * mixed ID, and the single notification ID under which notifyMsg posts every object carrying a
     * non-empty scheduleId, so such notifications replace one another.
     */
    public static final int SCHEDULE_START_ID = 18;
    /**
     * Timer parameters per scheduleId, read back by getTimerIntent to restart TrainTimerService.
     * It is a concurrent map, so threads other than the one that saved an entry can read it.
     */
    private static final ConcurrentHashMap<String, TimerNotificationData> sTimerDataMap = new ConcurrentHashMap<>();
    // 通知震动铃声类型
    public final static int RemindType_None = 1;
    public final static int RemindType_Ringtone = 2;
    public final static int RemindType_Vibrate = 3;
    public final static int RemindType_RAndV = 4;
    /**
     * The remind type most recently applied by notifyMsg for IDs 4, 15 and 16.
     * updateSuccessFocusChannelInfo appends it to the channel ID it rebuilds, so it starts at
     * RemindType_None until a success notification runs.
     */
    public static int remindType = RemindType_None;

    /**
     * The single player shared by playAlarmSound and playSound. Starting either sound releases
     * whatever this field holds, so at most one sound from this class plays at a time.
     */
    private static MediaPlayer mediaPlayer = null;

    //初始化
    public static void init() {
        //通知任务handler线程建立
        if (notifyThread == null) {
            // Created only on the first call; later calls see a non-null thread and keep it.
            // notifyHandler is bound to this thread's looper, so anything posted to it runs off
            // the main thread, in posting order.
            notifyThread = new HandlerThread("NotifyThread");
            notifyThread.start();
            notifyHandler = new Handler(notifyThread.getLooper());
        }
    }

    /**
     * 启动所有通知
     *
     * @param ctx
     * @param obj
     */
    public static void initNotify(Context ctx, NotifyObject obj) {
        // Registers the object under its type, replacing any earlier object of the same type, and
        // then posts it right away.
        if (notifyObjectMap == null) {
            notifyObjectMap = new HashMap<>();
        }
        if (notifyObjectMap.containsKey(obj.type)) { //如果已经存在了,先删除
            notifyObjectMap.remove(obj.type);
        }
        notifyObjectMap.put(obj.type, obj);
        // alertId is copied from type, so the map key, the notification ID and the PendingIntent
        // request code are the same number for the rest of the flow.
        obj.alertId = obj.type;
        // A new timer gets a builder of its own; only the ticks of a running timer reuse it.
        if (obj.alertId == 2 || obj.alertId == 8) {
            builderCache = null;
            notificationBuilderCache = null;
        }

        // The manager comes from Utils.appActivity rather than from ctx, so the activity must
        // already be set when this runs.
        NotificationManager nm = (NotificationManager) Utils.appActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        long time = System.currentTimeMillis();
        // The current time is always positive, so the beginTime check in notifyMsg passes. For IDs
        // 2 and 8, the caches just cleared make this call build a new ongoing notification.
        notifyMsg(ctx, obj, obj.alertId, time, nm);

        SharedPreferences prefs = ctx.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The largest ID used so far, kept across starts. clearAllNotifyMsg reads it back as the
        // upper bound of its cancel loop.
        editor.putInt("KEY_MAX_ALARM_ID", Math.max(prefs.getInt("KEY_MAX_ALARM_ID", 0), obj.alertId));
        editor.apply();
    }

    /**
     * Same registration as initNotify, but the object is scheduled as alarm data instead of being
     * posted now. The alarm later delivers it to notifyByAlarmByReceiver.
     */
    public static void notifyByAlarm(Context ctx, NotifyObject obj) {
        if (notifyObjectMap == null) {
            notifyObjectMap = new HashMap<>();
        }
        if (notifyObjectMap.containsKey(obj.type)) { //如果已经存在了,先删除
            notifyObjectMap.remove(obj.type);
        }
        notifyObjectMap.put(obj.type, obj);
        obj.alertId = obj.type;

        Log.d(TAG, "notifyByAlarm alertId : " + obj.alertId + ",delay: " + obj.delaySeconds);
        // With an empty times list, a single alarm is set at firstTime in epoch milliseconds.
        // Otherwise one alarm is set per positive entry under the same ID, and firstTime is
        // ignored.
        if (obj.times.size() <= 0) { //单次通知
            long firstTime = obj.firstTime;
            // A non-positive firstTime schedules nothing, yet the object is still stored in the
            // map and its ID still counts toward the stored maximum below.
            if (firstTime > 0) {
                setAlertTimerNotify(obj, firstTime, obj.alertId, ctx);
            }
        } else {
            for (long time : obj.times) {
                if (time > 0) {
                    setAlertTimerNotify(obj, time, obj.alertId, ctx);
                }
            }
        }
        // Raises the stored maximum ID so that clearAllNotifyMsg's cancel loop reaches alarms set
        // here; for example, a stored 7 and alertId 15 become 15.
        SharedPreferences prefs = ctx.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_MAX_ALARM_ID", Math.max(prefs.getInt("KEY_MAX_ALARM_ID", 0), obj.alertId));
        editor.apply();
    }

    /**
     * Alarm-delivery path. obj was serialized after alertId had been set from type, so its alertId
     * is already the notification ID. Unlike initNotify, it leaves notifyObjectMap alone and takes
     * the manager from ctx.
     */
    public static void notifyByAlarmByReceiver(Context ctx, NotifyObject obj) {
        Log.d(TAG, "notifyByAlarmByReceiver obj = " + obj);
        if (ctx == null || obj == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        long time = System.currentTimeMillis();
        notifyMsg(ctx, obj, obj.alertId, time, nm);
    }

    /**
     * Builds the number from originalId times 100, followed by the first two "_" parts of
     * scheduleId as text. For example, 18 with "3_2" gives "1800" plus "32", which is 180032. Any
     * failure returns originalId unchanged: a null scheduleId, fewer than two parts, non-digit
     * text, or a result beyond int range. For example, "1234_567" gives the 11-digit
     * "18001234567", which overflows, so 18 comes back.
     */
    public static int getMixedAlertId(int originalId, String scheduleId) {
        try {
            String[] splits = scheduleId.split("_");
            String mixedScheduleId = splits[0] + splits[1];
            LogUtil.d(TAG, "getMixedAlertId mixedScheduleId:" + mixedScheduleId);
            return Integer.parseInt(String.valueOf(originalId * 100) + mixedScheduleId);
        } catch (Exception e) {
            LogUtil.e(TAG, "getMixedAlertId scheduleId:" + scheduleId + ", error = " + e);
            return originalId;
        }
    }

    /**
     * Packs the unmixed ID and the serialized object into the alarm data. NotifyObject.to is the
     * step that can throw IOException.
     */
    private static void setAlertTimerNotify(NotifyObject obj, Long firstTime, int alarmId, Context ctx) {
        int finalAlertId = alarmId;
        try {
            Map<String, Serializable> data = new HashMap<>();
            data.put("KEY_NOTIFY_ID", alarmId);
            data.put("KEY_NOTIFY", NotifyObject.to(obj));
            // obj.alertId equals alarmId for every caller here. Type 18 alone gets a mixed ID,
            // also stored under "alarmId", and a weekly alarm that repeats only when
            // repeatEveryWeek is set; every other type uses a one-shot alarm keyed by its plain
            // ID.
            switch (obj.alertId) {
                case 18: {
                    finalAlertId = getMixedAlertId(alarmId, obj.scheduleId);
                    data.put("alarmId", finalAlertId);
                    LogUtil.d(TAG, "setAlertTimerNotify finalAlertId:" + finalAlertId);
                    AlarmTimerUtil.setWeeklyAlarmTimer(ctx, finalAlertId, firstTime,
                            "TIMER_ACTION", data, obj.repeatEveryWeek);
                    break;
                }
                default:
                    AlarmTimerUtil.setAlarmTimer(ctx, alarmId, firstTime, "TIMER_ACTION", data);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "setAlertTimerNotify error = " + e);
            e.printStackTrace();
        }
    }

    /**
     * 清除所有通知
     */
    public static void clearAllNotifyMsg(Context ctx) {
        // Order of teardown: foreground service, every posted notification, the stored objects,
        // the alarms, the player, and last the stored maximum ID. An exception at any step logs
        // and skips the steps after it. sTimerDataMap and the heads-up state are left as they are.
        try {
            if (AppActivity.myService != null) {
                AppActivity.myService.stopForeService();
            }
            NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancelAll();
            if (notifyObjectMap != null) {
                notifyObjectMap.clear();
            }
            SharedPreferences prefs = ctx.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            int maxId = prefs.getInt("KEY_MAX_ALARM_ID", 0);
            // The loop cancels alarm request codes 1 through the largest stored ID. Mixed type-18
            // alarm IDs from getMixedAlertId are not cancelled by this loop.
            for (int i = 1; i <= maxId; i++) {
                AlarmTimerUtil.cancelAlarmTimer(ctx, "TIMER_ACTION", i);
            }
            stopMediaPlayer();
            // Removing the key after the loop makes the next run count from 0 again, so later
            // maxima reflect only IDs scheduled since this clear.
            prefs.edit().remove("KEY_MAX_ALARM_ID").apply();
        } catch (Exception e) {
            LogUtil.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 清除单个通知
     *
     * @param alertId 通知ID
     */
    public static void clearNotifyMsgById(int alertId) {
        // Removes one posted notification but leaves its alarm scheduled. Timer IDs 2 and 8 also
        // stop the foreground service, and IDs 4, 15 and 16 stop the shared player, whichever
        // sound it holds.
        try {
            LogUtil.d(TAG, "clearNotifyMsgById alertId = " + alertId);
            if (alertId == 2 || alertId == 8) {
                if (AppActivity.myService != null) {
                    AppActivity.myService.stopForeService();
                }
            } else if (alertId == 4 || alertId == 15 || alertId == 16) {
                stopMediaPlayer();
            }

            NotificationManager mNM = (NotificationManager) Utils.appActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancel(alertId);
            if (notifyObjectMap != null) {
                notifyObjectMap.remove(alertId);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "取消单个通知失败" + e);
        }
    }

    /**
     * 清除单个通知以及alarm
     *
     * @param alertId 通知ID
     */
    public static void clearNotifyMsgAndAlarmById(int alertId) {
        // Same steps as clearNotifyMsgById, plus the alarm whose request code equals alertId is
        // cancelled, so nothing will post for this ID again.
        try {
            LogUtil.d(TAG, "clearNotifyMsgAndAlarmById alertId = " + alertId);
            if (alertId == 2 || alertId == 8) {
                if (AppActivity.myService != null) {
                    AppActivity.myService.stopForeService();
                }
            } else if (alertId == 4 || alertId == 15 || alertId == 16) {
                stopMediaPlayer();
            }

            NotificationManager mNM = (NotificationManager) Utils.appActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancel(alertId);
            if (notifyObjectMap != null) {
                notifyObjectMap.remove(alertId);
            }
            AlarmTimerUtil.cancelAlarmTimer(Utils.appActivity, "TIMER_ACTION", alertId);
        } catch (Exception e) {
            LogUtil.e(TAG, "取消单个通知和alarm失败" + e);
        }
    }

    /**
     * 更新单个通知
     *
     * @param alertId 通知ID
     * @param content 通知内容
     */
    public static void updateNotification(int alertId, String content) {
        // Overwrites the stored object's content in place, so the map keeps the new text, then
        // posts it again. For IDs 2 and 8 this is the countdown-tick path: only the text of the
        // cached builder changes. If the map is null or holds nothing for the ID, the null access
        // is caught, logged, and nothing is posted.
        try {
            NotificationManager nm = (NotificationManager) Utils.appActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotifyObject obj = notifyObjectMap.get(alertId);
            obj.content = content;
            long time = System.currentTimeMillis();
            notifyMsg(Utils.appActivity, obj, obj.alertId, time, nm);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateNotification失败" + e);
        }
    }


    /**
     * 通知
     *
     * @param ctx       上下文
     * @param obj       通知信息
     * @param nid       通知ID
     * @param beginTime 通知启动时间
     * @param nm        系统通知服务
     */
    private static void notifyMsg(Context ctx, NotifyObject obj, int nid, long beginTime, NotificationManager nm) {
        LogUtil.d(TAG, "notifyMsg = " + obj);
        if (ctx == null || obj == null) {
            return;
        }
        if (nm == null) {
            nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Every caller shown passes System.currentTimeMillis(), so this return guards only
        // non-positive values.
        if (beginTime <= 0) {
            return;
        }

        // The tap target is obj.activityClass. The "param" extra is added only when it holds more
        // than whitespace.
        Intent notifyIntent = new Intent(ctx, obj.activityClass);
        if (obj.param != null && obj.param.trim().length() > 0) {
            notifyIntent.putExtra("param", obj.param);
        }
        String contentStr = obj.content;
        PendingIntent resultPendingIntent = null;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. The request code is nid before any schedule remapping. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing intent with that code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getActivity(ctx, nid, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(ctx, nid, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification notification = null;

        // Timer notifications are diverted before the schedule remap below, so they keep ID 2 or 8
        // even when a scheduleId is set.
        if (nid == 2 || nid == 8) { //计时中的常驻通知单独处理
            notifyCountDownMsg(ctx, obj, nid, nm, resultPendingIntent);
            return;
        }

        // 带日程ID的通知统一使用日程通知ID
        String scheduleId = obj.scheduleId;
        // For example, a type-4 object with scheduleId "3_2" is posted as ID 18. It therefore uses
        // the 18 channel and, without an alarmBgm, the default notification sound rather than the
        // remind effect.
        if (scheduleId != null && !scheduleId.isEmpty()) {
            nid = SCHEDULE_START_ID;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.d(TAG, "notifyMsg nid = " + nid);

            // IDs in neither case list, such as 110 or 20, hit default, leave notification null,
            // and post nothing on this branch.
            switch (nid) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 17:
                case 19: {
                    // The channel ID is the text "my_channel_0" followed by the ID, for example 19
                    // becomes "my_channel_019". updateNoticeChannelInfo builds the same ID, so a
                    // rename reaches the same channel.
                    String channelId = "my_channel_0" + nid;
                    Notification.Builder builder = new Notification.Builder(ctx, channelId);
                    String channelName = obj.channelName;
                    // Low importance for all of this group except 19, which gets default
                    // importance.
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    if (nid == 19) {
                        importance = NotificationManager.IMPORTANCE_DEFAULT;
                    }
                    // On the platform, creating a channel whose ID already exists updates only its
                    // name and description. The lights, vibration and sound set below therefore
                    // apply only when the ID is new.
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                    channel.enableLights(true);
                    channel.setLightColor(Color.GREEN);
                    channel.enableVibration(true);
                    try {
                        long[] vibrationPattern = new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L};
                        channel.setVibrationPattern(vibrationPattern);
                        Uri alarmNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        channel.setSound(alarmNotificationSound, new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build());
                        nm.createNotificationChannel(channel);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "notifyMsg error: " + e);
                        // A channel failure abandons this notification: notification stays null,
                        // so the final notify is skipped.
                        notification = null;
                        break;
                    }
                    builder.setAutoCancel(true).setContentIntent(resultPendingIntent)
                            .setContentTitle(obj.title)
                            .setContentText(contentStr)
                            .setOngoing(false)
                            .setSmallIcon(getSafeNotifyIcon(ctx))
                            .setWhen(System.currentTimeMillis());
                    // offNotify stops the post after the builder is filled but before anything is
                    // shown, so no notification appears.
                    Boolean offNotify = obj.offNotify;
                    if (offNotify != null && offNotify) {
                        return;
                    }
                    String subText = obj.subText;
                    if (subText != null && subText.trim().length() > 0) {
                        builder.setSubText(obj.subText);
                    }
                    notification = builder.build();
                    break;
                }
                case 4:
                case 15:
                case 16:
                case 18: {
                    // The remind type is part of the ID, giving one channel per type and remind
                    // type, for example 18 with remind type 1 becomes "my_channel_0181".
                    String channelId = "my_channel_0" + nid + obj.remindType;
                    Notification.Builder builder = new Notification.Builder(ctx, channelId);

                    String channelName = obj.channelName;
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.setLightColor(Color.GREEN);

                    // A non-null alarmBgm plays that asset in a loop through the shared player. It
                    // replaces the remind effect, and the channel gets no explicit sound here. An
                    // empty alarmBgm still takes this branch, and playAlarmSound returns at once,
                    // so no sound runs at all.
                    String alarmBgm = obj.alarmBgm;
                    if (alarmBgm != null) {
                        playAlarmSound(alarmBgm);
                    } else {
                        // Schedule notifications without an alarmBgm get the default notification
                        // sound on the channel. The other IDs record their remind type globally
                        // and run the matching ringtone or vibration directly.
                        if (nid == SCHEDULE_START_ID) {
                            Uri alarmNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            channel.setSound(alarmNotificationSound, new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build());
                        } else {
                            LogUtil.d(TAG, "notifyMsg obj.remindType = " + obj.remindType);
                            remindType = obj.remindType;
                            handleSuccessNotifyEffect(remindType);
                        }
                    }
                    try {
                        nm.createNotificationChannel(channel);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "notifyMsg 4 error: " + e);
                        notification = null;
                        break;
                    }

                    builder.setAutoCancel(true).setContentIntent(resultPendingIntent)
                            .setContentTitle(obj.title)
                            .setContentText(contentStr)
                            .setOngoing(false)
                            .setSmallIcon(getSafeNotifyIcon(ctx))
                            .setWhen(System.currentTimeMillis());
                    // This check comes after any sound or vibration above has started, so
                    // offNotify hides only the visible notification on this path.
                    Boolean offNotify = obj.offNotify;
                    if (offNotify != null && offNotify) {
                        return;
                    }
                    String subText = obj.subText;
                    if (subText != null && subText.trim().length() > 0) {
                        builder.setSubText(obj.subText);
                    }
                    notification = builder.build();
                    break;

                }
                default:
                    break;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 to 25 have no channels, so sound, vibration and lights are set on each
            // notification. The channel ID passed to the compat builder has no effect there.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "my_channel_0" + nid);
            switch (nid) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 17:
                case 19: {
                    builder.setContentTitle(obj.title)
                            .setContentText(contentStr)
                            .setSmallIcon(getSafeNotifyIcon(ctx))
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLights(Color.GREEN, 3000, 3000);
                    break;
                }
                case 4:
                case 15:
                case 16:
                case 18: {
                    builder.setContentTitle(obj.title)
                            .setContentText(contentStr)
                            .setSmallIcon(getSafeNotifyIcon(ctx))
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setLights(Color.GREEN, 3000, 3000);
                    String alarmBgm = obj.alarmBgm;
                    if (alarmBgm != null) {
                        playAlarmSound(alarmBgm);
                    } else {
                        if (nid == SCHEDULE_START_ID) {
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        } else {
                            remindType = obj.remindType;
                            handleSuccessNotifyEffect(remindType);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Applies to both groups here, and again after any sound has started. Sounds and
            // effects are thus not suppressed by offNotify.
            Boolean offNotify = obj.offNotify;
            if (offNotify != null && offNotify) {
                return;
            }
            String subText = obj.subText;
            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(obj.subText);
            }
            notification = builder.build();
        } else {
            // Below API 23 the platform builder takes no channel. The same two groups apply, with
            // the settings put on the notification itself.
            Notification.Builder builder = new Notification.Builder(ctx);
            switch (nid) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 17:
                case 19: {
                    builder.setAutoCancel(true).setContentIntent(resultPendingIntent)
                            .setContentTitle(obj.title)
                            .setContentText(contentStr)
                            .setOngoing(false)
                            .setSmallIcon(getSafeNotifyIcon(ctx))
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLights(Color.GREEN, 3000, 3000);
                    break;
                }
                case 4:
                case 15:
                case 16:
                case 18: {
                    builder.setAutoCancel(true).setContentIntent(resultPendingIntent)
                            .setContentTitle(obj.title)
                            .setContentText(contentStr)
                            .setOngoing(false)
                            .setSmallIcon(getSafeNotifyIcon(ctx))
                            .setWhen(System.currentTimeMillis())
                            .setLights(Color.GREEN, 3000, 3000);
                    String alarmBgm = obj.alarmBgm;
                    if (alarmBgm != null) {
                        playAlarmSound(alarmBgm);
                    } else {
                        if (nid == SCHEDULE_START_ID) {
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        } else {
                            remindType = obj.remindType;
                            handleSuccessNotifyEffect(remindType);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            Boolean offNotify = obj.offNotify;
            if (offNotify != null && offNotify) {
                return;
            }
            String subText = obj.subText;
            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(obj.subText);
            }
            notification = builder.build();
        }
        LogUtil.d(TAG, "notifyMsg notification = " + notification + ", param: " + obj.param + ", nid:" + nid);
        // Null here means the API 26+ branch abandoned the post, either through a channel error or
        // an unlisted ID. Posting under nid again replaces any notification already shown with
        // that ID.
        if (notification != null) {
            nm.notify(nid, notification);
        }

    }

    /**
     * Returns a resource ID, not a drawable. The app icon is used when it loads; if loading
     * throws, the system chat icon is returned instead.
     */
    private static int getSafeNotifyIcon(Context ctx) {
        try {
            int icon = android.R.drawable.stat_notify_chat;
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.ic_stat_name, null);

            if (drawable != null) {
                icon = R.drawable.ic_stat_name;
            }
            return icon;
        } catch (Exception e) {
            Log.e(TAG, "Icon resource invalid, fallback to default.", e);
            return android.R.drawable.stat_notify_chat;
        }
    }


    //计时器的notification构建，复用缓存的builder
    private static void notifyCountDownMsg(Context ctx, NotifyObject obj, int nid, NotificationManager nm, PendingIntent resultPendingIntent) {
        Notification notification = null;
        Boolean offNotify = obj.offNotify;
        if (offNotify != null && offNotify) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = getNotificationBuilder(ctx, obj, nid, nm, resultPendingIntent);

            builder.setContentText(obj.content);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = getCompatNotificationBuilder(ctx, obj, nid, nm, resultPendingIntent);
            builder.setContentText(obj.content);
            notification = builder.build();
        } else {
            // Below API 23 this also uses getNotificationBuilder, whose non-O branch builds a
            // builder without a channel.
            Notification.Builder builder = getNotificationBuilder(ctx, obj, nid, nm, resultPendingIntent);
            builder.setContentText(obj.content);
            notification = builder.build();
        }
        LogUtil.d(TAG, "notifyMsg notification = " + notification);
        if (notification != null) {
            nm.notify(nid, notification);
        }
    }

    private static Notification.Builder getNotificationBuilder(Context ctx, NotifyObject obj, int nid, NotificationManager nm, PendingIntent resultPendingIntent) {
        // The first call for a timer fixes the channel, title, subtext and PendingIntent for its
        // later countdown updates. Callers change only the content text. initNotify clears this
        // cache when a new timer starts.
        if (notificationBuilderCache != null) {
            return notificationBuilderCache;
        }
        // The timer channel is low importance, with no lights, vibration or sound configured,
        // unlike the alert channels in notifyMsg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.d(TAG, "notifyMsg nid = " + nid);
            String channelId = "my_channel_0" + nid;
            Notification.Builder builder = new Notification.Builder(ctx, channelId);
            String channelName = obj.channelName;
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            try {
                nm.createNotificationChannel(channel);
            } catch (Exception e) {
                LogUtil.e(TAG, "notifyMsg 2 error: " + e);
            }

            builder.setAutoCancel(false)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(obj.title)
                    .setContentText(obj.content)
                    .setOngoing(true) //常态不可划除
                    .setSmallIcon(getSafeNotifyIcon(ctx))
                    .setWhen(System.currentTimeMillis());
            String subText = obj.subText;
            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(obj.subText);
            }
            notificationBuilderCache = builder;
            return builder;
        } else {
            Notification.Builder builder = new Notification.Builder(ctx);

            builder.setAutoCancel(false)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(obj.title)
                    .setContentText(obj.content)
                    .setOngoing(true) //常态不可划除
                    .setSmallIcon(getSafeNotifyIcon(ctx))
                    .setWhen(System.currentTimeMillis());
            String subText = obj.subText;
            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(obj.subText);
            }
            notificationBuilderCache = builder;
            return builder;
        }

    }

    private static NotificationCompat.Builder getCompatNotificationBuilder(Context ctx, NotifyObject obj, int nid, NotificationManager nm, PendingIntent resultPendingIntent) {
        // This compat builder is cached the same way: the timer's title, subtext and intent stay,
        // and only the content text changes later. initNotify clears it for a new timer.
        if (builderCache != null) {
            return builderCache;
        }
        String contentStr = obj.content;
        // The channel ID matches the platform path, "my_channel_02" or "my_channel_08", though API
        // 23 to 25 ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "my_channel_0" + nid);
        builder.setContentTitle(obj.title)
                .setContentText(contentStr)
                .setSmallIcon(getSafeNotifyIcon(ctx))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        String subText = obj.subText;
        if (subText != null && subText.trim().length() > 0) {
            builder.setSubText(obj.subText);
        }
        builderCache = builder;
        return builder;
    }


    /**
     * Maps a remind type to its effect. RemindType_None and any unknown value do nothing, Vibrate
     * only vibrates, and RAndV both vibrates and plays the raw sound.
     */
    private static void handleSuccessNotifyEffect(int type) {
        switch (type) {
            case RemindType_Ringtone: {
                playSound();
                break;
            }
            case RemindType_Vibrate: {
                AppActivity.startVibrate(1);
                break;
            }
            case RemindType_RAndV: {
                AppActivity.startVibrate(1);
                playSound();
                break;
            }
            default://do nothing
        }
    }

    /**
     * Stops, resets and releases the shared player and clears the field, so the next sound creates
     * a fresh player. Any exception from these calls is printed and swallowed.
     */
    private static void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param filename android/assets/目录下的音频文件名
     */
    private static void playAlarmSound(String filename) {
        try {
            // An empty name returns before the current player is touched, so an already playing
            // sound keeps playing. A null name throws inside the try and is only printed.
            if (filename.isEmpty()) return;
            // A player still playing an earlier sound is released, so each call opens and plays
            // its own asset.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // The asset is a region inside the APK, so the descriptor's start offset and length
            // pick out the file. openFd works only for assets stored uncompressed.
            AssetFileDescriptor afd = Utils.appActivity.getAssets().openFd(filename);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing right after setDataSource is allowed because the player keeps its own
            // reference to the data.
            afd.close();
            // prepare is synchronous and decodes on the calling thread before playback starts.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
            // A looping player never reaches completion, so the listener above does not fire. The
            // sound continues until stopMediaPlayer runs, through clearAllNotifyMsg or clearing ID
            // 4, 15 or 16.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the app's raw notification sound once. The completion listener releases the player and
     * clears the field after playback.
     */
    private static void playSound() {
        try {
            //res/raw下的提示音
            Uri uri = Uri.parse("android.resource://" + Utils.appActivity.getPackageName() + "/" + R.raw.notification);
            // Any running sound, including a looping alarm asset, is cut off here so the shared
            // field can take the new player.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                }
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(Utils.appActivity, uri);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } catch (Exception e) {
                    }
                    mediaPlayer = null;
                }
            });
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
            // A player that failed during setup or prepare is released and dropped, so the field
            // never keeps a half-built player.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception e1) {
                }
                mediaPlayer = null;
            }
        }
    }


    /* 手机跳转到应用通知设置界面 */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void enableNotification(Context ctx) {
        // Opens the app's notification settings screen. The package and uid extras are also passed
        // under the "app_package" and "app_uid" names. If starting that screen throws, the catch
        // opens the app's details screen for the same package.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, ctx.getApplicationInfo().uid);
            intent.putExtra("app_package", ctx.getPackageName());
            intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
            ctx.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
            ctx.startActivity(intent);
        }
    }

    //设置定时通知
    public static void pushSleepNotification(String title, String subText, String contentDesc, int alertId, int firstTime, String iconName, String alarmBgm, boolean offNotify) {
        // firstTime is in seconds from now and is multiplied in int before widening, so for
        // example 90 becomes now plus 90000 ms. Offsets are exact only up to 2147483 seconds.
        long firstTimeMillis = System.currentTimeMillis() + firstTime * 1000;

        NotifyObject notifyObject = new NotifyObject();
        notifyObject.type = alertId;
        notifyObject.title = title;
        notifyObject.subText = subText;
        notifyObject.content = contentDesc;

        notifyObject.firstTime = firstTimeMillis;
        notifyObject.activityClass = AppActivity.class;
        notifyObject.param = "";
        notifyObject.icon = R.drawable.ic_stat_name;
        notifyObject.alarmBgm = alarmBgm;
        // The iconName argument becomes the channel name that notifyMsg later gives to the channel
        // it creates.
        notifyObject.channelName = iconName;
        notifyObject.offNotify = offNotify;
        LogUtil.d(TAG, "pushSleepNotification contentDesc = " + contentDesc);
        // Goes through the alarm path, so the object is stored under alertId and scheduled for
        // firstTimeMillis instead of being posted now.
        notifyByAlarm(Utils.appActivity, notifyObject);
    }

    public static void requestNotificationPermission() {
        // Below API 33 this permission is not a runtime permission, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(Utils.appActivity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            LogUtil.d(TAG, "requestNotificationPermission no auth, request");
            // The rationale flag is false both on the first request and after the user chose not
            // to be asked again. Its request code identifies this request in the activity's result
            // callback.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Utils.appActivity,
                    POST_NOTIFICATIONS)) {
                LogUtil.d(TAG, "requestNotificationPermission no auth, not shouldShowRequestPermissionRationale");
                try {
                    // Requested through the activity directly. If that throws, the user is sent to
                    // the app settings screen to grant it by hand.
                    Utils.appActivity.requestPermissions(new String[]{POST_NOTIFICATIONS}, Utils.REQUEST_NOTIFICATION_CODE);
                } catch (Exception e) {
                    LogUtil.d(TAG, "requestNotificationPermission err:" + e);
                    Utils.openAppSetting();
                }
            } else {
                LogUtil.d(TAG, "requestNotificationPermission no auth, shouldShowRequestPermissionRationale");
                // When a rationale would be shown, the request is made straight away through
                // ActivityCompat; no rationale UI is displayed here.
                ActivityCompat.requestPermissions(Utils.appActivity, new String[]{POST_NOTIFICATIONS}, Utils.REQUEST_NOTIFICATION_CODE);
            }
        } else {
            LogUtil.d(TAG, "requestNotificationPermission have auth");
        }
    }

    // ======= Android 13 起检查发送通知的权限
    public static boolean checkAndroid13NotificationAuth() {
        // Before API 33 posting needs no runtime grant, so true is returned. From 33 on, the
        // result is true only when the permission is not denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(Utils.appActivity, POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED;
    }

    public static void updateAllChannelInfo(String title, String ids) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Requires the activity as context; without it no channel is touched.
        Context ctx = Utils.appActivity;
        if (ctx == null) {
            Log.e(TAG, "updateAllChannelInfo context null");
            return;
        }
        // Splitting on ";" pairs titles and IDs by index. Any extra IDs beyond the number of
        // titles are ignored.
        String[] titles = title.split(";");
        String[] idList = ids.split(";");
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int len = titles.length;
        // The two lists are paired by index, so ids must have at least as many ";" parts as title
        // or the lookup throws. For example, title "A;B" with ids "2;4" renames "my_channel_02" to
        // A and "my_channel_04" plus the remind type to B.
        for (int i = 0; i < len; i++) {
            String channelName = titles[i];
            String channelId = idList[i];
            updateChannelInfo(channelName, channelId, nm);
        }
    }


    private static void updateChannelInfo(String channelName, String channelId, NotificationManager nm) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Picks the rebuild matching how notifyMsg, getNotificationBuilder and
        // notifyHeadsUpUseOtherApp created each channel: "2" and "8" for timers, "110" for
        // heads-up, "4", "15" and "16" for success alerts with the remind type appended, and every
        // other ID as a plain notice channel.
        switch (channelId) {
            case "2":
            case "8": {
                updateStartFocusChannelInfo(channelName, channelId, nm);
                break;
            }
            case "110": {
                updateFocusPopupChannelInfo(channelName, channelId, nm);
                break;
            }
            case "15":
            case "16":
            case "4": {
                updateSuccessFocusChannelInfo(channelName, channelId, nm);
                break;
            }
            default: {
                updateNoticeChannelInfo(channelName, channelId, nm);
            }
        }


    }

    private static void updateNoticeChannelInfo(String channelName, String channelId, NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Rebuilt with the same lights, vibration and sound as notifyMsg's plain group. If the
        // channel already exists, only its name changes.
        String newChannelId = "my_channel_0" + channelId;
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(newChannelId, channelName, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.enableVibration(true);
        try {
            long[] vibrationPattern = new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L};
            channel.setVibrationPattern(vibrationPattern);
            Uri alarmNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(alarmNotificationSound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            nm.createNotificationChannel(channel);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateNoticeChannelInfo error: " + e);
            return;
        }

    }

    private static void updateFocusPopupChannelInfo(String channelName, String channelId, NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The heads-up channel, "my_channel_110" (see notifyHeadsUpUseOtherApp).
        String newChannelId = "my_channel_" + channelId;
        // High importance, red light and the long vibration match notifyHeadsUpUseOtherApp, so
        // whichever of the two creates the channel first sets the same behaviour.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(newChannelId, channelName, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        try {
            long[] vibrationPattern = new long[]{1000L, 1000L, 2000L, 50L};
            channel.setVibrationPattern(vibrationPattern);
            Uri alarmNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(alarmNotificationSound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            nm.createNotificationChannel(channel);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateFocusPopupChannelInfo error: " + e);
            return;
        }

    }

    private static void updateSuccessFocusChannelInfo(String channelName, String channelId, NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The ID ends in the remind type, as the channels created in notifyMsg do, for example
        // "my_channel_042".
        String newChannelId = "my_channel_0" + channelId + remindType;

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(newChannelId, channelName, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        try {
            nm.createNotificationChannel(channel);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateSuccessFocusChannelInfo error: " + e);
            return;
        }

    }


    private static void updateStartFocusChannelInfo(String channelName, String channelId, NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Matches the low-importance timer channel created by getNotificationBuilder, for example
        // "8" becomes "my_channel_08".
        String newChannelId = "my_channel_0" + channelId;
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(newChannelId, channelName, importance);

        try {
            nm.createNotificationChannel(channel);
        } catch (Exception e) {
            LogUtil.e(TAG, "updateStartFocusChannelInfo error: " + e);
            return;
        }

    }

    // =======在后台使用其他app时，设置闹钟方式提示计时结束
    public static void initHeadsUpNotifyParams(String title, String subText, String content, int alertId, int firstTime, String iconName) {
        // Only stores the object for notifyHeadsUpUseOtherApp; nothing is posted or scheduled
        // here. firstTime is in seconds, multiplied in int before widening.
        long nowlong = System.currentTimeMillis();
        headsUpNotifyObject = new NotifyObject();
        headsUpNotifyObject.type = alertId;
        headsUpNotifyObject.title = title;
        headsUpNotifyObject.subText = subText;
        headsUpNotifyObject.content = content;
        headsUpNotifyObject.firstTime = nowlong + firstTime * 1000;
        headsUpNotifyObject.activityClass = AppActivity.class;
        headsUpNotifyObject.param = "";
        headsUpNotifyObject.channelName = iconName;
        LogUtil.d(TAG, "initHeadsUpNotifyParams obj = " + headsUpNotifyObject);
    }

    public static void notifyHeadsUpUseOtherApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // 29
            return;
        }
        // A non-zero timestamp means a heads-up was already attempted and not yet checked.
        // checkHeadsUpAlarmSuccess resets it, and until then further calls do nothing.
        if (headsUpNotifyTime != 0) { //正在执行过程中不在接受其他指令
            return;
        }
        // The timestamp is set before the null and type checks. Even when nothing is posted, this
        // method stays blocked until checkHeadsUpAlarmSuccess clears it.
        headsUpNotifyTime = System.currentTimeMillis();
        LogUtil.d(TAG, "headsUpNotifyTime = " + headsUpNotifyTime);
        if (headsUpNotifyObject == null) {
            return;
        }
        // Only an object whose type is TRAINING_HEADSUP_TIPS_ID (110) is posted, and that type
        // serves as both the request code and the notification ID.
        if (headsUpNotifyObject.type != TRAINING_HEADSUP_TIPS_ID) { //只处理训练提示通知
            return;
        }
        Context context = Utils.appActivity;

        Intent notifyIntent = new Intent(context, headsUpNotifyObject.activityClass);
        if (headsUpNotifyObject.param != null && headsUpNotifyObject.param.trim().length() > 0) {
            notifyIntent.putExtra("param", headsUpNotifyObject.param);
        }
        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            resultPendingIntent = PendingIntent.getActivity(context, headsUpNotifyObject.type, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, headsUpNotifyObject.type, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;

        // Unlike notifyMsg there is no "0" after the prefix, giving "my_channel_110", the ID that
        // updateFocusPopupChannelInfo rebuilds.
        String channelId = "my_channel_" + headsUpNotifyObject.type;
        Notification.Builder builder = new Notification.Builder(context, channelId);
        String channelName = headsUpNotifyObject.channelName;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        try {
            long[] vibrationPattern = new long[]{1000L, 1000L, 2000L, 50L};
            channel.setVibrationPattern(vibrationPattern);
            Uri alarmNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(alarmNotificationSound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            nm.createNotificationChannel(channel);
        } catch (Exception e) {
            LogUtil.e(TAG, "notifyHeadsUpUseOtherApp error: " + e);
            return;
        }

        // Ongoing and not auto-cancelled, so it stays until cancelHeadsUpUseOtherApp or a clear
        // method removes it.
        builder.setAutoCancel(false).setContentIntent(resultPendingIntent)
                .setContentTitle(headsUpNotifyObject.title)
                .setContentText(headsUpNotifyObject.content)
                .setOngoing(true) //常态不可划除
                .setSmallIcon(getSafeNotifyIcon(context))
                .setWhen(System.currentTimeMillis());

        String subText = headsUpNotifyObject.subText;
        if (subText != null && subText.trim().length() > 0) {
            builder.setSubText(headsUpNotifyObject.subText);
        }
        notification = builder.build();

        LogUtil.d(TAG, "notifyMsg notification = " + notification);
        if (notification != null) {
            nm.notify(headsUpNotifyObject.type, notification);
        }

    }

    //清除计时结束通知
    public static void cancelHeadsUpUseOtherApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // 29
            return;
        }
        // ID 110 is not a timer or success ID, so this only cancels the notification and drops it
        // from the map.
        clearNotifyMsgById(TRAINING_HEADSUP_TIPS_ID);
        // checkHeadsUpAlarmSuccess resets the timestamp on every path, so after this call
        // notifyHeadsUpUseOtherApp can fire again.
        if (checkHeadsUpAlarmSuccess()) {
            headsUpNotifyTime = 0;
        }
    }

    // ===== 检查是否在限定秒数内返回，并重置提示时间
    public static boolean checkHeadsUpAlarmSuccess() {
        // An idle timestamp counts as success, so a second check in a row returns true.
        if (headsUpNotifyTime == 0) { //未触发
            return true;
        }
        long nowlong = System.currentTimeMillis();
        // Integer division truncates to whole seconds, and the limit is inclusive: 20.9 s gives
        // 20, which passes, while 21.0 s gives 21, which fails.
        long diff = (nowlong - headsUpNotifyTime) / 1000;
        boolean result = diff <= HeadsUpReturnLimitSeconds;
        LogUtil.d(TAG, "checkHeadsUpAlarmSuccess result = " + result);
        headsUpNotifyTime = 0;
        return result;
    }

    /**
     * Epoch milliseconds of the last heads-up attempt; 0 means idle.
     */
    public static long headsUpNotifyTime = 0;

    public static NotifyObject headsUpNotifyObject = null;
    /**
     * Seconds, compared inclusively in checkHeadsUpAlarmSuccess.
     */
    public static final int HeadsUpReturnLimitSeconds = 20;

    public static int TRAINING_HEADSUP_TIPS_ID = 110;
    /**
     * The permission that requestNotificationPermission and checkAndroid13NotificationAuth check
     * from API 33 on.
     */
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";


    /**
     * Stores the parameters getTimerIntent needs to restart the timer service. A null or empty
     * scheduleId is ignored, and saving again for the same ID replaces the earlier entry.
     */
    public static void saveTimerData(String scheduleId, long coldDownTime, boolean noQueryUsage, String contentDesc, NotifyObject obj) {
        Log.d(TAG, "saveTimerData scheduleId；" + scheduleId);
        if (scheduleId == null || scheduleId.isEmpty()) {
            return;
        }
        TimerNotificationData timerData = new TimerNotificationData(coldDownTime, noQueryUsage, contentDesc, obj);
        sTimerDataMap.put(scheduleId, timerData);
    }

    public static void removeTimerData(String scheduleId) {
        Log.d(TAG, "removeTimerData scheduleId；" + scheduleId);
        if (scheduleId == null || scheduleId.isEmpty()) {
            return;
        }
        // Removing an unknown ID does nothing. An empty ID returns before the map is touched.
        sTimerDataMap.remove(scheduleId);
    }

    public static void removeAllTimerData() {
        Log.d(TAG, "removeAllTimerData!");
        // Drops every schedule's data at once; clearAllNotifyMsg does not do this.
        sTimerDataMap.clear();
    }

    public static TimerNotificationData getTimerData(String scheduleId) {
        if (scheduleId == null || scheduleId.isEmpty()) {
            Log.e(TAG, "getTimerData invalid scheduleId!");
            return null;
        }
        // Returns null both for an invalid ID and for one with nothing saved.
        return sTimerDataMap.get(scheduleId);
    }

    /**
     * Builds an explicit TrainTimerService intent from the saved data, or returns null when
     * nothing is saved; starting the service is left to the caller. The extras keys are the ones
     * the service must read.
     */
    public static Intent getTimerIntent(String scheduleId) {
        TimerNotificationData data = getTimerData(scheduleId);
        if (data == null) {
            Log.e(TAG, "getTimerIntent invalid scheduleId!");
            return null;
        }
        Intent startIntent = new Intent(Utils.appActivity, TrainTimerService.class);
        startIntent.putExtra("KEY_TIMER_CD_TIME", data.coldDownTime);
        startIntent.putExtra("KEY_TIMER_NO_QUERY_USAGE", data.noQueryUsage);
        startIntent.putExtra("KEY_TIMER_CONTENT_DESC", data.contentDesc);
        startIntent.putExtra("KEY_TIMER_OBJ", data.obj);
        return startIntent;
    }
}
