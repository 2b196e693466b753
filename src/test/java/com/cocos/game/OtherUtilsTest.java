/*
 * Exercises Utils' looping music, native log file, share chooser and edit-box setters under
 * Robolectric. Before each test, pending work is settled, the log is cleared, Utils' static
 * focusMediaPlayer is reset and a create listener records every MediaPlayer Utils builds into
 * players. That listener is how tests reach the player Utils builds. The loop test drives time
 * through the main looper's idleFor. After each test the listener is removed.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.cocos.lib.CocosEditBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Loop music, native log, sharing, the engine's edit box. */
public class OtherUtilsTest extends AppTestBase {
    /**
     * Players in creation order: index 0 is the first one built in a test and the last entry is
     * the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void resetUtils() {
        settle();
        ShadowLog.clear();
        // The field is static, so without this a player left from an earlier test could be taken
        // as the current one.
        ReflectionHelpers.setStaticField(Utils.class, "focusMediaPlayer", null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void clearListener() {
        // The create listener is static on ShadowMediaPlayer; clearing it stops later tests
        // appending to a list they never read.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void loopMusicFillsTheNeededTimeAndIsReleased() throws Exception {
        // Every source reports a 30000 ms duration and no preparation delay, so the player can
        // start as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // 70 s from a 30 s track: starts at 20 s, then plays twice more from the start
        Utils.playLoopMusic("alarm_bgm.wav", 70);
        // Runs the posted prepare and start work so the first player is playing before its state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = players.get(0);
        assertEquals(State.STARTED, shadowOf(first).getState());
        // 70 s over a 30 s track leaves 70 % 30 = 10 s for the first pass, so it starts at 30 − 10
        // = 20 s.
        assertEquals(20000, first.getCurrentPosition());
        // At 69 s the 70 s span is not yet over, so the player must still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(69));
        assertEquals(State.STARTED, shadowOf(first).getState());
        // By 71 s the span has passed and the player has been released, which Robolectric reports
        // as END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.END, shadowOf(first).getState());

        // A new request builds a fresh player instead of reusing the released one.
        Utils.playLoopMusic("alarm_bgm.wav", 10);
        MediaPlayer second = players.get(players.size() - 1);
        assertNotSame(first, second);
        // Stopping releases the current player at once, with no looper run needed.
        Utils.stopLoopMusic();
        assertEquals(State.END, shadowOf(second).getState());
        Utils.playLoopMusic("alarm_bgm.wav", 10);
        MediaPlayer third = players.get(players.size() - 1);
        assertEquals(State.STARTED, shadowOf(third).getState());
        // Tearing the activity down through its lifecycle also releases a player that is still
        // playing.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(third).getState());
    }

    @Test
    public void nativeLogPathAndClear() throws Exception {
        File log = new File(activity.getFilesDir(), "log.txt");
        assertEquals(log.getPath(), Utils.getNativeLogPath());
        Files.write(log.toPath(), "old lines".getBytes());
        // Clearing empties an existing file to 0 bytes rather than deleting it.
        Utils.clearNativeLog();
        assertEquals(0, log.length());
        assertTrue(log.delete());
        // With no file present, clearing leaves it absent rather than creating an empty one.
        Utils.clearNativeLog();
        assertFalse(log.exists());
    }

    @Test
    public void nativeShareOffersTheFileAndReportsSuccess() {
        Utils.nativeShare("shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/files/shot.png", stream.toString());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A cancelled chooser sends nothing; only RESULT_OK sends a single empty-string argument.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(sent("nativeShareSuccess").isEmpty());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(""), sent("nativeShareSuccess"));
    }

    @Test
    public void editBoxGetsTextAndHeight() {
        // Non-ASCII text with spaces must reach CocosEditBox's static field unchanged.
        Utils.setEditText("今天专注 25 分钟");
        Utils.setEditTextMaxHeight(240);
        assertEquals("今天专注 25 分钟", CocosEditBox.text);
        assertEquals(240, CocosEditBox.maxHeight);
    }
}
