/*
 * Tests the screen for the event "Morning Light Series" through Host against a BackendServer whose
 * data each test can change. openEvent goes from launch through the location choice and the wizard
 * into the event. rows reads stored models straight through DatabaseDao, so assertions can check
 * the database alongside the screen. only collapses every group before expanding one, so that a
 * button name refers to a single open satsang. The server switches setLockedFlag, setOffline and
 * edit change its answers between visits to the event.
 */
package com.talralix.webcast.EventDetail;

import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Event detail: satsang list, media rows by flag, self-study kit, favourites, entitlement and location gates, sync. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    private BackendServer server;
    /**
     * Set by openEvent, and read by only and group.
     */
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

    private Host openEvent(String location) {
        host = new Host().launch().tap(location).tap("Select").tap("Continue without Login").tap("Morning Light Series");
        return host;
    }

    /**
     * Builds the same Parameters shape the DAO expects, with SQL under "query", and returns the
     * rows mapped to the given model class; no callback is passed.
     */
    private static <T> List<T> rows(Class<T> c, String sql) {
        Map<Object, Object> q = new HashMap<>();
        q.put("query", sql);
        return new DatabaseDao<>(RuntimeEnvironment.getApplication(), c).select(new Parameters(null, q, false), null);
    }

    /** Collapses every satsang, then taps this one open. */
    private Host only(String satsang) {
        ExpandableListView l = host.activity().findViewById(R.id.expandableListView);
        // Collapses each group by adapter index, including groups that are already collapsed.
        for (int i = 0; i < l.getExpandableListAdapter().getGroupCount(); i++) {
            l.collapseGroup(i);
        }
        return host.tap(satsang);
    }

    private View group(int i) {
        // getChildAt indexes the list's currently laid-out child views, so i is a position on
        // screen, not a satsang id.
        return ((ExpandableListView) host.activity().findViewById(R.id.expandableListView)).getChildAt(i);
    }

    @Test
    public void opensAndListsSatsangsWithRowsTheirFlagsAllowAndTheKit() {
        String s = openEvent("Private Storage").screen();
        // The first row carries the favourite marker "[♥]". Each row shows title, day and session,
        // and duration.
        assertTrue(s, s.contains("The First Light | Day 1 - Morning 42 min | [♥]")
                && s.contains("Attention and Ease | Day 1 - Evening 51 min") && s.contains("Songs of the Morning | Day 2 - Morning 35 min"));
        // The separator is hidden on the first group and shown on the third, which is the first
        // Day 2 satsang.
        assertEquals(View.GONE, group(0).findViewById(R.id.session_separator).getVisibility());
        assertEquals(View.VISIBLE, group(2).findViewById(R.id.session_separator).getVisibility());
        s = host.tap("The First Light").screen();
        // When expanded, the first satsang shows audio with play and download, video with play
        // only, and the PDF and hi-res PDF with download only, each with its size in KB.
        assertTrue(s, s.contains("Audio | (64 KB) | [Play] #btn_audio_play | [Download] #btn_audio_download | Video | (4 KB) | [Play]")
                && s.contains("PDF | (2 KB) | [Download] #btn_pdf_download | Hi-Res PDF | (3 KB) | [Download] #btn_hi_pdf_download"));
        // Tapping the first satsang again collapses it. The second satsang is expected to show no
        // media rows at all.
        s = host.tap("The First Light").tap("Attention and Ease").screen();
        assertFalse(s, s.contains("[Play]") || s.contains("[Download]") || s.contains("KB)"));
        host.tap("Self study kit");
        assertEquals(SEWebViewActivity.class, host.activity().getClass());
        assertTrue(host.screen().contains("Which three habits keep the mind busy"));
        // Satsang 1013 holds an audio media object but no video. Media id 10111 is not among its
        // media; that id is the first satsang's audio.
        wbcst_satsang_list songs = rows(wbcst_satsang_list.class, "select * from wbcst_satsang_list where satsang_id=1013").get(0);
        assertEquals("audio", songs.getMediaObjectByType("audio").getMedia_type());
        assertTrue(songs.getMediaObjectByType("video") == null && songs.getMediaObjectByMediaId(10111) == null);
    }

    @Test
    public void favouriteToggleListsAndUnlistsTheEventInMyFavorites() {
        // "The First Light > tv_favorite" taps the heart view inside that satsang's row.
        openEvent("Private Storage").tap("The First Light > tv_favorite");
        TextView heart = group(0).findViewById(R.id.tv_favorite);
        assertEquals(host.activity().getColor(R.color.favorite), heart.getCurrentTextColor());
        String s = host.back().tap("My Favorites").screen();
        assertTrue(s, s.contains("Morning Light Series"));
        s = host.tap("Morning Light Series").screen();
        assertTrue(s, s.contains("The First Light") && !s.contains("Attention and Ease"));
        // Un-favouriting from inside My Favorites and going back leaves the empty-list message,
        // and no stored satsang stays flagged.
        s = host.tap("The First Light > tv_favorite").back().screen();
        assertTrue(s, s.contains("You have no favorites yet"));
        assertTrue(rows(wbcst_satsang_list.class, "select * from wbcst_satsang_list where isFavorite=1").isEmpty());
    }

    @Test
    public void entitlementGateLetsFAndAThroughAndSendsOthersToAPackage() {
        // Under flag L, the first satsang's download still reaches the server, while the second
        // satsang's play and download are refused.
        server.setLockedFlag("L");
        openEvent("Private Storage");
        only("The First Light").tap("btn_audio_download");
        // One part-URL request and one request for media 10111 show that the download went ahead.
        assertTrue(server.getRequests().toString(), server.requestCount("GetEventFileURLAllParts_1") == 1 && server.requestCount("MediaID=10111") == 1);
        String s = only("Attention and Ease").tap("btn_audio_play").waitSeconds(2).screen();
        assertTrue(s, s.contains("Please add a package to play this audio."));
        host.back();
        only("Attention and Ease").tap("btn_audio_download");
        // For a guest, a refused download opens the Add Package page, whereas a refused play only
        // showed a message.
        assertEquals(SEWebViewActivity.class, host.activity().getClass());
        assertTrue(host.screen().contains("Add Package"));
        Map<String, String> login = new HashMap<>();
        login.put("mobileNo", "9800000077");
        login.put("name", "Tess");
        login.put("email", "tess@mail.example");
        // After logging in through the page's "Log in" link, the same download shows a message
        // instead of the page, and no further part-URL request is made.
        host.follow("Log in").submit(login);
        s = only("Attention and Ease").tap("btn_audio_download").screen();
        assertTrue(s, s.contains("Please add a package to download this audio."));
        assertEquals(1, server.requestCount("GetEventFileURLAllParts_1"));
        // After the flag is switched to A and the event is reopened, the second satsang's video
        // download goes through to the server.
        server.setLockedFlag("A");
        host.back().back().tap("Morning Light Series");
        only("Attention and Ease").tap("btn_video_download");
        assertEquals(1, server.requestCount("MediaID=10122"));
    }

    @Test
    public void secondVisitShowsStoredSatsangsAndSyncsPartCountsBothWays() {
        openEvent("Private Storage").back();
        // The first visit stores two parts for media 10111.
        assertEquals(2, rows(part_details.class, "select * from part_details where media_id=10111").size());
        // The server now reports one audio part for satsang 1011 and a new name for 1013. The next
        // visit shows the new name and cuts the stored parts down to one.
        server.edit("satsangs", 1011, n -> ((ObjectNode) n.get("_media")).put("audio", 1));
        server.edit("satsangs", 1013, n -> n.put("WebcastAppEventName", "Songs at Dawn"));
        String s = host.tap("Morning Light Series").screen();
        assertTrue(s, s.contains("Songs at Dawn"));
        assertEquals(1, rows(part_details.class, "select * from part_details where media_id=10111").size());
        // While offline, the event still lists the stored satsangs, including the renamed one.
        server.setOffline(true);
        s = host.back().tap("Morning Light Series").screen();
        assertTrue(s, s.contains("The First Light") && s.contains("Songs at Dawn"));
        server.setOffline(false);
        // Back online with three parts, both the part_details rows and the media row's no_parts
        // grow to 3.
        server.edit("satsangs", 1011, n -> ((ObjectNode) n.get("_media")).put("audio", 3));
        host.back().tap("Morning Light Series");
        assertEquals(3, rows(part_details.class, "select * from part_details where media_id=10111").size());
        List<wbcst_satsang_media_details> m = rows(wbcst_satsang_media_details.class, "select * from wbcst_satsang_media_details where media_id=10111");
        assertEquals(3, (int) m.get(0).getNo_parts());
    }

    @Test
    public void downloadStartsWhenThePartReplyLacksAStoredPart() {
        openEvent("Private Storage").tap("The First Light");
        // The edit is made after the event is open, so the part reply now lists one part where two
        // are stored. The download then requests the first part's file exactly once.
        server.edit("satsangs", 1011, n -> ((ObjectNode) n.get("_media")).put("audio", 1));
        host.tap("btn_audio_download");
        assertEquals(1, server.requestCount("/media/10111/1.mp3"));
    }

    @Test
    public void downloadWithTheStoredLocationGoneOpensTheLocationChoice() {
        // Internal Storage is chosen while external storage is mounted. The storage is then
        // removed before a fresh launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openEvent("Internal Storage").quit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host = new Host().launch();
        // The wizard may or may not appear again on relaunch, so "Continue without Login" is
        // tapped only when it is shown.
        if (host.screen().contains("Continue without Login")) {
            host.tap("Continue without Login");
        }
        host.tap("Morning Light Series").tap("The First Light").tap("btn_audio_download");
        assertEquals(AppStartDownloadLocationChoice.class, host.activity().getClass());
        // No part-URL request is made: the missing location is caught before any server call.
        assertEquals(0, server.requestCount("GetEventFileURLAllParts_1"));
    }
}
