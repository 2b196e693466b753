/*
 * Checks that TrackingSdk forwards initialisation and events to GameAnalytics. Initialisations are
 * counted from log lines under the "GameAnalytics" tag, and events from the static
 * GameAnalytics.events list. That list is cleared before each test so counts start from zero.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The script's tracking calls reaching the analytics service (its stand-in keeps what it gets). */
public class TrackingTest extends AppTestBase {

    @Before
    public void clearEvents() {
        GameAnalytics.events.clear();
    }

    /**
     * Counts only lines starting with the initialize text for key "game-key"; the trailing space
     * keeps a longer key such as "game-key2" from matching.
     */
    private static int initializations() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            if (item.msg.startsWith("initialize gameKey=game-key ")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void trackingInitStartsAnalyticsOnceTheActivityIsUp() {
        TrackingSdk.trackingInit("game-key", "secret", false);
        assertEquals(1, initializations());

        // With Utils.appActivity null the second call is not counted and the total stays 1, so
        // initialisation needs the activity to be set.
        Utils.appActivity = null;
        TrackingSdk.trackingInit("game-key", "secret", true);
        assertEquals(1, initializations());
    }

    @Test
    public void eventsAndEventsWithJsonParameters() {
        TrackingSdk.trackingInit("game-key", "secret", false);
        TrackingSdk.logEvent("focus:start:tree");
        TrackingSdk.logEventWithParam("shop:buy:seed", "{\"price\":30,\"item\":\"oak\",\"first\":true}");

        assertEquals(2, GameAnalytics.events.size());
        assertEquals("focus:start:tree", GameAnalytics.events.get(0).eventId);
        // An event logged without parameters carries null fields, not an empty map.
        assertNull(GameAnalytics.events.get(0).fields);
        GameAnalytics.Event withParams = GameAnalytics.events.get(1);
        assertEquals("shop:buy:seed", withParams.eventId);
        Map<String, Object> fields = withParams.fields;
        assertEquals(3, fields.size());
        // The JSON number 30 must arrive as an Integer; a Long or Double would not equal the boxed
        // 30.
        assertEquals(30, fields.get("price"));
        assertEquals("oak", fields.get("item"));
        // A JSON true arrives as a Boolean object, so the cast succeeds.
        assertTrue((Boolean) fields.get("first"));
    }
}
