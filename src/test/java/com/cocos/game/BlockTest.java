/*
 * Drives the app-blocking feature end to end under Robolectric. Each test stores block configs as
 * JSON through BlockUtils, starts BlockService from the intent the program queued, and makes the
 * blocked package look foreground through usage events. It then advances the main looper one
 * second at a time so the service's checks run. Results are read from three places: views the
 * service adds through the WindowManager, posted notifications, and the counters BlockUtils keeps
 * per block id. Setup clears cached texts and stored blocks and moves the local clock near noon,
 * so tests share no state and schedule hours give fixed answers; teardown puts the zone back.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cocos.game.block.BlockService;
import com.cocos.game.block.BlockUtils;
import com.shikudo.focus.china.google.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BlockTest extends AppTestBase {
    /**
     * The only package every test block lists; setup installs it with the label Game X, which the
     * overlay shows in place of {app}.
     */
    private static final String PKG = "com.example.game";
    /**
     * Default zone saved before setup changes it, because TimeZone.setDefault affects the whole
     * JVM and every later test.
     */
    private TimeZone zone;

    @Before
    public void resetBlocks() throws Exception {
        // Nulls three static text fields of BlockUtils by reflection, so text set by one test
        // cannot show up in the next and each test starts from whatever BlockUtils does with no
        // text set.
        for (String field : new String[]{"blockTextStrs", "blockForegroundServiceStrs", "blockScheduleRemindPopupStrs"}) {
            java.lang.reflect.Field f = BlockUtils.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Deletes every stored block; the counters test shows deleteBlock also clears the
        // pause-till time and the all-time shield count.
        BlockUtils.getAllBlocks().forEach(b -> BlockUtils.deleteBlock(b.id));
        // Local time is put near noon, so hour ranges and the day don't roll over during a test.
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the current UTC hour, formatted with a sign and two digits. At 03
        // UTC this gives GMT+09:00 and at 20 UTC GMT-08:00; both put local time at 12 o'clock,
        // between the 11:00 and 13:00 bounds the schedule test relies on.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - utcHour)));
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.nonLocalizedLabel = "Game X";
        // Registers the fake package with the shadow package manager so its label can be looked up
        // by package name.
        shadowOf(activity.getPackageManager()).installPackage(pi);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds one block config as JSON: enabled, named Games, active on all seven days, with the
     * given type and PKG as its only blocked package. The extra text is pasted just before the
     * closing brace, so it must be empty or begin with a comma. Tests pair type 1 with openLimit
     * and openDuration, type 2 with durationLimit, and type 3 with start, end and alert.
     */
    private static String block(int type, String more) {
        return "{\"enabled\":true,\"name\":\"Games\",\"day\":[1,2,3,4,5,6,7],\"type\":" + type
                + ",\"blacklistAndroid\":{\"packageNames\":[\"" + PKG + "\"]}" + more + "}";
    }

    /** The service the program asked to start, as the system would create it. */
    private ServiceController<BlockService> startedService() {
        // Takes the oldest queued service start and removes it from the queue, so each call needs
        // its own earlier start request; with none queued the intent is null and the next line
        // throws.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(BlockService.class.getName(), intent.getComponent().getClassName());
        // Creates the service from that exact intent and delivers onStartCommand with flags 0 and
        // start id 1, as the system would after a start request.
        ServiceController<BlockService> service = Robolectric.buildService(BlockService.class, intent).create().startCommand(0, 1);
        settle();
        return service;
    }

    /** The user leaves this app for the blocked one. */
    private void openBlockedApp() {
        // Pausing and stopping the activity matters: the days test shows no overlay appears while
        // this app is still in front.
        controller.pause().stop();
        UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        // One MOVE_TO_FOREGROUND event a second in the past makes the blocked package the latest
        // app brought forward when the service next looks at usage.
        shadowOf(usm).addEvent(PKG, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private static void tick() {
        // Advances the main looper clock by one second and runs whatever falls due, which is how
        // tests let the service run one more check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view with this id in a window added through the WindowManager, or null. */
    private <T extends View> T inWindow(int id) {
        // The shadow window manager records each view added and not yet removed, which is where
        // the block overlay and the reminder popup live.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : wm.getViews()) {
            // Only the first root holding the id counts; once a window is removed its views are no
            // longer found, which tests use to check that a window closed.
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    private static String text(View v) {
        // Buttons are TextViews, so this also reads button labels.
        return ((TextView) v).getText().toString();
    }

    /** The current local minute as HH:mm, waiting out the last seconds of a minute. */
    private static String nowMinute() throws InterruptedException {
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // From second 50 on, sleeps to second 1 of the next minute: at second 55 it sleeps 6 s.
        // The returned HH:mm then stays the current minute through the following ticks, so a
        // schedule starting at it has begun when the service checks.
        if (second >= 50) {
            Thread.sleep((61 - second) * 1000L);
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    @Test
    public void startBlockServicePostsForegroundNotificationWithScriptTexts() {
        // Slots are split on semicolons: the fifth block-text slot names the notification channel,
        // while the fourth and fifth notification-text slots become the service notification's
        // title and body.
        BlockUtils.setBlockText("Blocked;Desc;Back;Visit;Block channel");
        BlockUtils.setBlockNotificationText("Time for {name};Sub;Desc;Guard on;Watching apps;Reminders");
        BlockUtils.androidStartBlockService("b1", block(1, ",\"openLimit\":2"));
        // The stored config keeps the package list parsed from blacklistAndroid.
        assertEquals(PKG, BlockUtils.getBlock("b1").packageNames.iterator().next());

        BlockService service = startedService().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Guard on", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watching apps", n.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Block channel", nm.getNotificationChannel(n.getChannelId()).getName().toString());
    }

    @Test
    public void emptyOrBadJsonStartsNothingAndMissingTextsFallBack() {
        // Empty JSON, unparsable JSON and an empty id are each refused: no service start is queued
        // and no block is stored.
        BlockUtils.androidStartBlockService("b1", "");
        BlockUtils.androidStartBlockService("b1", "{not json");
        BlockUtils.androidStartBlockService("", block(1, ""));
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(BlockUtils.getAllBlocks().isEmpty());

        // Texts with too few slots leave the service notification on its defaults.
        BlockUtils.setBlockNotificationText("a;b");
        BlockUtils.startBlockService();
        Notification n = shadowOf(startedService().get()).getLastForegroundNotification();
        // With only two slots the fourth and fifth are missing, so the built-in title and body are
        // used.
        assertEquals("Block Service", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Monitoring app usage", n.extras.getString(Notification.EXTRA_TEXT));
        // The schedule notification still takes its title from the first slot, which exists, and
        // is posted under id 18.
        BlockUtils.showBlockScheduleNotify("Reading");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("a", shadowOf(nm).getNotification(18).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void overlayShowsBlockAndVisitPausesAndCountsAnOpen() {
        // {name} becomes the block name, {app} the package label, every {n} today's shown count (1
        // here) and {min} the openDuration in minutes.
        BlockUtils.setBlockText("Blocked by {name};{app} opened {n} times today ({n});Back;Visit {min} min;S");
        BlockUtils.androidStartBlockService("b1", block(1, ",\"openLimit\":2,\"openDuration\":5"));
        startedService();
        openBlockedApp();
        tick();

        assertEquals("Blocked by Games", text(inWindow(R.id.titleText)));
        assertEquals("Game X opened 1 times today (1)", text(inWindow(R.id.descText)));
        assertEquals("Back", text(inWindow(R.id.cancelBtn)));
        View visit = inWindow(R.id.visitBtn);
        assertEquals("Visit 5 min", text(visit));
        assertEquals(View.VISIBLE, visit.getVisibility());
        // Showing the overlay raised both today's and the all-time shield count by one.
        assertEquals(1, BlockUtils.getBlockTodayShieldTimesLimit("b1"));
        assertEquals(1, BlockUtils.getBlockShieldTimesLimit("b1"));

        long before = System.currentTimeMillis();
        // Visit closes the overlay, counts one open and pauses the block for openDuration minutes
        // from the click.
        visit.performClick();
        assertNull(inWindow(R.id.titleText));
        assertEquals("1", BlockUtils.getBlockAppOpenTimes("b1"));
        long till = Long.parseLong(BlockUtils.getBlockAppOpenTimesPauseTill("b1"));
        // The pause end must be 5 × 60,000 ms after some moment between just before the click and
        // now, so the check holds however long the click took.
        assertTrue(till >= before + 5 * 60_000L && till <= System.currentTimeMillis() + 5 * 60_000L);
        // A tick inside the pause must not bring the overlay back, although the blocked app is
        // still in front.
        tick();
        assertNull("paused", inWindow(R.id.titleText));
    }

    @Test
    public void visitIsOfferedOnlyUnderTheOpenLimit() {
        BlockUtils.setBlockText("T;D;Back;Visit {min};S");
        BlockUtils.androidStartBlockService("b1", block(1, ",\"openLimit\":1,\"openDuration\":5"));
        startedService();
        openBlockedApp();
        tick();
        // The first visit uses up the single open that openLimit 1 allows.
        inWindow(R.id.visitBtn).performClick();
        // Clearing the pause lets the next tick show the overlay again at once instead of after
        // five minutes.
        BlockUtils.setBlockPauseTill("b1", "0");
        tick();

        View visit = inWindow(R.id.visitBtn);
        // With opens equal to openLimit, Visit is hidden and disabled; INVISIBLE keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, visit.getVisibility());
        assertFalse(visit.isEnabled());
        // Two overlays have been shown today: before and after the visit.
        assertEquals(2, BlockUtils.getBlockTodayShieldTimesLimit("b1"));
    }

    @Test
    public void homeKeyClosesTheOverlayAndBackOpensTheApp() {
        BlockUtils.setBlockText("T;D;Back;Visit;S");
        BlockUtils.androidStartBlockService("b1", block(1, ",\"openLimit\":1"));
        startedService();
        openBlockedApp();
        tick();
        assertNotNull(inWindow(R.id.titleText));
        // Home-key presses arrive as CLOSE_SYSTEM_DIALOGS with reason homekey; the overlay listens
        // for it and closes.
        activity.getApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // idle runs the queued receiver without moving the clock, so no check can reopen the
        // overlay before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(inWindow(R.id.titleText));

        // The blocked app is still in front, so the next check shows the overlay again for the
        // Back test.
        tick();
        // Back starts AppActivity and closes the overlay; NEW_TASK is required to start an
        // activity from a context that is not an activity, such as a service.
        inWindow(R.id.cancelBtn).performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(inWindow(R.id.titleText));
    }

    @Test
    public void noOverlayOffListedDaysWhenDisabledOrWhileThisAppIsInFront() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7, while block days run Monday 1 to Sunday 7:
        // Sunday maps to 7 and Wednesday (4) to 3.
        int weekday = today == Calendar.SUNDAY ? 7 : today - 1;
        // The next weekday, wrapping 7 to 1, so it never equals today: 3 gives 4 and 7 gives 1.
        int otherDay = weekday % 7 + 1;
        BlockUtils.androidStartBlockService("b1", block(1, "").replace("[1,2,3,4,5,6,7]", "[" + otherDay + "]"));
        // A disabled block lists every day but must block nothing.
        BlockUtils.androidStartBlockService("b2", block(1, "").replace("\"enabled\":true", "\"enabled\":false"));
        startedService();
        openBlockedApp();
        tick();
        assertNull(inWindow(R.id.titleText));

        // Added while the service runs; later checks see it without a new service start.
        BlockUtils.androidStartBlockService("b3", block(1, "").replace("[1,2,3,4,5,6,7]", "[" + weekday + "]"));
        // Bringing this app back in front must keep the overlay away even though b3 applies today.
        controller.restart().resume();
        tick();
        assertNull(inWindow(R.id.titleText));
        // Leaving this app again lets the next check show b3's overlay.
        controller.pause().stop();
        tick();
        assertNotNull(inWindow(R.id.titleText));
    }

    @Test
    public void durationBlockBlocksOnceTodaysUseReachesItsLimit() throws InterruptedException {
        // Use is counted in whole minutes (119 s reads as 1 in the counters test), so a limit of 1
        // is reached at 60 s; 58 s are preloaded.
        BlockUtils.androidStartBlockService("b1", block(2, ",\"durationLimit\":1"));
        startedService();
        BlockUtils.addUseDurationSec("b1", 58);
        openBlockedApp();
        tick(); // the first tick in the app only notes the time
        for (int i = 0; i < 3; i++) { // 2.1 s in the app counts 2 s: the part of a second carries over
            assertNull(inWindow(R.id.titleText));
            // Real time passes between ticks: three 700 ms gaps make 2.1 s, counted as 2 s, so 58
            // s reach 60 only on the third tick and not on the second at 1.4 s.
            Thread.sleep(700);
            tick();
        }
        assertNotNull(inWindow(R.id.titleText));
        // The 60 s of use read back as one minute.
        assertEquals(1, BlockUtils.getTodayBlockUseDuration("b1"));
        // This duration block offers no Visit button.
        assertEquals(View.INVISIBLE, inWindow(R.id.visitBtn).getVisibility());
    }

    @Test
    public void scheduleBlockBlocksOnlyInsideItsHours() {
        // Local time is about 12:00, so a 13:00 to 14:00 schedule has not begun.
        BlockUtils.androidStartBlockService("later", block(3, ",\"start\":\"13:00\",\"end\":\"14:00\""));
        startedService();
        openBlockedApp();
        tick();
        assertNull(inWindow(R.id.titleText));

        // 11:00 to 14:00 contains noon; the running service picks up the new block on the next
        // tick.
        BlockUtils.androidStartBlockService("now", block(3, ",\"start\":\"11:00\",\"end\":\"14:00\""));
        tick();
        assertNotNull(inWindow(R.id.titleText));
    }

    @Test
    public void countersPauseResetStopAndDelete() {
        BlockUtils.androidStartBlockService("b1", block(1, ""));
        BlockUtils.addOpenTimes("b1");
        BlockUtils.addOpenTimes("b1");
        // 119 s is one whole minute and reads back as 1.
        BlockUtils.addUseDurationSec("b1", 119);
        assertEquals("2", BlockUtils.getBlockAppOpenTimes("b1"));
        assertEquals(1, BlockUtils.getTodayBlockUseDuration("b1"));
        BlockUtils.setBlockPauseTill("b1", "12345");
        assertEquals("12345", BlockUtils.getBlockAppOpenTimesPauseTill("b1"));
        // The pause-till value is kept as text and also read back as a long.
        assertEquals(12345L, BlockUtils.getOpenTimesPauseTill("b1"));
        // Pausing an unknown id stores nothing; reading it gives 0.
        BlockUtils.setBlockPauseTill("unknown", "9");
        assertEquals("0", BlockUtils.getBlockAppOpenTimesPauseTill("unknown"));
        BlockUtils.setBlockShieldTimesLimit("b1", 7);
        BlockUtils.setBlockTodayShieldTimesLimit("b1", 3);
        assertEquals(7, BlockUtils.getBlockShieldTimesLimit("b1"));
        assertEquals(3, BlockUtils.getBlockTodayShieldTimesLimit("b1"));

        // Resets today's opens, use and shield count but keeps the all-time shield count.
        BlockUtils.resetBlockToday();
        assertEquals("0", BlockUtils.getBlockAppOpenTimes("b1"));
        assertEquals(0, BlockUtils.getTodayBlockUseDuration("b1"));
        assertEquals(0, BlockUtils.getBlockTodayShieldTimesLimit("b1"));
        assertEquals(7, BlockUtils.getBlockShieldTimesLimit("b1"));

        BlockUtils.addOpenTimes("b1");
        BlockUtils.addUseDurationSec("b1", 120);
        // Stopping removes the config and today's counters but keeps the pause-till value, which
        // only deleteBlock clears along with the all-time shield count.
        BlockUtils.stopBlock("b1");
        assertNull(BlockUtils.getBlock("b1"));
        assertEquals("0", BlockUtils.getBlockAppOpenTimes("b1"));
        assertEquals(0, BlockUtils.getTodayBlockUseDuration("b1"));
        assertEquals(12345L, BlockUtils.getOpenTimesPauseTill("b1"));

        BlockUtils.deleteBlock("b1");
        assertEquals(0L, BlockUtils.getOpenTimesPauseTill("b1"));
        assertEquals(0, BlockUtils.getBlockShieldTimesLimit("b1"));
    }

    @Test
    public void serviceResetsTodaysCountersOnceOnANewDay() {
        BlockUtils.androidStartBlockService("b1", block(1, ""));
        BlockUtils.addOpenTimes("b1");
        BlockUtils.setBlockTodayShieldTimesLimit("b1", 2);
        Calendar c = Calendar.getInstance();
        // Dates are numbers of the form year × 10000 + month × 100 + day, with Calendar's 0-based
        // month plus one, so the 5th of March in year Y reads Y0305.
        long today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        // Recording today as the last reset date means the next service start must not reset
        // anything.
        BlockUtils.setTodayShieldTimesLimitLastDate(today);
        // destroy ends this instance so the next start builds a fresh service.
        startedService().destroy();
        assertEquals("1", BlockUtils.getBlockAppOpenTimes("b1"));

        // A stored date differing from today makes the next service start reset today's counters.
        BlockUtils.setTodayShieldTimesLimitLastDate(today - 1);
        BlockUtils.startBlockService();
        startedService();
        assertEquals("0", BlockUtils.getBlockAppOpenTimes("b1"));
        assertEquals(0, BlockUtils.getBlockTodayShieldTimesLimit("b1"));
        // After resetting, the service stores today, so a later start on the same day leaves
        // counters alone.
        assertEquals(today, BlockUtils.getTodayShieldTimesLimitLastDate());
    }

    @Test
    public void scheduleRemindersComeOnceADay() throws InterruptedException {
        // For reminders the first notification slot is the title with {name} filled in and the
        // third is the body.
        BlockUtils.setBlockNotificationText("Time for {name};Sub;Focus now;T;D;Reminders");
        // Popup slots are the description, the cancel label and the enter label.
        BlockUtils.setBlockPopupWindowInfo("Schedule starts;Cancel;Enter");
        String now = nowMinute();
        // alert 1 gives a notification and alert 2 a popup window; both schedules start this
        // minute.
        BlockUtils.androidStartBlockService("note", block(3, ",\"alert\":1,\"start\":\"" + now + "\",\"end\":\"23:59\"").replace("Games", "Reading"));
        BlockUtils.androidStartBlockService("popup", block(3, ",\"alert\":2,\"start\":\"" + now + "\",\"end\":\"23:59\""));
        ServiceController<BlockService> service = startedService();
        tick();

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(18);
        assertEquals("Time for Reading", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Focus now", n.extras.getString(Notification.EXTRA_TEXT));
        // The popup shows the block's name in reservationText.
        assertEquals("Games", text(inWindow(R.id.reservationText)));
        assertEquals("Schedule starts", text(inWindow(R.id.scheduleDescText)));
        inWindow(R.id.enterBtn).performClick();
        assertNull(inWindow(R.id.reservationText));

        // Clearing notifications and restarting the service on the same day shows that reminders
        // already given are not repeated, even by a new service instance.
        nm.cancelAll();
        service.destroy();
        BlockUtils.startBlockService();
        startedService();
        tick();
        assertNull(shadowOf(nm).getNotification(18));
        assertNull(inWindow(R.id.reservationText));
    }

    @Test
    public void scheduleReminderPopupCancelShowsItsTextAndCloses() throws InterruptedException {
        BlockUtils.setBlockPopupWindowInfo("Schedule starts;Not now;Enter");
        BlockUtils.androidStartBlockService("popup", block(3, ",\"alert\":2,\"start\":\"" + nowMinute() + "\",\"end\":\"23:59\""));
        startedService();
        tick();
        // The second popup slot labels the cancel button.
        assertEquals("Not now", text(inWindow(R.id.cancelBtn)));
        inWindow(R.id.cancelBtn).performClick();
        assertNull(inWindow(R.id.reservationText));
    }

    @Test
    public void shortTextsStillShowAndADismissedWindowLeavesNoHomeListener() throws InterruptedException {
        // Texts with fewer semicolon slots than the windows use still show the slots they have.
        BlockUtils.setBlockText("Blocked;;");
        BlockUtils.setBlockPopupWindowInfo("Schedule starts;;");
        BlockUtils.androidStartBlockService("popup", block(3, ",\"alert\":2,\"start\":\"" + nowMinute() + "\",\"end\":\"23:59\""));
        startedService();
        tick();
        assertEquals("Schedule starts", text(inWindow(R.id.scheduleDescText)));
        inWindow(R.id.enterBtn).performClick();
        openBlockedApp();
        tick();
        assertEquals("Blocked", text(inWindow(R.id.titleText)));
        inWindow(R.id.cancelBtn).performClick();
        // Both windows were closed by their buttons, and neither may leave its home-key receiver
        // registered.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
    }

    @Test
    public void aReminderPopupTheSystemRefusesDoesNotStopTheOverlay() throws Exception {
        BlockUtils.startBlockService();
        // Created but not started, so its window manager can be swapped before any check runs.
        BlockService service = Robolectric.buildService(BlockService.class, shadowOf(activity).getNextStartedService()).create().get();
        // windowManager is a private field, read and replaced by reflection.
        java.lang.reflect.Field wmField = BlockService.class.getDeclaredField("windowManager");
        wmField.setAccessible(true);
        WindowManager real = (WindowManager) wmField.get(service);
        // The system refuses the reminder window, as it does without the overlay permission.
        wmField.set(service, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, m, args) -> {
            if (m.getName().equals("addView") && ((View) args[0]).findViewById(R.id.reservationText) != null) {
                throw new WindowManager.BadTokenException("permission denied");
            }
            // Every other call, including adding the block overlay, goes to the real window
            // manager.
            return m.invoke(real, args);
        }));
        // The schedule starts this minute, so the next tick tries to show the refused popup; the
        // overlay must still appear after that failure.
        BlockUtils.androidStartBlockService("popup", block(3, ",\"alert\":2,\"start\":\"" + nowMinute() + "\",\"end\":\"23:59\""));
        tick();
        openBlockedApp();
        tick();
        assertNotNull(inWindow(R.id.titleText));
    }

    @Test
    public void stopBlockServiceStopsItAndItsOverlay() {
        // Asks for a stop with no block stored; the stop intent still names BlockService.
        BlockUtils.stopBlockService();
        assertEquals(BlockService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        BlockUtils.androidStartBlockService("b1", block(1, ""));
        ServiceController<BlockService> service = startedService();
        openBlockedApp();
        tick();
        assertNotNull(inWindow(R.id.titleText));
        // Destroying the service removes its overlay window, and later ticks do not show it again.
        service.destroy();
        assertNull(inWindow(R.id.titleText));
        tick();
        assertNull(inWindow(R.id.titleText));
    }
}
