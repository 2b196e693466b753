package com.cocos.game.service.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cocos.game.LogUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Sets and cancels the alarms that AlarmReceiver gets. An alarm is told apart by its id, the
 * PendingIntent request code; its data become the broadcast's extras.
 */
public class AlarmTimerUtil {
    private static final String TAG = "AlarmTimerUtil";
    private static final long WEEK_MILLIS = AlarmManager.INTERVAL_DAY * 7;

    public static void setAlarmTimer(Context ctx, int id, long time, String action, Map<String, Serializable> data) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent(ctx, action, id, data);
        LogUtil.d(TAG, "setAlarmTimer id:" + id + ", time:" + time);
        // Exact alarms need the user's leave from Android 12; without it the alarm may come a
        // little late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * With repeatEveryWeek 1 the alarm fires again every seven days until cancelled; otherwise
     * once.
     */
    public static void setWeeklyAlarmTimer(Context ctx, int id, long time, String action, Map<String, Serializable> data, int repeatEveryWeek) {
        if (repeatEveryWeek != 1) {
            setAlarmTimer(ctx, id, time, action, data);
            return;
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        LogUtil.d(TAG, "setWeeklyAlarmTimer id:" + id + ", time:" + time);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, WEEK_MILLIS, getPendingIntent(ctx, action, id, data));
    }

    public static void cancelAlarmTimer(Context ctx, String action, int id) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent(ctx, action, id, null);
        am.cancel(pi);
        pi.cancel();
    }

    private static PendingIntent getPendingIntent(Context ctx, String action, int id, Map<String, Serializable> data) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction(action);
        if (data != null) {
            for (Map.Entry<String, Serializable> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(ctx, id, intent, flags);
    }
}
