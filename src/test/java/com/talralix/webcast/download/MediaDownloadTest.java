/*
 * Runs complete downloads of each media kind of the sample satsang against a BackendServer. Each
 * test checks the database rows, listener progress, files on disk and screen labels the download
 * leaves. Audio arrives part by part into the app's download directory and is then played from
 * there without new requests. PDFs pass through the system DownloadManager and are moved to the
 * app's own folder. The static toSatsang and query helpers are shared with DownloadRulesTest: the
 * first walks a fresh install to the satsang screen, the second reads one row from the app's
 * database.
 */
package com.talralix.webcast.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.talralix.webcast.SEApplication;
import com.talralix.webcast.audio.AndroidBuildingMusicPlayerActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Downloads of the sample satsang "The First Light": audio 10111 (2 parts), video 10112, HD video 10113, PDF 10114, hi-res PDF 10115. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {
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
    public void audioDownloadsPartByPartIntoTheEncryptedCacheAndPlaysFromIt() throws Exception {
        // Slow enough that the listener attached below still receives several progress reports.
        server.setBytesPerSecond(2000);
        Host host = toSatsang().tap("btn_audio_download");
        assertEquals("1", query("select download_status from wbcst_satsang_media_details where media_id=10111"));
        List<Long> progress = new ArrayList<>();
        // The running download is taken as the first entry in the application's list; the listener
        // records only progress values.
        SEApplication.getInstance().getDownloads().get(0).addListener(new DownloadOperation.IDownloadOperationListener() {
            public void onStopDownload(int mediaId) {
            }

            public void onPauseDownload(int mediaId) {
            }

            public void onNetworkChange(int mediaId, String status) {
            }

            public void onDownloadProgress(int mediaId, long p) {
                progress.add(p);
            }

            public void onDownloadError(wbcst_satsang_list event, String mediaId, String error) {
            }

            public void onDownloadSuccess(wbcst_satsang_list event, String fileName, String filePath) {
            }
        });
        // Up to five settles wait for status 2, the finished audio state, so a stalled download
        // fails the test instead of hanging it.
        for (int i = 0; i < 5 && !query("select download_status from wbcst_satsang_media_details where media_id=10111").equals("2"); i++) {
            host.settle();
        }
        assertEquals("2 100", query("select download_status, percentage_completed from wbcst_satsang_media_details where media_id=10111"));
        // part 1 makes half; part 2 adds its share but stays below 100 until it has ended
        assertEquals(100L, (long) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i) && progress.get(i - 1) < 100);
        }
        // At least one value in [50, 100) shows the second part adding to the first part's half.
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p >= 50 && p < 100));
        assertTrue(host.tap("The First Light").screen().contains("#btn_audio_download {delete}"));
        assertEquals("2", query("select count(*) from part_details where media_id=10111 and flg_is_downloaded=1"));
        for (File f : SEApplication.getInstance().getDownloadFileDir().listFiles()) {
            // No stored file starts with an ID3 tag, so the audio is not kept as plain audio
            // bytes.
            assertFalse(f.getName(), f.length() > 3 && new String(Files.readAllBytes(f.toPath()), 0, 3).equals("ID3"));
        }
        // The request count is taken before playing so that playback from the cache can be shown
        // to fetch nothing more.
        int fetched = server.requestCount("/media/10111/");
        host.tap("btn_audio_play").waitSeconds(2);
        assertEquals(AndroidBuildingMusicPlayerActivity.class, host.activity().getClass());
        assertEquals(fetched, server.requestCount("/media/10111/"));
        // The downloaded event now appears under My Downloads.
        assertTrue(host.back().back().tap("My Downloads").screen().contains("Morning Light Series"));
    }

    @Test
    public void videoDownloadEndsAsDownloadedVideo() throws Exception {
        Host host = toSatsang().tap("btn_video_download").tap("The First Light");
        assertTrue(host.screen().contains("#btn_video_download {delete}"));
        // A finished video reads 4 100, while a finished audio reads 2.
        assertEquals("4 100", query("select download_status, percentage_completed from wbcst_satsang_media_details where media_id=10112"));
    }

    @Test
    public void pdfAndHiResPdfGoThroughTheSystemDownloadManagerAndAreStoredWithoutTheirHeader() throws Exception {
        Host host = toSatsang().tap("btn_pdf_download").tap("The First Light").tap("btn_hi_pdf_download");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#btn_pdf_download {delete}") && screen.contains("#btn_hi_pdf_download {delete}"));
        // Runs once for the PDF (10114) and once for the hi-res PDF (10115).
        for (int media = 10114; media <= 10115; media++) {
            assertEquals("14 100", query("select download_status, percentage_completed from wbcst_satsang_media_details where media_id=" + media));
            File f = new File(query("select path_to_localfile from part_details where flg_is_downloaded=1 and media_id=" + media));
            // The file sits directly in a folder named Sadguru Enlightens and keeps a .pdf name.
            assertTrue(f.getPath(), f.getPath().endsWith("Sadguru Enlightens/" + f.getName()) && f.getName().endsWith(".pdf"));
            // With the header removed, the file begins at the version text, so its first four
            // bytes read "-1.4".
            assertEquals("-1.4", new String(Files.readAllBytes(f.toPath()), 0, 4));
            // what DownloadManager wrote into the public Downloads directory is gone once copied
            assertFalse(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + f.getName()).exists());
        }
    }

    /**
     * Each call launches a new Host and walks storage choice, guest entry, event and satsang; the
     * returned Host is on the satsang screen.
     */
    static Host toSatsang() {
        return new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login")
                .tap("Morning Light Series").tap("The First Light");
    }

    /** The first row of a query on the app's database, its columns joined by spaces. */
    static String query(String sql) {
        // The database is opened read-only on each call and closed with the cursor when the method
        // returns.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("SRDWebApp.db");
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            // moveToFirst sits in the loop condition, so no matching row gives ""; a row (14, 100)
            // gives "14 100".
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                sb.append(i > 0 ? " " : "").append(c.getString(i));
            }
            return sb.toString();
        }
    }
}
