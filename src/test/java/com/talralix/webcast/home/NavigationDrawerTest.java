/*
 * Checks the home drawer as a guest: the version in its header, the hidden download-location item,
 * Donate, Buy Package with its login form, and the exit confirmation. A second test mounts
 * external storage so the location item leads to the choice screen. A third raises the server's
 * version code to bring up the update prompt.
 */
package com.talralix.webcast.home;

import android.os.Environment;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import com.talralix.webcast.PurchaseActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.host.Host;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 5: the home screen's drawer, its header, server-defined items, exit and update checks. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest extends HomeTestBase {

    @Test
    public void drawerItemsHeaderAndExit() {
        guest().drawer();
        shows("v3.0.0");
        Menu menu = ((NavigationView) host.activity().findViewById(R.id.navigation_view)).getMenu();
        // With private storage chosen at start and no external storage mounted, Change Download
        // Location is hidden.
        assertFalse(menu.findItem(R.id.menu_change_download).isVisible());
        host.choose("Donate");
        shows("Gifts keep the recordings free");
        host.back().drawer().choose("Buy Package");
        // As a guest, Buy Package first asks for a login.
        shows("Log in with your mobile number");
        Map<String, String> form = new HashMap<>();
        form.put("mobileNo", "5550100");
        form.put("name", "Asha");
        form.put("email", "asha@mail.example");
        // The submitted mobile number and email then show in the drawer header, and Buy Package
        // opens PurchaseActivity.
        host.submit(form).drawer();
        shows("5550100", "asha@mail.example");
        host.choose("Buy Package");
        assertEquals(PurchaseActivity.class, host.activity().getClass());
        host.back().tap("Categories").drawer().choose("Recent Events");
        shows("#event_list", "Morning Light Series");
        // Back from the home screen asks before leaving; Cancel stays, and OK finishes, leaving no
        // activity.
        host.back();
        shows("Are you sure you want to exit?");
        host.tap("Cancel");
        assertEquals(NavigationDrawerActivity.class, host.activity().getClass());
        host.back().tap("OK");
        assertNull(host.activity());
    }

    @Test
    public void changeDownloadLocationOnceThereIsAChoice() {
        // Mounted external storage gives the Change Download Location item something to choose
        // between.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new Host().launch().tap("Internal Storage").tap("Select").tap("Continue without Login");
        host.drawer().choose("Change Download Location");
        assertEquals(AppStartDownloadLocationChoice.class, host.activity().getClass());
    }

    @Test
    public void forcedUpdateOnlyForANewerVersion() {
        guest();
        lacks("New Update Available");
        // A version code newer than the app's own, so the prompt, absent before, now appears.
        server.setVersionCode(162);
        // Going into an event and back twice returns to the home screen, where the prompt is then
        // shown.
        host.tap("Morning Light Series").back().back();
        shows("New Update Available", "A new version of the app is ready");
    }
}
