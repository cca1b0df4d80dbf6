/*
 * Plays a satsang whose part reply carries external media details. The app stays on the event
 * screen and sends one intent to the YouTube app carrying the video id and a start time in
 * milliseconds. Satsang 1023 is then edited on the stub server to have a blank external URL, and
 * playing again shows a refusal and sends no second intent.
 */
package com.talralix.webcast.player;

import android.content.Intent;

import com.talralix.webcast.EventDetail.EventDetailActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A satsang whose part reply carries ExtMediaDetails opens the YouTube app instead of the app's player; a blank URL is refused. */
@RunWith(RobolectricTestRunner.class)
public class ExternalMediaTest {
    private BackendServer server;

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
    public void playOpensYouTubeAtStartTimeAndRefusesABlankUrl() {
        Host host = new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login")
                .tap("The Quiet Mind").tap("A Talk on Video").tap("btn_video_play");
        // Still on EventDetailActivity, so the app's own player was not opened.
        assertEquals(EventDetailActivity.class, host.activity().getClass());
        assertEquals(1, host.outside().size());
        Intent yt = host.outside().get(0);
        assertEquals("vnd.youtube:StubVideo01", yt.getDataString());
        assertEquals("com.google.android.youtube", yt.getPackage());
        // The default of -1 makes a missing extra fail; 90000 ms is a start at 1 min 30 s.
        assertEquals(90000, yt.getIntExtra("start_time_millis", -1));
        // Blanks the external URL of this satsang on the server, which the next play reads.
        server.edit("satsangs", 1023, n -> n.put("_ext", ""));
        String s = host.tap("A Talk on Video").tap("btn_video_play").screen();
        assertTrue(s, s.contains("Event cannot be played at this time"));
        // Still one: the refused play sent nothing out.
        assertEquals(1, host.outside().size());
    }
}
