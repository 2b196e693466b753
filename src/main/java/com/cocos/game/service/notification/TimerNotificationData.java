package com.cocos.game.service.notification;

/**
 * A countdown saved for a schedule until its alarm fires. coldDownTime is kept as an int because
 * TrainTimerService reads it back with getIntExtra.
 */
public class TimerNotificationData {
    public final int coldDownTime;
    public final boolean noQueryUsage;
    public final String contentDesc;
    public final NotifyObject obj;

    public TimerNotificationData(long coldDownTime, boolean noQueryUsage, String contentDesc, NotifyObject obj) {
        this.coldDownTime = (int) coldDownTime;
        this.noQueryUsage = noQueryUsage;
        this.contentDesc = contentDesc;
        this.obj = obj;
    }
}
