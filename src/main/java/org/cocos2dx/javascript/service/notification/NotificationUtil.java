/*
 * Posts, schedules, updates and cancels app notifications described by NotifyObject. notifyByAlarm
 * serializes the object into alarm data through setAlertTimerNotify and AlarmTimerUtil.
 * initNotify, notifyByAlarmByReceiver and updateNotification post at once through notifyMsg, which
 * chooses a channel and style from the id. The static notifyObjectMap keeps the latest object per
 * id for updates. The preference KEY_MAX_ALARM_ID records the highest id used so clearAllNotifyMsg
 * knows how far to cancel. A separate heads-up path on Android 10 and later works through
 * headsUpNotifyObject and headsUpNotifyTime: initHeadsUpNotifyParams must run before
 * notifyHeadsUpUseOtherApp can post.
 */
package org.cocos2dx.javascript.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.shikudo.focus.google.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NotificationUtil {
    /**
     * Window in whole seconds that checkHeadsUpAlarmSuccess allows after the heads-up notification
     * was shown.
     */
    public static final int HeadsUpReturnLimitSeconds = 20;
    private static final String TAG = "NotificationUtil";
    /**
     * Shared by every playSound call. Only one clip plays at a time.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Last remind type taken from an id 4 notification. It starts at 1, which plays nothing.
     */
    public static int remindType = 1;//RemindType_None
    public static final int RemindType_None = 1;
    public static final int RemindType_Ringtone = 2;
    public static final int RemindType_Vibrate = 3;
    public static final int RemindType_RAndV = 4;
    /**
     * Maps type, which equals alertId, to the last object posted or scheduled for it. It is
     * created on first use and lives only in memory.
     */
    public static Map<Integer, NotifyObject> notifyObjectMap;

    //按闹钟时间设置通知
    public static void notifyByAlarm(Context context, NotifyObject notifyObject) {
        if (notifyObjectMap == null) {
            notifyObjectMap = new HashMap<>();
        }
        // A later object with the same type replaces the earlier one in the map.
        if (notifyObjectMap.containsKey(notifyObject.type)) {
            notifyObjectMap.remove(notifyObject.type);
        }
        notifyObjectMap.put(notifyObject.type, notifyObject);
        // The alert id always equals type. It must be set here, before serialization, because the
        // alarm data carries it back to notifyByAlarmByReceiver.
        notifyObject.alertId = notifyObject.type;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // firstTime is used only when times is empty. It must be non-null, since it is unboxed for
        // the comparison, and a value of 0 or less schedules nothing.
        if (notifyObject.times.size() <= 0) {
            if (notifyObject.firstTime > 0) {
                setAlertTimerNotify(notifyObject, notifyObject.firstTime, notifyObject.alertId, context);
            }
        } else {
            // Entries of 0 or less are skipped. All remaining times share one alarm id and the
            // "TIMER_ACTION" action.
            for (long time : notifyObject.times) {
                if (time > 0) {
                    setAlertTimerNotify(notifyObject, time, notifyObject.alertId, context);
                }
            }
        }
        // Stores the largest alarm id used so far. clearAllNotifyMsg reads it back as the upper
        // bound of the alarm ids it cancels.
        SharedPreferences preferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Keeps the larger value. For example, a stored 4 and an alertId of 2 leave 4, while an
        // alertId of 7 stores 7.
        editor.putInt("KEY_MAX_ALARM_ID", Math.max(preferences.getInt("KEY_MAX_ALARM_ID", 0), notifyObject.alertId));
        // commit() writes synchronously, so the bound is saved before the method returns.
        editor.commit();
    }

    // 立即显示通知
    public static void initNotify(Context context, NotifyObject notifyObject) {
        if (notifyObjectMap == null) {
            notifyObjectMap = new HashMap<>();
        }
        if (notifyObjectMap.containsKey(notifyObject.type)) {
            notifyObjectMap.remove(notifyObject.type);
        }
        notifyObjectMap.put(notifyObject.type, notifyObject);
        notifyObject.alertId = notifyObject.type;
        NotificationManager notificationManager = (NotificationManager) AppActivity.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Passing the current time keeps notifyMsg's firstTime check positive, so the post goes
        // ahead.
        notifyMsg(context, notifyObject, notifyObject.alertId, System.currentTimeMillis(), notificationManager);

        SharedPreferences preferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Recorded here too, so clearAllNotifyMsg also covers ids that were only shown
        // immediately.
        editor.putInt("KEY_MAX_ALARM_ID", Math.max(preferences.getInt("KEY_MAX_ALARM_ID", 0), notifyObject.alertId));
        editor.commit();
    }

    //定时器通知
    private static void setAlertTimerNotify(NotifyObject notifyObject, Long firstTime, int alarmId, Context context) {
        try {
            Map<String, Serializable> data = new HashMap();
            data.put("KEY_NOTIFY_ID", alarmId);
            // Encoded with to() so the string can be rebuilt with NotifyObject.from. Only the
            // object as it is now is stored; later changes to it never reach this alarm.
            data.put("KEY_NOTIFY", NotifyObject.to(notifyObject));
            AlarmTimerUtil.setAlarmTimer(context, alarmId, firstTime, "TIMER_ACTION", data);
        } catch (IOException e) {
            // If serialization fails, it logs and no alarm is set for this time.
            Log.e(TAG, "setAlertTimerNotify error = " + e);
            e.printStackTrace();
        }
    }

    //广播通知
    public static void notifyByAlarmByReceiver(Context context, NotifyObject notifyObject) {
        // A null context or object does nothing. alertId comes from the object, which
        // notifyByAlarm set before serializing it.
        if (context != null && notifyObject != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMsg(context, notifyObject, notifyObject.alertId, System.currentTimeMillis(), notificationManager);
        }
    }

    /**
     * Builds and posts one notification under nid, based on the API level. On Android 8 and later,
     * ids 1, 3 and 5–7 share one notice style, 2 is ongoing and 4 plays a reminder effect. Any
     * other id there leaves notification null, so nothing is posted.
     */
    private static void notifyMsg(Context context, NotifyObject obj, int nid, long firstTime, NotificationManager notificationManager) {
        Log.d(TAG, "notifyMsg = " + obj);
        if (context == null || obj == null) {
            return;
        }
        if (notificationManager == null) {
            // Fallback for callers that pass no manager.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // A time of 0 or less posts nothing. It is only compared, never used for scheduling.
        if (firstTime <= 0) {
            return;
        }
        // Tapping opens activityClass. The "param" extra is added only when it is not blank.
        Intent intent = new Intent(context, obj.activityClass);
        if (obj.param != null && obj.param.trim().length() > 0) {
            intent.putExtra("param", obj.param);
        }
        Notification notification = null;

        String ticker = obj.content;
        // nid is the request code, so each id has its own PendingIntent. FLAG_UPDATE_CURRENT swaps
        // in the new extras when one already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder;
            NotificationChannel mChannel;
            Log.d(TAG, "notifyMsg nid = " + nid);
            switch (nid) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7: {
                    // For example, nid 5 gives "my_channel_05". Android keeps a channel's sound,
                    // importance and vibration from the first time that id is created, so changing
                    // these settings here does not affect existing installs.
                    String my_channel_id = "my_channel_0" + nid;
                    builder = new Notification.Builder(context, my_channel_id);
                    String channel = "Notice";
                    mChannel = new NotificationChannel(my_channel_id, channel, NotificationManager.IMPORTANCE_LOW);
                    // 自定义LED灯光效果

                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.GREEN);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // The default notification sound is attached to the channel, so on Android 8
                    // and later sound is set per channel, not per notification.
                    mChannel.setSound(alarmSound, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
                    notificationManager.createNotificationChannel(mChannel);

                    builder.setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setContentTitle(obj.title)
                            .setContentText(obj.content)
                            .setOngoing(false)
                            .setSmallIcon(obj.icon)
                            .setWhen(System.currentTimeMillis());

                    if (obj.subText != null && obj.subText.trim().length() > 0) {
                        builder.setSubText(obj.subText);
                    }
                    notification = builder.build();
                    break;
                }
                // The focus notification is ongoing and not auto-cancelled, so it stays until id 2
                // is cancelled.
                case 2:
                    String my_channel_id = "my_channel_0" + nid;
                    builder = new Notification.Builder(context, my_channel_id);
                    String channel = "Focus";
                    mChannel = new NotificationChannel(my_channel_id, channel, NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(mChannel);

                    builder.setAutoCancel(false)
                            .setContentIntent(contentIntent)
                            .setContentTitle(obj.title)
                            .setContentText(obj.content)
                            .setOngoing(true)
                            .setSmallIcon(obj.icon)
                            .setWhen(System.currentTimeMillis());
                    if (obj.subText != null && obj.subText.trim().length() > 0) {
                        builder.setSubText(obj.subText);
                    }
                    notification = builder.build();
                    break;
                case 4:
                    // The channel also depends on the remind type. For example, nid 4 with
                    // remindType 3 gives "my_channel_043" named "Notice3", so each remind type
                    // gets its own channel.
                    String my_channel_id2 = "my_channel_0" + nid + obj.remindType;
                    builder = new Notification.Builder(context, my_channel_id2);
                    String channel2 = "Notice" + obj.remindType;
                    mChannel = new NotificationChannel(my_channel_id2, channel2, NotificationManager.IMPORTANCE_DEFAULT);
                    // 自定义LED灯光效果

                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.GREEN);
                    Log.d(TAG, "notifyMsg obj.remindType = " + obj.remindType);
                    // The sound or vibration plays in the app itself and runs before the offNotify
                    // check, so it happens even when nothing is posted.
                    NotificationUtil.remindType = obj.remindType;
                    handleSuccessNotifyEffect(NotificationUtil.remindType);
                    // A null or false offNotify goes on to post. Only true returns early.
                    if (obj.offNotify == null || obj.offNotify == false) {
                    } else {
                        return;
                    }

                    notificationManager.createNotificationChannel(mChannel);

                    builder.setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setContentTitle(obj.title)
                            .setContentText(obj.content)
                            .setOngoing(false)
                            .setSmallIcon(obj.icon)
                            .setWhen(System.currentTimeMillis());

                    if (obj.subText != null && obj.subText.trim().length() > 0) {
                        builder.setSubText(obj.subText);
                    }
                    notification = builder.build();
                    break;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On versions before 8 the channel id has no effect, so sound, vibration and lights
            // are set on each notification instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_0" + nid);
            switch (nid) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7: {
                    builder.setContentTitle(obj.title)
                            .setContentText(ticker).setSmallIcon(obj.icon)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLights(Color.GREEN, 3000, 3000);
                    break;
                }
                case 2:

                    builder.setContentTitle(obj.title)
                            .setContentText(ticker).setSmallIcon(obj.icon)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setWhen(System.currentTimeMillis());
                    break;
                // Only id 4 plays the remind effect. Its sound and vibration come from
                // handleSuccessNotifyEffect, not from the notification.
                case 4:
                    builder.setContentTitle(obj.title)
                            .setContentText(ticker).setSmallIcon(obj.icon)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setLights(Color.GREEN, 3000, 3000);

                    NotificationUtil.remindType = obj.remindType;
                    handleSuccessNotifyEffect(NotificationUtil.remindType);

                    break;
            }
            // Here offNotify is checked for every id, while on Android 8 and later only id 4
            // checks it.
            if (obj.offNotify == null || obj.offNotify == false) {
            } else {
                return;
            }
            if (obj.subText != null && obj.subText.trim().length() > 0) {
                builder.setSubText(obj.subText);
            }
            notification = builder.build();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);

            switch (nid) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7: {
                    builder.setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setContentTitle(obj.title)
                            .setContentText(obj.content)
                            .setOngoing(false)
                            .setSmallIcon(obj.icon)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setLights(Color.GREEN, 3000, 3000);
                    break;
                }
                case 2:

                    builder.setAutoCancel(false)
                            .setContentIntent(contentIntent)
                            .setContentTitle(obj.title)
                            .setContentText(obj.content)
                            .setOngoing(true)
                            .setSmallIcon(obj.icon)
                            .setWhen(System.currentTimeMillis());
                    break;
                case 4:
                    builder.setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setContentTitle(obj.title)
                            .setContentText(obj.content)
                            .setOngoing(false)
                            .setSmallIcon(obj.icon)
                            .setWhen(System.currentTimeMillis())
                            .setLights(Color.GREEN, 3000, 3000);

                    // As on the other branches, the effect plays before offNotify can stop the
                    // post.
                    NotificationUtil.remindType = obj.remindType;
                    handleSuccessNotifyEffect(NotificationUtil.remindType);
                    break;
            }
            if (obj.offNotify == null || obj.offNotify == false) {
            } else {
                return;
            }
            if (obj.subText != null && obj.subText.trim().length() > 0) {
                builder.setSubText(obj.subText);
            }
            notification = builder.build();

        }

        Log.d(TAG, "notifyMsg notification = " + notification);
        if (notification != null) {
            // Posting under an id that is already shown replaces that notification.
            notificationManager.notify(nid, notification);
        }
    }

    //清除所有通知和闹钟
    public static void clearAllNotifyMsg(Context context) {

        try {
            if (AppActivity.myService != null) {
                AppActivity.myService.stopForeService();
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消全部通知
            notificationManager.cancelAll();

            if (notifyObjectMap != null) {
                notifyObjectMap.clear();
            }

            SharedPreferences preferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            int maxCount = preferences.getInt("KEY_MAX_ALARM_ID", 0);
            // Alarm ids are tried from 1 up to the largest stored id.
            for (int i = 1; i <= maxCount; i++) {
                AlarmTimerUtil.cancelAlarmTimer(context, "TIMER_ACTION", i);
            }
            // Removing the key resets the bound, so the next recorded maximum counts up again from
            // 0.
            preferences.edit().remove("KEY_MAX_ALARM_ID").commit();
        } catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    //取消单个通知和alarm
    public static void clearNotifyMsgAndAlarmById(final int alertId) {
        try {
            Log.d(TAG, "clearNotifyMsgAndAlarmById");
            Log.d(TAG, "clearNotifyMsgAndAlarmById alertId = " + alertId);
            Context context = AppActivity.getContext();
            if (alertId == 2 && AppActivity.myService != null) {
                AppActivity.myService.stopForeService();
            }
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消通知
            notificationManager.cancel(alertId);
            if (notifyObjectMap != null) {
                // The int is boxed to Integer, so it matches the Integer keys set from type.
                notifyObjectMap.remove(alertId);
            }
            // Cancels the alarm set with the same action and id in setAlertTimerNotify.
            AlarmTimerUtil.cancelAlarmTimer(context, "TIMER_ACTION", alertId);
        } catch (Exception e) {
            Log.e(TAG, "取消单个通知和alarm失败" + e);
        }
    }

    //取消单个通知
    public static void clearNotifyMsgById(final int alertId) {
        try {
            Log.d(TAG, "clearNotifyMsgById");
            Log.d(TAG, "clearNotifyMsgById alertId = " + alertId);
            Context context = AppActivity.getContext();
            if (alertId == 2 && AppActivity.myService != null) {
                AppActivity.myService.stopForeService();
            }
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消通知
            notificationManager.cancel(alertId);
            if (notifyObjectMap != null) {
                notifyObjectMap.remove(alertId);
            }
        } catch (Exception e) {
            Log.e(TAG, "取消单个通知失败" + e);
        }
    }

    // 修改通知
    public static void updateNotification(final int alertID, String content) {
        try {
            Context context = AppActivity.getContext();
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotifyObject obj = notifyObjectMap.get(alertID);
            obj.content = content;
            notifyMsg(context, obj, obj.alertId, System.currentTimeMillis(), notificationManager);
        } catch (Exception e) {
            Log.e(TAG, "updateNotification失败" + e);
        }
    }

    /**
     * The player is kept in a static field. Each call releases any player still playing and builds
     * a new one; the completion listener releases it and sets it to null.
     */
    private static void playSound() {
        try {
            // Builds an android.resource URI from the package name and a raw resource id.
            Uri uri = Uri.parse("android.resource://" + Cocos2dxHelper.getPackageName() + "/" + R.raw.stare_warn);
            // Releases any player still held before a new one takes the shared field.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(AppActivity.getContext(), uri);
            // prepare() loads the clip synchronously before start().
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Works on the shared field, not mp, and sets it to null so the next playSound
                    // starts fresh.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
            mediaPlayer.start();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the effect for a RemindType value. 1, and any value outside 1–4, does nothing.
     */
    private static void handleSuccessNotifyEffect(int notifyType) {

        switch (notifyType) {
            case RemindType_None:
                break;
            case RemindType_Ringtone:
                playSound();
                break;
            case RemindType_Vibrate:
                AppActivity.startVibrate(1);
                break;
            case RemindType_RAndV:
                AppActivity.startVibrate(1);
                playSound();
                break;
            default:
                break;
        }
    }

    /**
     * Set by initHeadsUpNotifyParams and read only by notifyHeadsUpUseOtherApp.
     */
    public static NotifyObject headsUpNotifyObject;
    /**
     * Epoch ms when the heads-up notification was last shown. 0 means none is pending.
     */
    public static long headsUpNotifyTime;
    /**
     * notifyHeadsUpUseOtherApp shows the heads-up object only when its type equals this id.
     */
    public static int TRAINING_HEADSUP_TIPS_ID = 110;

    /**
     * Prepares the heads-up object but posts nothing. hasStartTime is in seconds; for example, 30
     * gives firstTime = now + 30000.
     */
    public static void initHeadsUpNotifyParams(String title, String subTitle, String content, int id, int hasStartTime) {
        long notifyTime = System.currentTimeMillis();
        headsUpNotifyObject = new NotifyObject();
        headsUpNotifyObject.type = id;
        headsUpNotifyObject.title = title;
        headsUpNotifyObject.subText = subTitle;
        headsUpNotifyObject.content = content;
        headsUpNotifyObject.firstTime = notifyTime + hasStartTime * 1000;
        headsUpNotifyObject.activityClass = AppActivity.class;
        headsUpNotifyObject.param = "";
        headsUpNotifyObject.icon = R.drawable.ic_stat_name;
        Log.d(TAG, "initHeadsUpNotifyParams obj = " + headsUpNotifyObject);
    }

    /**
     * Returns true when no time is recorded. Otherwise it returns true only if at most
     * HeadsUpReturnLimitSeconds whole seconds have passed. For example, shown at 100 s and checked
     * at 115 s gives 15, which is true; checked at 125 s gives 25, which is false. 20.9 s
     * truncates to 20 and still passes. In every case it resets the time to 0.
     */
    public static boolean checkHeadsUpAlarmSuccess() {
        boolean ret = false;
        if (NotificationUtil.headsUpNotifyTime == 0) {
            return true;
        }
        long timePassed = (System.currentTimeMillis() - NotificationUtil.headsUpNotifyTime) / 1000;
        if (timePassed <= HeadsUpReturnLimitSeconds) {
            ret = true;
        }
        Log.d(TAG, "checkHeadsUpAlarmSuccess result = " + ret);
        //检查完成后清楚时间
        NotificationUtil.headsUpNotifyTime = 0;
        return ret;
    }

    //取消悬浮提示通知
    public static void cancelHeadsUpUseOtherApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationUtil.clearNotifyMsgById(NotificationUtil.TRAINING_HEADSUP_TIPS_ID);
            if (NotificationUtil.checkHeadsUpAlarmSuccess()) {
                NotificationUtil.headsUpNotifyTime = 0;
            }
        }
    }


    //显示悬浮提示通知
    public static void notifyHeadsUpUseOtherApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only one heads-up notification can be pending; calls return here until the time is
            // cleared.
            if (NotificationUtil.headsUpNotifyTime != 0) {
                return;
            }
            // The time is recorded before the object check, so even when nothing is posted, later
            // calls return early until checkHeadsUpAlarmSuccess or cancelHeadsUpUseOtherApp resets
            // it.
            NotificationUtil.headsUpNotifyTime = System.currentTimeMillis();
            Log.d(TAG, "headsUpNotifyTime = " + NotificationUtil.headsUpNotifyTime);
            //弹出提示窗
            if (NotificationUtil.headsUpNotifyObject == null || NotificationUtil.headsUpNotifyObject.type != NotificationUtil.TRAINING_HEADSUP_TIPS_ID) {
                return;
            }

            Context context = AppActivity.getContext();
            Intent intent = new Intent(context, NotificationUtil.headsUpNotifyObject.activityClass);
            if (NotificationUtil.headsUpNotifyObject.param != null && NotificationUtil.headsUpNotifyObject.param.trim().length() > 0) {
                intent.putExtra("param", NotificationUtil.headsUpNotifyObject.param);
            }

            PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationUtil.headsUpNotifyObject.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // For id 110 this gives "my_channel_110", with no "0" as used in notifyMsg, so it is a
            // separate channel.
            String my_channel_id = "my_channel_" + NotificationUtil.headsUpNotifyObject.type;
            Notification.Builder builder = new Notification.Builder(context, my_channel_id);
            String channel = "Alarm";
            // High importance is what lets Android show the notification as a heads-up banner.
            NotificationChannel mChannel = new NotificationChannel(my_channel_id, channel, NotificationManager.IMPORTANCE_HIGH);
            // 自定义LED灯光效果

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{1000, 1000, 2000, 50});
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mChannel.setSound(alarmSound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            notificationManager.createNotificationChannel(mChannel);

            // The notification is ongoing and not auto-cancelled, so it stays until cleared by id
            // 110 or by clearAllNotifyMsg.
            builder.setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setContentTitle(NotificationUtil.headsUpNotifyObject.title)
                    .setContentText(NotificationUtil.headsUpNotifyObject.content)
                    .setOngoing(true)
                    .setSmallIcon(NotificationUtil.headsUpNotifyObject.icon)
                    .setWhen(System.currentTimeMillis());

            if (NotificationUtil.headsUpNotifyObject.subText != null && NotificationUtil.headsUpNotifyObject.subText.trim().length() > 0) {
                builder.setSubText(NotificationUtil.headsUpNotifyObject.subText);
            }

            Notification notification = builder.build();
            Log.d(TAG, "notifyMsg notification = " + notification);

            if (notification != null) {
                // Posted under type 110, the id that cancelHeadsUpUseOtherApp cancels.
                notificationManager.notify(NotificationUtil.headsUpNotifyObject.type, notification);
            }


        }
    }
}
