// Stand-in for GameAnalytics (small working replacement): its server can't be had, so each
// design event is kept in memory (events, in the order they came) and logged with its fields.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /** One design event as it was added; fields is null when none were given. */
    public static class Event {
        public final String eventId;
        public final Map<String, Object> fields;

        Event(String eventId, Map<String, Object> fields) {
            this.eventId = eventId;
            this.fields = fields;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private static boolean infoLog = false;
    private static boolean autoDetectAppVersion = false;
    private static String gameKey = null;

    public static void setEnabledInfoLog(boolean flag) {
        infoLog = flag;
    }

    public static void configureAutoDetectAppVersion(boolean flag) {
        autoDetectAppVersion = flag;
    }

    public static void initialize(Activity activity, String gameKey, String secretKey) {
        GameAnalytics.gameKey = gameKey;
        Log.i(TAG, "initialize gameKey=" + gameKey + " infoLog=" + infoLog
                + " autoDetectAppVersion=" + autoDetectAppVersion);
    }

    public static void addDesignEvent(String eventId) {
        addDesignEvent(eventId, null);
    }

    public static void addDesignEvent(String eventId, Map<String, Object> fields) {
        events.add(new Event(eventId, fields));
        Log.i(TAG, "design event " + eventId + " fields=" + fields);
    }
}
