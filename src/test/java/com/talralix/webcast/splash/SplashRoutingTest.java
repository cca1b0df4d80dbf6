/*
 * Robolectric tests of where the splash sends each launch. install writes only prefs, after Host
 * has started the new process; each test then launches and checks the top activity. The logged-in
 * case also checks the server request and the repaired media rows, read back by media. The guest
 * cases loop over three pref sets in separate processes, quitting each before the next.
 */
package com.talralix.webcast.splash;

import android.database.Cursor;

import com.drabenex.db.DatabaseHelper;
import com.drabenex.utils.SharedPreferencesManager;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.wizard.AppStartWizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: where the splash sends an install, by what it holds from earlier runs, and the start-up repair. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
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

    /** A new process of an install whose prefs hold these pairs (location chosen). */
    private static Host install(String... prefs) {
        Host host = new Host();
        SharedPreferencesManager p = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        p.setValue("selected_download_location", "Private Storage");
        for (int i = 0; i < prefs.length; i += 2) {
            p.setValue(prefs[i], prefs[i + 1]);
        }
        return host;
    }

    /**
     * Returns download_status/percentage_completed/play_status for one media id, such as "4/0/0";
     * the row must exist, since moveToFirst's result is not checked.
     */
    private static String media(int id) {
        Cursor c = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), null, null).getWritableDatabase().rawQuery(
                "select download_status, percentage_completed, play_status from wbcst_satsang_media_details where media_id = ?",
                new String[]{String.valueOf(id)});
        c.moveToFirst();
        String s = c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2);
        c.close();
        return s;
    }

    @Test
    public void loggedInInstallSyncsItsCodesRepairsStatesAndGoesHome() {
        Host host = install("deviceid", "5001", "mobileNo", "9800000001");
        // Media 10111 and 10112 are bound as parameters and the rest written inline; in
        // download_status/percentage_completed/play_status order, 10111 starts at 3/100/5 and
        // 10112 at 1/40/0.
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), null, null).getWritableDatabase().execSQL(
                "insert into wbcst_satsang_media_details(media_id, media_type, satsang_id, download_status, percentage_completed, play_status)"
                        + " values (?, 'audio', 1011, 3, 100, 5), (?, 'video', 1011, 1, 40, 0), (10114, 'pdf', 1011, 0, 0, 0),"
                        + " (1011, 'pdf', 1012, 0, 0, 0), (10113, 'pdf', 1013, 0, 0, 0)", new Object[]{10111, 10112});
        // 10114 and 1011 have all their parts, 10113 only its first: only the whole ones are marked completed
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), null, null).getWritableDatabase().execSQL(
                "insert into part_details(part_id, media_id, flg_is_downloaded) values (1, 10114, 1), (1, 1011, 1), (1, 10113, 1), (2, 10113, 0)");
        host.launch();
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        assertEquals(1, server.requestCount("GetActiveSCDevice.ashx?deviceid=5001"));
        // From the rows above: 10111 goes from 3/100/5 to 2/100/0 and 10112 from 1/40/0 to 0/0/0.
        // 10114 and 1011 go from 0/0/0 to 4/0/0, and 10113 stays 0/0/0.
        assertEquals("2/100/0", media(10111));
        assertEquals("0/0/0", media(10112));
        assertEquals("4/0/0", media(10114));
        assertEquals("4/0/0", media(1011));
        assertEquals("0/0/0", media(10113));
    }

    @Test
    public void guestWithoutShowOneOrWithABadDeviceIdGetsTheWizard() {
        // Three pref sets: none, show set to "0", and deviceid "x1"; joining each with "=" names
        // the failing case in the assert message, empty for the first.
        for (String[] prefs : new String[][]{{}, {"show", "0"}, {"deviceid", "x1"}}) {
            Host host = install(prefs).launch();
            assertEquals(String.join("=", prefs), AppStartWizardActivity.class, host.activity().getClass());
            // quit ends the activities, so the next iteration's Host starts with none.
            host.quit();
        }
    }

    @Test
    public void deviceWithoutMobileNumberGetsTheLoginPageUntilLoggedIn() {
        // Device 6999 has no mobile number in prefs, so launch stops on the login web page;
        // submitting the form is what takes it on to the home screen.
        Host host = install("deviceid", "6999").launch();
        assertEquals(SEWebViewActivity.class, host.activity().getClass());
        assertTrue(host.screen().contains("startLoginFlow2"));
        host.submit(Map.of("mobileNo", "9811122233", "name", "Mira Test", "email", "mira@mail.example"));
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
    }
}
