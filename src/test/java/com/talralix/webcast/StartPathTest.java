/*
 * Follows a new user's first launch. The app opens on the download location choice; Private
 * Storage and Select lead to the wizard; Continue without Login reaches the drawer home. The home
 * lists an event with its date, and the request count shows that the event list was fetched from
 * GetEvents_2.
 */
package com.talralix.webcast;

import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;
import com.talralix.webcast.wizard.AppStartWizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** First start as a new user: launcher, download location, wizard, home with the stand-in's events. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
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
    public void launcherLocationWizardHomeWithEvents() {
        Host host = new Host().launch();
        assertEquals(AppStartDownloadLocationChoice.class, host.activity().getClass());
        // tap returns the Host, so taps can be chained.
        host.tap("Private Storage").tap("Select");
        assertEquals(AppStartWizardActivity.class, host.activity().getClass());
        host.tap("Continue without Login");
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        String home = host.screen();
        assertTrue(home, home.contains("Morning Light Series") && home.contains("2024-03-12"));
        // The count is checked as more than zero, not exactly one, since the list may be fetched
        // more than once.
        assertTrue(server.requestCount("GetEvents_2") > 0);
    }
}
