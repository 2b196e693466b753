/*
 * Describes one notification: its text, icon, the activity opened on tap, its timing and its
 * reminder settings. It is turned into Java serialized bytes, or a Latin-1 string of those bytes,
 * so it can travel in alarm data, and from() rebuilds it from that string.
 */
package com.cocos.game.service.notification;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects are serialized into alarm data and read back later. The serialVersionUID is fixed at the
 * value these fields gave by default, so strings written earlier still read back in from() after
 * the fields change.
 */
public class NotifyObject implements Serializable {
    private static final long serialVersionUID = -4786876742464497112L;
    /**
     * NotificationUtil copies this into alertId and uses it as the map key, the notification id
     * and the alarm id. notifyMsg also picks its channel and style from it.
     */
    public Integer type;
    /**
     * Holds one of NotificationUtil's RemindType values (1 to 4). It is read only for id 4.
     */
    public Integer remindType;
    public String title;
    public String subText;
    public String content;
    /**
     * Trigger time in epoch milliseconds. notifyByAlarm reads it only when times is empty.
     */
    public Long firstTime;
    /**
     * Each positive entry schedules its own alarm under the same alertId. A non-empty list makes
     * firstTime unused.
     */
    public List<Long> times = new ArrayList<Long>();
    /**
     * A Class object is serializable, so the target activity survives the string round trip.
     */
    public Class<? extends Activity> activityClass;
    public String param;
    /**
     * When true, id 4 still plays its sound or vibration but posts nothing.
     */
    public Boolean offNotify;
    public Integer alertId;
    @DrawableRes
    public int icon;
    public String channelName;
    public int delaySeconds;
    public String scheduleId;
    public int repeatEveryWeek;
    public String alarmBgm;
    public String useWhitelist;

    public NotifyObject() {
    }

    /**
     * Gives the same serialized bytes as to(), without turning them into a string.
     */
    public static byte[] toBytes(NotifyObject obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.close();
        byte[] bytes = bos.toByteArray();
        bos.close();
        return bytes;
    }

    public static NotifyObject from(String str) throws IOException, ClassNotFoundException {
        // Reverses to(): ISO-8859-1 turns each character 0–255 back into one byte. A string that
        // is not a serialized NotifyObject fails with an IOException or ClassCastException.
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        final NotifyObject notifyObject = (NotifyObject) ois.readObject();
        ois.close();
        bais.close();
        return notifyObject;
    }

    public static String to(NotifyObject obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.close();
        byte[] bytes = bos.toByteArray();
        // ISO-8859-1 maps every byte value to exactly one character, so from() recovers the same
        // bytes.
        final String str = new String(bytes, "ISO-8859-1");
        bos.close();
        return str;
    }
}
