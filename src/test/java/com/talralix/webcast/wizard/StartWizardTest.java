/*
 * Robolectric test that ticks the wizard's checkbox, continues as a guest and checks that "show"
 * was saved as "1". It then quits and builds a second Host, a new process over the same prefs,
 * whose launch must go straight to the home screen.
 */
package com.talralix.webcast.wizard;

import com.drabenex.utils.SharedPreferencesManager;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 3: the start wizard's "don't show again" and "Continue without Login". */
@RunWith(RobolectricTestRunner.class)
public class StartWizardTest {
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
    public void dontShowAgainThenGuestGoesHomeAndNextStartSkipsTheWizard() {
        Host host = new Host().launch().tap("Private Storage").tap("Select");
        assertEquals(AppStartWizardActivity.class, host.activity().getClass());
        // The checkbox is ticked before continuing, since the saved "show" value is what the
        // second launch is checked against.
        host.tap("chk_showagain").tap("Continue without Login");
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        assertEquals("1", SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getValue("show"));
        // quit ends the first process's activities; the new Host resets static state, but the
        // prefs written before survive, and the skip rests on them.
        host.quit();
        host = new Host().launch();
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
    }
}
