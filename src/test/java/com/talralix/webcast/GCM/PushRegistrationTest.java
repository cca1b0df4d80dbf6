/*
 * Checks that launching shows an AlertDialog whose message mentions Google Play services. Despite
 * the dialog, the app still reaches the download location screen and stores no gcm_token
 * preference.
 */
package com.talralix.webcast.GCM;

import android.app.AlertDialog;

import com.drabenex.utils.SharedPreferencesManager;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: Play services answers "user-resolvable" here, so the splash shows its dialog, registers nothing and goes on. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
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
    public void splashShowsPlayServicesDialogAndGoesOnWithoutAToken() {
        Host host = new Host().launch();
        // getLatestDialog returns the most recently shown dialog; the cast expects an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // String.valueOf turns a null message into "null", so a missing message fails the
        // assertion instead of throwing.
        assertTrue(String.valueOf(shadowOf(d).getMessage()).contains("Google Play services"));
        assertEquals(AppStartDownloadLocationChoice.class, host.activity().getClass());
        // No saved token shows that no registration result was stored.
        assertNull(SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getValue("gcm_token"));
    }
}
