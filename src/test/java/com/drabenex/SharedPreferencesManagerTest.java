/*
 * Checks SharedPreferencesManager under a plain Application. Values written through it land in the
 * private preferences file "Webcast". A value set to null reads back as null. removerAllKeys
 * clears both string values and string sets.
 */
package com.drabenex;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.drabenex.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Resets the private static "instance" field by reflection, so that each test builds the
        // manager for its own context instead of reusing one cached by an earlier test.
        Field instance = SharedPreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void valuesLiveInTheFileNamedAfterTheAppLabel() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(context);
        prefs.setValue("deviceid", "42");
        prefs.setStringSet("purchased", Collections.singleton("webcast_package_1year"));

        // Reads the file directly, bypassing the manager, to show which file name and mode the
        // manager writes to.
        assertEquals("42", context.getSharedPreferences("Webcast", Context.MODE_PRIVATE).getString("deviceid", null));
        assertEquals(Collections.singleton("webcast_package_1year"), prefs.getStringSet("purchased"));

        prefs.setValue("deviceid", null);
        assertNull(prefs.getValue("deviceid"));
        prefs.setValue("mobileNo", "9800000000");
        // After this call, both the plain value and the string set read back as null.
        prefs.removerAllKeys();
        assertNull(prefs.getValue("mobileNo"));
        assertNull(prefs.getStringSet("purchased"));
    }
}
