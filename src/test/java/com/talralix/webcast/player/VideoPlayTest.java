/*
 * Robolectric tests of video playback. Each starts on one satsang's detail screen with a local
 * backend running and drives the UI through Host. Each then reads two things the app keeps: the
 * player that PlayerHelper.getInstance hands out, and pause and play-status columns of its SQLite
 * tables. Time passes only through Host.waitSeconds and Host.settle, so the positions asserted
 * below follow how many seconds the test has let pass. network replaces the active connection and
 * broadcasts the change, which is how the mobile-data test makes the player react.
 */
package com.talralix.webcast.player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.drabenex.db.DatabaseHelper;
import com.google.android.exoplayer2.ExoPlayer;
import com.talralix.webcast.EventDetail.EventDetailActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.newplayer.PlayerHelper;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video and HD video of the sample satsang "Seeing Clearly" (media 10412: 1 part, 10413: 2 parts of 6 s). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    private BackendServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // The server starts first so it is listening before Host starts the app process and
        // launches it. The tap chain then takes the storage choice and the guest path of the start
        // wizard down to the satsang's detail screen, where every test begins.
        server = new BackendServer();
        server.start();
        host = new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login")
                .scroll().tap("Living with Awareness").tap("Seeing Clearly");
    }

    @After
    public void tearDown() {
        // Each test gets its own server: the one built in setUp is stopped here.
        server.stop();
    }

    @Test
    public void playLeaveAndResumeWhereLeft() {
        // One second after the tap, part 1 of the HD video is playing; with 6 s parts, the five
        // seconds waited next bring playback to 6 s, the start of part 2.
        String s = host.tap("btn_hd_video_play").waitSeconds(1).screen();
        assertEquals(PlayerActivity.class, host.activity().getClass());
        assertTrue(s, s.contains("Seeing Clearly") && s.contains("Total Duration: 00:55:00") && s.contains("Part 1 of 2"));
        s = host.waitSeconds(5).screen();
        assertTrue(s, s.contains("Part 2 of 2"));
        // Leaving the player in the middle of part 2 stores a resume point. Part 1's pause_time
        // must be 0, and part 2's above 0 but under 4000, below the 6 s part length in the
        // milliseconds the player reports.
        host.back();
        long[] paused = pauseTimes(10413);
        assertEquals(8, playStatus(10413));
        assertTrue(Arrays.toString(paused), paused[0] == 0 && paused[1] > 0 && paused[1] < 4000);

        // Opening the same satsang again must resume on part 2, no earlier than the stored
        // pause_time.
        s = host.tap("Seeing Clearly").tap("btn_hd_video_play").waitSeconds(1).screen();
        assertTrue(s, s.contains("Part 2 of 2"));
        assertTrue(player().getCurrentPosition() >= paused[1]);
        // Six more seconds play part 2 to its end; the app must then be back on the detail screen,
        // with part 2's pause_time cleared to 0 and part 1's under a second.
        host.waitSeconds(6);
        assertEquals(EventDetailActivity.class, host.activity().getClass());
        paused = pauseTimes(10413);
        assertTrue(Arrays.toString(paused), paused[0] < 1000 && paused[1] == 0);
    }

    @Test
    public void nextAndPreviousButtonsMoveBetweenParts() {
        // The listeners are called directly rather than tapped, with null as the clicked view.
        // ExoPlayer's window index counts the parts from 0, so 1 means part 2 and 0 means part 1.
        PlayerActivity a = (PlayerActivity) host.tap("btn_hd_video_play").waitSeconds(1).activity();
        ((View.OnClickListener) a.mNextBtnClick).onClick(null);
        assertTrue(host.screen().contains("Part 2 of 2"));
        assertEquals(1, player().getCurrentWindowIndex());
        ((View.OnClickListener) a.mPrevBtnClick).onClick(null);
        assertTrue(host.screen().contains("Part 1 of 2"));
        assertEquals(0, player().getCurrentWindowIndex());
    }

    @Test
    public void mobileDataPausesStreamUntilConfirmed() {
        host.tap("btn_video_play").waitSeconds(1);
        // Switching to LTE mid-play must raise the mobile-data dialog and hold the player with
        // playWhenReady false.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        String s = host.screen();
        assertTrue(s, s.contains("Playing this video will use mobile data"));
        assertFalse(player().getPlayWhenReady());
        long at = player().getCurrentPosition();
        // Cancel keeps the stream held: after a further second the position has not moved from the
        // value read before.
        host.tap("Cancel").waitSeconds(1);
        assertEquals(at, player().getCurrentPosition());
        // Wi-Fi coming back releases the hold without any tap.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(player().getPlayWhenReady());

        // On HSPA the dialog comes back; OK lets play go on over mobile data, so the position
        // passes the value held earlier.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        host.tap("OK").waitSeconds(1);
        assertTrue(player().getCurrentPosition() > at);
        // the user's own pause outlasts Wi-Fi coming back
        player().setPlayWhenReady(false);
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertFalse(player().getPlayWhenReady());
    }

    /**
     * Sets the active network through Robolectric's ConnectivityManager shadow with the given
     * subtype (0 for Wi-Fi). It then broadcasts CONNECTIVITY_ACTION so the app's receivers hear
     * it, and settles so they have run before the caller asserts.
     */
    private void network(int type, int subtype) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
    }

    private static ExoPlayer player() {
        return PlayerHelper.getInstance(RuntimeEnvironment.getApplication()).getPlayer();
    }

    private static Cursor query(String sql, int mediaId) {
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), null, null).getReadableDatabase()
                .rawQuery(sql, new String[]{String.valueOf(mediaId)});
    }

    /**
     * One pause_time per part row, ordered by part_id so index 0 is the first part; with no rows
     * the array is empty, and try-with-resources closes the cursor.
     */
    private static long[] pauseTimes(int mediaId) {
        try (Cursor c = query("select pause_time from part_details where media_id=? order by part_id", mediaId)) {
            long[] t = new long[c.getCount()];
            while (c.moveToNext()) {
                t[c.getPosition()] = c.getLong(0);
            }
            return t;
        }
    }

    /**
     * Gives -1 when the media has no row, so a missing row fails the equality check instead of
     * throwing.
     */
    private static int playStatus(int mediaId) {
        try (Cursor c = query("select play_status from wbcst_satsang_media_details where media_id=?", mediaId)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
