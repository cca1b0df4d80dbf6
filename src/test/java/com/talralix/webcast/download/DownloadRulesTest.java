/*
 * Drives the app through its screens against a local BackendServer and checks download behaviour
 * in the app's SQLite tables, the DownloadManager queue and the files on disk. Each test sets the
 * server's speed, connectivity or failing path to steer a download into pause, loss or error. Each
 * test starts from the satsang screen reached by MediaDownloadTest.toSatsang. Results are read
 * with the shared query helper, mostly as the two-column string "download_status
 * percentage_completed" that status builds. A new server is started before and stopped after every
 * test, so a throttle or failing path set in one test is gone in the next.
 */
package com.talralix.webcast.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.talralix.webcast.download.MediaDownloadTest.query;
import static com.talralix.webcast.download.MediaDownloadTest.toSatsang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pause, resume, stop, delete, network changes, failures and the start-up repair of download states. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * A fresh instance per test; its rate, offline flag and failing path are changed mid-test to
     * steer the download.
     */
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
    public void audioPauseKeepsTheCachedPartResumesAndStopRemovesEverything() {
        // Throttled so the audio is still in progress when the screen is read and when pause is
        // tapped.
        server.setBytesPerSecond(1000);
        Host host = toSatsang().tap("btn_audio_download").tap("The First Light");
        assertTrue(host.screen().contains("#btn_audio_pause {pause_download}"));
        // Only the status column is checked because the percentage is still moving; the trailing
        // space keeps a status such as "11 40" from matching "1".
        assertTrue(status(10111).startsWith("1 "));
        assertTrue(host.tap("btn_audio_pause").screen().contains("#btn_audio_pause {download}"));
        // The same button toggles: once paused it reads {download} and the status becomes 11,
        // while the part already fetched stays flagged in part_details.
        assertTrue(status(10111).startsWith("11 "));
        assertEquals("1", query("select count(*) from part_details where media_id=10111 and flg_is_downloaded=1"));
        // A second tap resumes, bringing the status back to 1.
        host.tap("btn_audio_pause");
        assertTrue(status(10111).startsWith("1 "));
        // Stop resets the row to 0 0, clears every part flag and leaves no .exo file in the
        // download directory.
        host.tap("btn_audio_stop");
        assertEquals("0 0", status(10111));
        assertEquals("0", query("select count(*) from part_details where media_id=10111 and flg_is_downloaded=1"));
        assertEquals(0, SEApplication.getInstance().getDownloadFileDir().list((d, n) -> n.endsWith(".exo")).length);
    }

    @Test
    public void pdfPauseRemovesTheSystemDownloadResumeCompletesAndDeleteAsksFirst() {
        // At 30 bytes per second the PDF is still in the system queue when pause is tapped.
        server.setBytesPerSecond(30);
        Host host = toSatsang().tap("btn_pdf_download").tap("The First Light");
        assertTrue(status(10114).startsWith("13 "));
        assertTrue(host.tap("btn_pdf_pause").screen().contains("#btn_pdf_pause {download}"));
        assertTrue(status(10114).startsWith("15 "));
        // Pausing a PDF empties DownloadManager's queue, unlike the audio pause above, which keeps
        // its finished part.
        assertEquals(0, systemDownloads());
        // With the throttle at 0, the resumed download is already complete, at 14 100, when the
        // row is next read.
        server.setBytesPerSecond(0);
        host.tap("btn_pdf_pause");
        assertEquals("14 100", status(10114));
        File pdf = new File(query("select path_to_localfile from part_details where media_id=10114"));
        assertTrue(pdf.exists());
        // A finished PDF turns the download button into delete, and it asks before deleting.
        assertTrue(host.tap("btn_pdf_download").screen().contains("Are you sure you want to delete this pdf?"));
        host.tap("OK");
        assertEquals("0 0", status(10114));
        assertFalse(pdf.exists());
        // The cleared path reads as "null" because query appends a NULL column as that word.
        assertEquals("null 0", query("select path_to_localfile, flg_is_downloaded from part_details where media_id=10114"));
    }

    /** The system DownloadManager writes into the public Downloads directory; a PDF cut short there is fetched again. */
    @Test
    public void pdfCutShortIsFetchedAgainAndCompletes() throws InterruptedException {
        server.setBytesPerSecond(30);
        Host host = toSatsang().tap("btn_pdf_download");
        // The file exists in the public Downloads directory as soon as the tap returns, while
        // DownloadManager is still writing it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/1011101141.pdf").exists());
        // the connection drops midway, and the part fetched ends as a whole file of the wrong size
        server.setOffline(true);
        // Half a second offline cuts the transfer short.
        Thread.sleep(500);
        server.setOffline(false);
        server.setBytesPerSecond(0);
        // With the throttle lifted, two seconds are enough for the refetch to finish.
        host.waitSeconds(2);
        assertEquals("14 100", status(10114));
    }

    @Test
    public void networkLossPausesFailureAlertsAndMobileDataOrNoNetworkAreToldFirst() {
        server.setBytesPerSecond(300);
        // Dropping the network while the HD video downloads pauses it with a toast and status 12.
        Host host = toSatsang().tap("btn_hd_video_download").network("none");
        assertTrue(host.screen().contains("toast: Network Unavailable. Download has been paused."));
        assertTrue(status(10113).startsWith("12 "));
        server.setBytesPerSecond(0);
        // Every request under this path fails, so the PDF download ends in an error.
        server.setFailing("/media/10114");
        host.network("wifi").tap("The First Light").tap("btn_pdf_download");
        assertTrue(host.screen().contains(string(R.string.download_error)));
        // An error resets the row to 0 0 rather than leaving a paused state.
        assertEquals("0 0", status(10114));
        // the failed download no longer follows the network
        host.tap("OK").network("none");
        assertEquals("0 0", status(10114));
        host.network("mobile");
        // On mobile data a video download asks first, and Cancel leaves it unstarted.
        assertTrue(host.tap("btn_video_download").screen().contains(string(R.string.video_download_3G)));
        host.tap("Cancel").network("none");
        // With no network the tap only warns, and the video row stays at 0 0.
        assertTrue(host.tap("btn_video_download").screen().contains(string(R.string.video_download_offline)));
        assertEquals("0 0", status(10112));
    }

    @Test
    public void startUpResetsDownloadsLeftRunningAndCompletesThoseAt100() {
        server.setBytesPerSecond(30);
        // quit closes the app while the PDF is still queued in DownloadManager, which the next
        // start-up must clear.
        toSatsang().tap("btn_pdf_download").quit();
        // The rows are written directly while the app is closed, to set states left over from a
        // previous run.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("SRDWebApp.db").getPath(), null, 0)) {
            db.execSQL("update wbcst_satsang_media_details set download_status=1, percentage_completed=40 where media_id=10111");
            db.execSQL("update wbcst_satsang_media_details set download_status=3, percentage_completed=60 where media_id=10112");
            db.execSQL("update wbcst_satsang_media_details set download_status=12, percentage_completed=100 where media_id=10113");
            db.execSQL("update wbcst_satsang_media_details set download_status=11, percentage_completed=100 where media_id=10121");
        }
        // A fresh launch runs the start-up repair over these rows.
        new Host().launch();
        // Rows below 100 go back to 0 0, and rows at 100 move to the finished status of their
        // kind: 12 becomes 4 and 11 becomes 2.
        assertEquals("0 0", status(10111));
        assertEquals("0 0", status(10112));
        assertEquals("4 100", status(10113));
        assertEquals("2 100", status(10121));
        assertEquals(0, systemDownloads());
    }

    /**
     * Counts every entry the system DownloadManager reports; the cursor is closed by
     * try-with-resources.
     */
    private static int systemDownloads() {
        try (Cursor c = ((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query())) {
            return c.getCount();
        }
    }

    /**
     * Gives, for example, "14 100" for a finished PDF, or "" when the media id has no row.
     */
    private static String status(int mediaId) {
        return query("select download_status, percentage_completed from wbcst_satsang_media_details where media_id=" + mediaId);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
