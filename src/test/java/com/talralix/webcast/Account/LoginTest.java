/*
 * Runs login end to end through the Host UI driver against a running BackendServer. The wizard
 * test first submits an empty mobile number to reach the validation message, then submits the full
 * form. It then compares the stored preferences and the Utils user profile with the profile record
 * that the server kept for the same device id. The drawer test opens each drawer page and
 * recognises it by its title key in the screen text. It then logs in from My Profile and checks
 * both the drawer header and the profile page.
 */
package com.talralix.webcast.Account;

import com.drabenex.utils.SharedPreferencesManager;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.model.user_profile;
import com.talralix.webcast.stub.server.BackendServer;
import com.talralix.webcast.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: login from the wizard and from the drawer, and the drawer's account and help pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Form fields for a successful login, shared by both tests. Map.of makes the map immutable.
     */
    private static final Map<String, String> MIRA = Map.of("mobileNo", "9811122233", "name", "Mira Test", "email", "mira@mail.example");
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
    public void loginFromWizardStoresTheProfileAndShowsItInTheDrawer() {
        Host host = new Host().launch().tap("Private Storage").tap("Select").tap("Login");
        // Only the mobile number is empty, so the validation failure can be tied to that field,
        // and the activity is expected to stay on SEWebViewActivity.
        host.submit(Map.of("mobileNo", "", "name", "Mira Test", "email", "mira@mail.example"));
        assertEquals(SEWebViewActivity.class, host.activity().getClass());
        assertTrue(host.screen().contains("Please enter your mobile number"));
        host.submit(MIRA);
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        // The drawer header shows the mobile number and the email joined by " | ".
        assertTrue(host.drawer().screen().contains("9811122233 | mira@mail.example"));

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        // The server record is looked up by the device id saved in preferences, so the app and the
        // server must agree on that id.
        ObjectNode p = server.profile(prefs.getValue("deviceid"));
        user_profile u = Utils.getUserProfileDetails(RuntimeEnvironment.getApplication());
        assertEquals("9811122233", prefs.getValue("mobileNo"));
        assertEquals(p.get("deviceid").asText(), u.getDeviceId());
        // The numeric ids are compared as ints after casting the profile getters' values.
        assertEquals(p.get("profileId").asInt(), (int) u.getProfileId());
        assertEquals(p.get("get_involved_id").asInt(), (int) u.getGet_involved_id());
        assertEquals("Mira Test", u.getName());
        assertEquals("9811122233", u.getMobileNo());
    }

    @Test
    public void drawerPagesOpenAndALoginThereUpdatesTheHeader() {
        Host host = new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login");
        // Each pair holds the drawer item's label and the title expected on the page it opens. The
        // two differ for the account items, for example "Add Account" opens "Add Package".
        String[][] pages = {{"Add Account", "Add Package"}, {"Transfer Account", "Transfer Package"}, {"Help", "Help"},
                {"Privacy Policy", "Privacy Policy"}, {"Terms and Conditions", "Terms and Conditions"},
                {"Feedback", "Feedback"}, {"About Us", "About Us"}};
        for (String[] p : pages) {
            // The title is matched with its surrounding quote and colon, as in "Help":.
            // waitSeconds(1) gives the page time to load before the screen is read.
            assertTrue(p[0], host.drawer().choose(p[0]).waitSeconds(1).screen().contains("\"" + p[1] + "\":"));
            if (p[0].equals("Add Account")) {
                // Any scratch code is expected to be rejected with a message that repeats the code
                // entered.
                assertTrue(host.submit(Map.of("scratchCode", "ANY-CODE-1")).screen().contains("ANY-CODE-1 is not valid"));
            }
            // Going back returns to the drawer screen before the next item is chosen.
            host.back();
        }
        assertTrue(host.drawer().choose("My Profile").waitSeconds(1).screen().contains("\"Login\":"));
        host.submit(MIRA);
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        assertTrue(host.drawer().screen().contains("9811122233 | mira@mail.example"));
        // After going back, My Profile shows the stored mobile number instead of the Login page it
        // showed before the login.
        assertTrue(host.back().drawer().choose("My Profile").waitSeconds(1).screen().contains("Mobile number: 9811122233"));
    }
}
