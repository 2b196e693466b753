package com.cocos.game.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cocos.game.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps when each package last posted a notification, so an app brought up by its notification
 * can be told from one the user opened.
 */
public class NotificationMonitor extends NotificationListenerService {
    private static final String TAG = "NotificationMonitor";
    /**
     * How long before the given time a notification still counts.
     */
    public static final long NOTIFICATION_WINDOW_MILLIS = 3000;
    private static final Map<String, Long> lastPostTimes = new ConcurrentHashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtil.d(TAG, "onNotificationPosted pkg:" + sbn.getPackageName());
        lastPostTimes.put(sbn.getPackageName(), System.currentTimeMillis());
    }

    public static boolean checkContainNotification(String pkg, long time) {
        Long postTime = lastPostTimes.get(pkg);
        return postTime != null && postTime <= time && time - postTime <= NOTIFICATION_WINDOW_MILLIS;
    }
}
