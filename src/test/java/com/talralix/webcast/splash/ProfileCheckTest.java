/*
 * Robolectric tests of the profile check run when the app starts. install fills prefs, a download
 * folder and the app's tables with a logged-in device, one scratch code and three events. launch
 * then starts the app, and the assertions read which rows, files and prefs survive and what the
 * backend saw. Device 5001 keeps its profile and loses only the expired code's events; 6999 and
 * 5002 are logged out with everything cleared and an error report sent.
 */
package com.talralix.webcast.splash;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenex.db.DatabaseHelper;
import com.drabenex.utils.SharedPreferencesManager;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1 and 19: the profile check at start of an install holding a device id, a scratch code and downloads from
 * earlier (no key exists to get them through the app). The event list's own refresh is kept down (setFailing) so
 * that it does not bring the deleted catalogue rows back while the check runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCheckTest {
    /**
     * The tables the logout case expects emptied, listed so its loop can check each by name.
     */
    private static final String[] TABLES = {"user_profile", "user_subscrption", "event", "wbcst_satsang_list",
            "wbcst_satsang_media_details", "part_details"};
    private BackendServer server;
    private File kept, revoked;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start();
        server.setFailing("GetEvents_2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The writable database of the app's own helper, so rows inserted here are the ones the app
     * reads.
     */
    private static SQLiteDatabase db() {
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), null, null).getWritableDatabase();
    }

    /**
     * Row count of a query; the cursor is closed before returning.
     */
    private static int count(String sql) {
        Cursor c = db().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Events 101 (free) and 111, 112 (under code SC-EXPIRED-0001): 101 and 111 with a downloaded PDF part, 112 with media 1114. */
    private Host install(String deviceId) throws IOException {
        // Host is built first because its constructor starts a new app process and runs
        // Application.onCreate. What is written below therefore goes through the instances that
        // process will use, and launch finds it as if left by an earlier run.
        Host host = new Host();
        SharedPreferencesManager p = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        p.setValue("selected_download_location", "Private Storage");
        p.setValue("deviceid", deviceId);
        p.setValue("mobileNo", "9800000001");
        // Both files sit in the app's "Sadguru Enlightens" subfolder. createNewFile gives false
        // when a file is already there, so the assert also requires each earlier case to have
        // deleted them.
        File dir = new File(SEFileManager.getInstance(RuntimeEnvironment.getApplication()).getSubDirPath("Sadguru Enlightens"));
        dir.mkdirs();
        kept = new File(dir, "10114.pdf");
        revoked = new File(dir, "11114.pdf");
        assertTrue(kept.createNewFile() && revoked.createNewFile());
        SQLiteDatabase db = db();
        db.execSQL("insert into user_profile(profileId, get_involved_id, deviceId, mobileNo) values (41, 341, ?, '9800000001')", new Object[]{deviceId});
        db.execSQL("insert into user_subscrption(scratch_code) values ('SC-EXPIRED-0001')");
        // Event 101 holds satsang 1011 with PDF 10114, event 111 holds satsang 1111 with PDF
        // 11114, and event 112 holds satsang 1112 with media 1114, which has no file and no
        // download.
        db.execSQL("insert into event(event_id, name) values (101, 'Morning Light Series'), (111, 'Autumn Retreat 2022'), (112, 'Autumn Retreat 2021')");
        db.execSQL("insert into wbcst_satsang_list(satsang_id, event_id, pdfPageRead) values (1011, 101, 0), (1111, 111, 0), (1112, 112, 0)");
        db.execSQL("insert into wbcst_satsang_media_details(media_id, media_type, satsang_id, download_status, percentage_completed)"
                + " values (10114, 'pdf', 1011, 4, 100), (11114, 'pdf', 1111, 4, 100), (1114, 'pdf', 1112, 0, 0)");
        // The bound parameters fill the two file paths in order; media 1114's part has a null
        // path.
        db.execSQL("insert into part_details(part_id, media_id, path_to_localfile, flg_is_downloaded) values (1, 10114, ?, 1), (1, 11114, ?, 1), (1, 1114, null, 0)",
                new Object[]{kept.getPath(), revoked.getPath()});
        return host;
    }

    @Test
    public void expiredCodeIsRemovedWithItsEventsAndDownloads() throws IOException {
        // Device 5001 lands home and asks the server once about the code. Only events 111 and 112
        // go, with their satsangs, media, parts and file, while free event 101 and its file stay
        // and no error is reported.
        Host host = install("5001").launch();
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        assertEquals(1, server.requestCount("scratchcodes=SC-EXPIRED-0001&deviceid=5001"));
        assertEquals(0, count("select * from user_subscrption"));
        assertEquals(0, count("select * from event where event_id in (111, 112)"));
        assertEquals(0, count("select * from wbcst_satsang_list where satsang_id in (1111, 1112)"));
        assertEquals(0, count("select * from wbcst_satsang_media_details where media_id in (11114, 1114)"));
        assertEquals(0, count("select * from part_details where media_id in (11114, 1114)"));
        assertFalse(revoked.exists());
        assertEquals(1, count("select * from event where event_id = 101"));
        assertEquals(1, count("select * from part_details where media_id = 10114"));
        assertTrue(kept.exists());
        assertTrue(server.getErrorReports().isEmpty());
    }

    @Test
    public void unknownOrDeactivatedDeviceIsLoggedOutWithAnErrorReport() throws IOException {
        // Each case is a device id and the text its error report must contain; both must end on
        // the download-location choice with nothing kept.
        String[][] cases = {{"6999", "profile is null"}, {"5002", "Profile active key =false"}};
        for (int i = 0; i < cases.length; i++) {
            // Each case builds a new Host, a new process. The first case's cleanup empties every
            // table and deletes both files, which is what lets the second install insert the same
            // rows and create the files again.
            Host host = install(cases[i][0]).launch();
            assertEquals(AppStartDownloadLocationChoice.class, host.activity().getClass());
            for (String table : TABLES) {
                assertEquals(table, 0, count("select * from " + table));
            }
            assertFalse(kept.exists() || revoked.exists());
            SharedPreferencesManager p = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
            assertNull(p.getValue("deviceid"));
            assertNull(p.getValue("selected_download_location"));
            // Reports accumulate on the server across cases, so case i's report is at index i.
            Map<String, String> report = server.getErrorReports().get(i);
            assertEquals(cases[i][0], report.get("deviceId"));
            assertTrue(report.get("errMsg"), report.get("errMsg").contains(cases[i][1]));
            // The activities end before the next case starts its process.
            host.quit();
        }
    }
}
