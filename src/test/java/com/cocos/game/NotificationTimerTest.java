/*
 * Robolectric tests of the app's notifications, alarms, training timer service and overlay popups,
 * driven through AppActivity's static entry points and NotificationUtil and checked against what
 * the Android shadows recorded: posted notifications, scheduled alarms, overlay windows, media
 * players and vibration. The setup clears the static state these classes keep, which would
 * otherwise carry from one test into the next. The helpers play the system's part by hand:
 * timerServiceAvailable creates the service and registers its binder, fire delivers an alarm,
 * deliverBind hands the bind intent to onBind, and tick advances one second. The service must be
 * made available before a countdown is pushed, and deliverBind must come after the push or alarm
 * that starts the bind.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.game.service.NotificationMonitor;
import com.cocos.game.service.TrainTimerService;
import com.cocos.game.service.notification.NotificationUtil;
import com.shikudo.focus.china.google.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Notifications, alarms, the training timer service and its popups. */
public class NotificationTimerTest extends AppTestBase {
    private Application app;
    private NotificationManager nm;
    private AlarmManager am;
    private TrainTimerService timer;
    /**
     * Collects every MediaPlayer created during a test, in creation order, so the last element is
     * the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void resetNotificationsAndTimer() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // NotificationUtil and FocusUtils keep their state in static fields, so each is reset here
        // before the test starts.
        NotificationUtil.notifyObjectMap = null;
        NotificationUtil.headsUpNotifyTime = 0;
        NotificationUtil.headsUpNotifyObject = null;
        NotificationUtil.remindType = NotificationUtil.RemindType_None;
        NotificationUtil.removeAllTimerData();
        // These private static caches are only reachable by reflection; clearing them makes each
        // test build fresh builders and a fresh player.
        for (String f : new String[]{"builderCache", "notificationBuilderCache", "mediaPlayer"}) {
            ReflectionHelpers.setStaticField(NotificationUtil.class, f, null);
        }
        ReflectionHelpers.setStaticField(TrainTimerService.class, "total", 0);
        // The popup countdown starts from this value; the popup tests expect 00:00:20 from it.
        ReflectionHelpers.setStaticField(TrainTimerService.class, "popupWindowCdTime", 20);
        TrainTimerService.usageRunnableIsSetup = false;
        FocusUtils.popupWindowTime = 0;
        FocusUtils.clearAllReservationPopupWindowInfo();
        FocusUtils.setupPopupWindowInfo(null, null);
        FocusUtils.initPopupWindowDescWord("", "");
        AppActivity.isScreenLock = false;
        // Every media source reports a length of 1000 ms, so preparing a player succeeds without
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // ---- helpers: the system's part and reading Android state ----

    /** A real timer service that a bind of TrainTimerService reaches. */
    private void timerServiceAvailable() {
        // onBind(null) supplies the binder that a later bindService for this component will
        // receive.
        timer = Robolectric.buildService(TrainTimerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TrainTimerService.class), timer.onBind(null));
    }

    /** As the system does: the bind intent reaches onBind, then the connection arrives. */
    private void deliverBind() {
        // Up to 50 rounds: each drains the started-service intents looking for one naming
        // TrainTimerService, then runs one main-looper task so queued work that issues the bind
        // can proceed.
        for (int i = 0; i < 50; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (TrainTimerService.class.getName().equals(started.getComponent().getClassName())) {
                    // The matching intent is passed to the same service instance, and settle()
                    // then runs the work that the connection triggers.
                    timer.onBind(started);
                    settle();
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        fail("the timer service was never bound");
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf(am).fireAlarm(alarm);
    }

    /** One second passes: the main looper and the timer's tick thread run what is due. */
    private void tick() {
        // Runs main-looper tasks due within the next second, then everything queued on the notify
        // thread's looper, where the timer's updates are posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(NotificationUtil.notifyThread.getLooper()).idle();
    }

    private String text(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when no notification has this id; a posted notification is expected to
        // carry EXTRA_TEXT.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The views the window manager holds are the overlay popups currently shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The overlay window holding a view with this id, or null. */
    private View popup(int id) {
        // Returns the first overlay whose view tree contains the id, so the id picks which popup
        // is meant.
        for (View v : windows()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private String popupText(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /** The popups are removed on a thread of their own. */
    private void awaitRemoved(View popup) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, since removal happens on another
        // thread.
        for (int i = 0; i < 200 && windows().contains(popup); i++) {
            Thread.sleep(10);
        }
        assertFalse("popup still shown", windows().contains(popup));
    }

    // ---- behaviour ----

    @Test
    public void immediateNotificationShowsTitleTextSubTextAndChannel() {
        AppActivity.pushNotificationImmediately("Rest", "Focus", "Time for a break", 1, 0, "Tips");

        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Rest", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Time for a break", text(1));
        assertEquals("Focus", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // The channel id follows the notification id: id 1 gives my_channel_01, and in a later
        // test id 8 gives my_channel_08.
        assertEquals("my_channel_01", n.getChannelId());
        assertEquals("Tips", nm.getNotificationChannel("my_channel_01").getName().toString());
    }

    @Test
    public void alarmAndSleepNotificationsShowWhenTheirAlarmFiresAndCanBeCancelled() {
        long before = System.currentTimeMillis();
        // Id 3 with 60 schedules an alarm at least 60000 ms ahead, so the delay is in seconds, and
        // the alarm's request code is the id.
        AppActivity.pushNotification("Daily", "", "Plan your day", 3, 60, 1, false, "Daily");
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(3, shadowOf(alarm.operation).getRequestCode());
        assertTrue(alarm.triggerAtTime >= before + 60_000);
        assertNull(shadowOf(nm).getNotification(3));
        fire(alarm);
        settle();
        assertEquals("Plan your day", text(3));

        NotificationUtil.pushSleepNotification("Sleep", "", "Lights out", 5, 30, "Sleep", null, false);
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        assertEquals("Lights out", text(5));

        // an offNotify object posts nothing when its alarm fires
        NotificationUtil.pushSleepNotification("Sleep", "", "Quiet", 6, 30, "Sleep", null, true);
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        assertNull(shadowOf(nm).getNotification(6));

        NotificationUtil.pushSleepNotification("Sleep", "", "Later", 7, 30, "Sleep", null, false);
        // The earlier one-shot alarms are expected to be gone once fired, so the alarm for id 7 is
        // the only one left.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        AppActivity.clearNotifyMsgAndAlarmById(7);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void weeklyReservationShowsItsPopupWhenItFiresAndItsButtonsCloseIt() throws Exception {
        timerServiceAvailable();
        FocusUtils.setupReservationPopupWindowInfo("Morning focus", "Your session starts", "Later", "Start", "3_7", 8);
        AppActivity.pushReservationNotification("Reserved", "", "Starts now", 18, 3600, 1, false, "Schedule", "3_7", 1);
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // The expected code 180037 equals 18 × 10000 + 37, built from id 18 and the key "3_7".
        assertEquals(180037, shadowOf(alarm.operation).getRequestCode());
        // A repeating reservation is expected to recur every seven days.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);

        fire(alarm);
        // Firing the alarm starts a bind to the timer service; the popup appears only once the
        // bind is delivered.
        deliverBind();
        View popup = popup(R.id.reservationText);
        assertNotNull(popup);
        assertEquals("Morning focus", popupText(popup, R.id.reservationText));
        assertEquals("Your session starts", popupText(popup, R.id.descText));
        assertEquals("Later", popupText(popup, R.id.cancelBtn));
        assertEquals("Start", popupText(popup, R.id.enterBtn));
        assertEquals("Starts now", text(18));
        // The cancel button closes the popup; the enter button below also launches AppActivity.
        popup.findViewById(R.id.cancelBtn).performClick();
        awaitRemoved(popup);

        // a week on the alarm fires again; the bound service shows the popup once more
        ScheduledAlarm nextWeek = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(alarm.triggerAtTime + 7 * AlarmManager.INTERVAL_DAY, nextWeek.triggerAtTime);
        fire(nextWeek);
        settle();
        popup = popup(R.id.reservationText);
        assertNotNull(popup);
        popup.findViewById(R.id.enterBtn).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        awaitRemoved(popup);
    }

    @Test
    public void countdownRunsAsForegroundNotificationAndClearingStopsIt() {
        timerServiceAvailable();
        // 3661 seconds shown as HH:MM:SS after the text prefix gives "Left 01:01:01", and id 2
        // becomes the service's foreground notification.
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 3661, 2, 0, true, "Timer", "", 0);
        deliverBind();
        assertEquals(2, shadowOf(timer).getLastForegroundNotificationId());
        assertEquals("Left 01:01:01", shadowOf(timer).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tick();
        assertEquals("Left 01:01:00", text(2));

        // Resets the remaining time to 10 seconds, so the next tick shows 00:00:09.
        AppActivity.updateTrainColdDownTime(10);
        tick();
        assertEquals("Left 00:00:09", text(2));

        // Clearing id 2 stops the foreground state, and the later tick must not post it again.
        AppActivity.clearNotifyMsgById(2);
        assertTrue(shadowOf(timer).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(2));
        tick();
        assertNull(shadowOf(nm).getNotification(2));
    }

    @Test
    public void type8CountsUpAndClearAllStopsIt() {
        timerServiceAvailable();
        // Type 8 counts up from 0, so two ticks give 00:00:02.
        AppActivity.pushCountDownNotification("Free focus", "", "Done ", 0, 8, 0, true, "Timer", "", 0);
        deliverBind();
        tick();
        tick();
        assertEquals("Done 00:00:02", text(8));

        AppActivity.clearAllNotification();
        assertTrue(shadowOf(timer).isForegroundStopped());
        tick();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void delayedCountdownIsSavedAndReplayedWhenItsScheduleAlarmFires() {
        timerServiceAvailable();
        // The delay of 600 with key "3_7" binds nothing and posts nothing yet; the countdown is
        // held under that key.
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 1500, 2, 600, true, "Timer", "3_7", 1);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNull(shadowOf(nm).getNotification(2));

        // The reservation with the same key fires, the bind is delivered, and the held countdown
        // starts at its full 1500 seconds (00:25:00) with its saved data removed.
        AppActivity.pushReservationNotification("Reserved", "", "Starts now", 18, 600, 1, false, "Schedule", "3_7", 1);
        fire(shadowOf(am).peekNextScheduledAlarm());
        deliverBind();
        assertEquals("Left 00:25:00", text(2));
        tick();
        assertEquals("Left 00:24:59", text(2));
        assertNull(NotificationUtil.getTimerData("3_7"));
    }

    @Test
    public void timerStartsThatComeBeforeTheServiceConnectsReachItOnceConnected() {
        timerServiceAvailable();
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 1500, 2, 600, true, "Timer", "3_7", 1);
        AppActivity.pushReservationNotification("Reserved", "", "Starts now", 18, 600, 1, false, "Schedule", "3_7", 1);
        // the alarm is received, and a second countdown comes, while the bind is under way
        fire(shadowOf(am).peekNextScheduledAlarm());
        AppActivity.pushCountDownNotification("Free focus", "", "Done ", 0, 8, 0, true, "Stopwatch", "", 0);
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 60, 3, 0, true, "Timer", "", 0);
        deliverBind();
        // Both countdowns pushed before the bind completed reach the service: id 3 with 60 seconds
        // and id 2 with 1500.
        assertEquals("Left 00:01:00", text(3));
        assertEquals("Left 00:25:00", text(2));
    }

    @Test
    public void countdownStartedByItsAlarmGoesOnAtTheFirstScreenOn() {
        timerServiceAvailable();
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 1500, 2, 600, true, "Timer", "3_7", 1);
        AppActivity.pushReservationNotification("Reserved", "", "Starts now", 18, 600, 1, false, "Schedule", "3_7", 1);
        fire(shadowOf(am).peekNextScheduledAlarm());
        deliverBind();
        // After the first screen-on the countdown goes on; only the prefix is checked, which
        // accepts 00:24:50 through 00:24:59.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        tick();
        assertTrue(text(2), text(2).startsWith("Left 00:24:5"));
    }

    @Test
    public void secondsWhileTheScreenIsOffOrLockedCountOnce() throws InterruptedException {
        timerServiceAvailable();
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 1500, 2, 0, true, "Timer", "", 0);
        deliverBind();
        tick();
        Display display = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        // The display state is set along with the broadcast, so code that checks the display sees
        // it off.
        shadowOf(display).setState(Display.STATE_OFF);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tick(); // the last tick before the screen went dark
        Thread.sleep(1100); // the catch-up reads the wall clock
        shadowOf(display).setState(Display.STATE_ON);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        Thread.sleep(1100);
        tick(); // the lock screen shows, the timer ticks
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        tick();
        // 00:24:55 is 1500 less five seconds: four ticks plus the one second the catch-up finds
        // for the 1.1 s the screen was off. The value leaves no room for the 1.1 s slept while
        // locked to add another.
        assertEquals("Left 00:24:55", text(2));
    }

    @Test
    public void aNewTimerGetsItsOwnNotification() {
        timerServiceAvailable();
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", 1500, 2, 0, true, "Timer", "", 0);
        deliverBind();
        AppActivity.clearNotifyMsgById(2);
        AppActivity.pushCountDownNotification("Free focus", "", "Done ", 0, 8, 0, true, "Stopwatch", "", 0);
        tick();
        // After id 2 is cleared, the stopwatch posts under its own id 8 with its own title and
        // channel.
        Notification n = shadowOf(nm).getNotification(8);
        assertEquals("Free focus", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("my_channel_08", n.getChannelId());
    }

    @Test
    public void clearAllCancelsTheAlarmsSetUnderAnyType() {
        AppActivity.pushNotification("Daily", "", "Plan your day", 3, 60, 1, false, "Daily");
        AppActivity.clearAllNotification();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    /** Leaves for another app while a countdown runs with usage access. */
    private View leaveForOtherApp() {
        // Fakes another package resumed 500 ms ago, along with daily usage stats, then pauses and
        // stops the activity; up to 30 steps of 100 ms of looper time are allowed for the
        // countdown popup to appear.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.other.game")
                .setClass("com.other.game.Main").setTimeStamp(now - 500)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.other.game").setFirstTimeStamp(now - 60_000).setLastTimeStamp(now)
                .setLastTimeUsed(now - 500).build());
        controller.pause().stop();
        for (int i = 0; i < 30 && popup(R.id.countDownText) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return popup(R.id.countDownText);
    }

    /**
     * Unlike tick(), this only advances the main looper, where the popup countdown runs.
     */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void countdownWithUsageAccess(int seconds) {
        AppActivity.initOtherSdk();
        // The popup depends on usage access and overlay permission, both granted here before the
        // countdown starts.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        timerServiceAvailable();
        AppActivity.pushCountDownNotification("Focusing", "", "Left ", seconds, 2, 0, false, "Timer", "", 0);
        deliverBind();
    }

    @Test
    public void otherAppPopupShowsTextCountdownPictureAndHeadsUpAndHidesOnReturnOrBack() throws Exception {
        FocusUtils.setupPopupWindowInfo("Come back to focus", "Back");
        // The heads-up uses id 110, which the test checks after one second of the popup countdown.
        NotificationUtil.initHeadsUpNotifyParams("Still focusing?", "", "Return within 20 s", 110, 20, "Alerts");
        countdownWithUsageAccess(1500);

        View popup = leaveForOtherApp();
        assertNotNull(popup);
        assertEquals("Come back to focus", popupText(popup, R.id.descText));
        assertEquals("Back", popupText(popup, R.id.backBtn));
        // The popup counts down from the 20 set in the setup.
        assertEquals("00:00:20", popupText(popup, R.id.countDownText));
        ImageView pic = popup.findViewById(R.id.cloudPic);
        assertEquals(R.drawable.bg_jurisdiction_pic, shadowOf(pic.getDrawable()).getCreatedFromResId());
        seconds(1);
        assertEquals("00:00:19", popupText(popup, R.id.countDownText));
        Notification headsUp = shadowOf(nm).getNotification(110);
        assertEquals("Return within 20 s", headsUp.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The heads-up must use a high-importance channel.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(headsUp.getChannelId()).getImportance());

        // Returning to the app must remove the popup, cancel the heads-up and unregister the
        // close-system-dialogs receiver.
        controller.start().resume();
        seconds(1);
        awaitRemoved(popup);
        assertNull(shadowOf(nm).getNotification(110));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));

        popup = leaveForOtherApp();
        assertNotNull(popup);
        // The back button brings AppActivity back and removes the popup.
        popup.findViewById(R.id.backBtn).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        awaitRemoved(popup);
    }

    @Test
    public void popupCountsDownFrom20AndThenShowsTheFailWord() {
        FocusUtils.initPopupWindowDescWord("Well done", "Focus lost");
        countdownWithUsageAccess(1500);
        View popup = leaveForOtherApp();
        // Twenty seconds reach 00:00:00; one more replaces the description with the second word
        // passed to initPopupWindowDescWord.
        seconds(20);
        assertEquals("00:00:00", popupText(popup, R.id.countDownText));
        seconds(1);
        assertEquals("Focus lost", popupText(popup, R.id.descText));
    }

    @Test
    public void updateAllChannelInfoRenamesTheChannelsInUse() {
        AppActivity.pushNotificationImmediately("Rest", "", "Break", 1, 0, "Tips");
        AppActivity.pushNotification("Done", "", "Finished", 4, 1, NotificationUtil.RemindType_Vibrate, false, "Success");
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        NotificationUtil.initHeadsUpNotifyParams("Still focusing?", "", "Return", 110, 20, "Alerts");
        NotificationUtil.notifyHeadsUpUseOtherApp();
        int channels = nm.getNotificationChannels().size();

        // Names and ids pair up by position: Hints with 1, Finished with 4, Warnings with 110. The
        // channel count must not change, so channels are renamed, not added.
        NotificationUtil.updateAllChannelInfo("Hints;Finished;Warnings", "1;4;110");
        assertEquals("Hints", nm.getNotificationChannel(shadowOf(nm).getNotification(1).getChannelId()).getName());
        assertEquals("Finished", nm.getNotificationChannel(shadowOf(nm).getNotification(4).getChannelId()).getName());
        assertEquals("Warnings", nm.getNotificationChannel(shadowOf(nm).getNotification(110).getChannelId()).getName());
        assertEquals(channels, nm.getNotificationChannels().size());
    }

    @Test
    public void remindTypeRingsOrVibratesAndAnAlarmBgmAssetLoops() {
        AppActivity.pushNotification("Done", "", "Finished", 4, 1, NotificationUtil.RemindType_Ringtone, false, "Success");
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        MediaPlayer ring = players.get(players.size() - 1);
        // The ringtone remind type starts a player on the raw notification resource; clearing id 4
        // releases it.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
        assertTrue(shadowOf(ring).getSourceUri().toString().endsWith("/" + R.raw.notification));
        AppActivity.clearNotifyMsgById(4);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());

        AppActivity.pushNotification("Done", "", "Finished", 15, 1, NotificationUtil.RemindType_Vibrate, false, "Success");
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrate remind type plays a pattern of four entries.
        assertEquals(4, shadowOf(vibrator).getPattern().length);

        // An asset sound plays in a loop; pushing id 16 again releases the old player and starts a
        // new one.
        NotificationUtil.pushSleepNotification("Wake", "", "Good morning", 16, 30, "Alarm", "alarm_bgm.wav", false);
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        MediaPlayer bgm = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
        assertTrue(bgm.isLooping());
        assertEquals("Good morning", text(16));
        NotificationUtil.pushSleepNotification("Wake", "", "Up again", 16, 30, "Alarm", "alarm_bgm.wav", false);
        fire(shadowOf(am).peekNextScheduledAlarm());
        settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    // ---- rules the behaviour rests on ----

    @Test
    public void reservationAlarmIdFallsBackToPlainIdAndRepeatsOnlyWeekly() {
        AppActivity.pushReservationNotification("Reserved", "", "Starts", 18, 60, 1, false, "Schedule", "bad", 0);
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // With key "bad" and a last argument of 0, the request code falls back to the plain id 18
        // and the alarm does not repeat.
        assertEquals(18, shadowOf(alarm.operation).getRequestCode());
        assertEquals(0, alarm.interval);
    }

    @Test
    public void notificationMonitorCountsOnlyRecentPostsOfThatPackage() {
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        StatusBarNotification sbn = new StatusBarNotification("com.chat.app", "com.chat.app", 1, null,
                Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), System.currentTimeMillis());
        long before = System.currentTimeMillis() - 1;
        monitor.onNotificationPosted(sbn);
        long now = System.currentTimeMillis();

        assertTrue(NotificationMonitor.checkContainNotification("com.chat.app", now + 1000));
        // A post counts only if it is no later than the given time and no more than
        // NOTIFICATION_WINDOW_MILLIS earlier, and only for the same package.
        assertFalse(NotificationMonitor.checkContainNotification("com.chat.app", now + NotificationMonitor.NOTIFICATION_WINDOW_MILLIS + 1000));
        assertFalse(NotificationMonitor.checkContainNotification("com.chat.app", before - 1000));
        assertFalse(NotificationMonitor.checkContainNotification("com.other.app", now));
    }
}
