/*
 * Plays media 10111 through the UI and checks the screen text, the MusicService held by
 * SEApplication and the database together. eventRow launches into the event and expands "The First
 * Light". service reads the current MusicService, which is null once playback is closed.
 * playStatus and pauseTimes read play_status and per-part pause_time from SRDWebApp.db over a
 * separate read-only connection. waitSeconds lets playback time pass, so position checks use lower
 * bounds, such as at least 1500 ms after 2 s.
 */
package com.talralix.webcast.audio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.drabenex.utils.SharedPreferencesManager;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.newplayer.PlayerHelper;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11, play audio: a guest plays the sample satsang "The First Light" (audio media 10111: two parts of 8 s). */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioTest {
    private BackendServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playPauseResumeClose() {
        eventRow().tap("btn_audio_play").waitSeconds(3);
        String s = host.screen();
        assertTrue(s, host.activity() instanceof AndroidBuildingMusicPlayerActivity && s.contains("The First Light")
                && s.contains("Part 1 of 2") && s.contains("notification: The First Light - Part 1 | ") && s.contains("[Close]"));
        // The position is sampled here and must have advanced at least 1.5 s after a 2 s wait,
        // which shows that playback is running.
        long t = service().getCurrentPosition();
        host.waitSeconds(2);
        assertTrue(service().getCurrentPosition() >= t + 1500);
        host.notification("Next");
        assertTrue(host.screen().contains("Part 2 of 2"));
        // Tapping music_play while part 2 is playing pauses it.
        host.waitSeconds(2).tap("music_play");
        int paused = service().getCurrentPosition();
        assertTrue(paused >= 1500 && !service().isPlaying());
        // After the pause, play_status is 6, and only part 2 keeps a pause time, equal to the
        // paused position; part 1 stays 0.
        assertEquals(6, playStatus());
        assertEquals("[0, " + paused + "]", pauseTimes());
        host.back().tap("The First Light");
        // The row's play button is tagged "play" again after going back to the event.
        assertEquals("play", host.activity().findViewById(R.id.btn_audio_play).getTag());
        host.tap("btn_audio_play").waitSeconds(3);
        assertTrue(host.screen().contains("Part 2 of 2"));
        // Playing again resumes part 2 (index 1) at or after the paused position.
        assertEquals(1, service().getIndex());
        assertTrue(service().getCurrentPosition() >= paused);
        host.notification("Close");
        assertNull(SEApplication.getInstance().getMusicService());
        assertFalse(host.screen().contains("notification:"));
        // Close clears the service and the notification, and resets play_status to 0.
        assertEquals(0, playStatus());
    }

    /** Only the part paused last keeps a resume point; resuming clears it; the notification reopens the player. */
    @Test
    public void pauseTimeFollowsThePartAcrossPauses() {
        // Pausing from the notification on part 1 records that part's position as its pause time.
        eventRow().tap("btn_audio_play").waitSeconds(3).notification("Play/Pause");
        int first = service().getCurrentPosition();
        assertEquals("[" + first + ", 0]", pauseTimes());
        assertEquals(6, playStatus());
        // Resuming and then moving to the next part clears the pause point, and play_status
        // becomes 5.
        host.notification("Play/Pause").notification("Next").waitSeconds(2);
        assertEquals("[0, 0]", pauseTimes());
        assertEquals(5, playStatus());
        host.back().tap("The First Light").tap("btn_audio_play");
        // Tapping play from the row leaves the service paused at least 1.5 s into part 2. That
        // position becomes part 2's pause time, and the status returns to 6.
        int second = service().getCurrentPosition();
        assertTrue(second >= 1500 && !service().isPlaying());
        assertEquals("[0, " + second + "]", pauseTimes());
        assertEquals(6, playStatus());
        // Tapping the notification by its title reopens the player on part 2 with a "[Play]"
        // button.
        host.notification("The First Light - Part 2");
        String s = host.screen();
        assertTrue(s, host.activity() instanceof AndroidBuildingMusicPlayerActivity && s.contains("Part 2 of 2") && s.contains("[Play]"));
    }

    @Test
    public void playbackStopsAtTheEndOfTheLastPart() {
        eventRow().tap("btn_audio_play").waitSeconds(3).notification("Next").notification("Next");
        // Two "Next" taps from part 1 still leave index 1, so "Next" on the last part does not
        // move past it.
        assertEquals(1, service().getIndex());
        // Nine seconds outlast the remaining 8 s part, so playback ends. The service, the player
        // screen and the notification are gone, and status and pause times are reset.
        host.waitSeconds(9);
        assertNull(service());
        assertFalse(host.activity() instanceof AndroidBuildingMusicPlayerActivity);
        assertFalse(host.screen().contains("notification:"));
        assertEquals(0, playStatus());
        assertEquals("[0, 0]", pauseTimes());
    }

    /** A storage chosen earlier and gone since (a card taken out) leaves streaming as it was. */
    @Test
    public void streamPlaysWhenTheChosenStorageIsGone() {
        eventRow().quit();
        // The saved location is overwritten after the first session ends. The relaunch goes
        // straight to the wizard button, without the location screen.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setValue("selected_download_location", "External SD Card");
        host = new Host().launch().tap("Continue without Login").tap("Morning Light Series").tap("The First Light").tap("btn_audio_play").waitSeconds(3);
        String s = host.screen();
        assertTrue(s, host.activity() instanceof AndroidBuildingMusicPlayerActivity && s.contains("Part 1 of 2") && service().isPlaying());
    }

    @Test
    public void timerShowsTwoDigitMinutesAfterTheHours() {
        // 3909000 ms is 3909 s, or 1 h 5 min 9 s, giving "1:05:09". 309000 ms is 5 min 9 s, giving
        // "5:09", with the minutes unpadded when there are no hours.
        assertEquals("1:05:09", new Utilities().milliSecondsToTimer(3909000));
        assertEquals("5:09", new Utilities().milliSecondsToTimer(309000));
    }

    /** A helper asked for once without a context is not kept: the next caller with one gets a player. */
    @Test
    public void helperMadeWithoutContextIsNotKept() {
        // The helper is destroyed first so that one kept by an earlier test is not reused.
        PlayerHelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
        PlayerHelper.getInstance(null);
        assertNotNull(PlayerHelper.getInstance(RuntimeEnvironment.getApplication()).getPlayer());
    }

    private Host eventRow() {
        host = new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login");
        return host.tap("Morning Light Series").tap("The First Light");
    }

    private static MusicService service() {
        return SEApplication.getInstance().getMusicService();
    }

    private static int playStatus() {
        // get(0) requires a media row for 10111; the column is read as text and parsed.
        return Integer.parseInt(query("select play_status from wbcst_satsang_media_details where media_id=10111").get(0));
    }

    private static String pauseTimes() {
        // List.toString gives "[a, b]", which is compared with strings such as "[0, 1234]".
        // Ordering by part_id puts part 1 first.
        return query("select pause_time from part_details where media_id=10111 order by part_id").toString();
    }

    private static List<String> query(String sql) {
        List<String> out = new ArrayList<>();
        // Opens its own read-only connection by file path. The cursor is closed by
        // try-with-resources and the database in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("SRDWebApp.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return out;
    }
}
