/*
 * Reads the notification object from the KEY_NOTIFY extra and routes it. The schedule-start alert
 * id goes to AppActivity.startTrainTimerService, and any other id goes to
 * NotificationUtil.notifyByAlarmByReceiver with the receiver's context. An exception while reading
 * or routing is caught and logged, so a bad extra drops only that alarm.
 */
package com.cocos.game.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cocos.game.AppActivity;
import com.cocos.game.LogUtil;

/**
 * Gets the alarms set by AlarmTimerUtil. A schedule start goes to the timer service, any other
 * alarm posts its notification.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotifyObject obj = NotifyObject.from(intent.getStringExtra("KEY_NOTIFY"));
            // The log shows alarmId 0 when the intent does not carry one.
            LogUtil.d(TAG, "onReceive alertId:" + obj.alertId + ", alarmId:" + intent.getIntExtra("alarmId", 0));
            if (obj.alertId != null && obj.alertId == NotificationUtil.SCHEDULE_START_ID) {
                AppActivity.startTrainTimerService(obj);
            } else {
                NotificationUtil.notifyByAlarmByReceiver(context, obj);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onReceive error = " + e);
        }
    }
}
