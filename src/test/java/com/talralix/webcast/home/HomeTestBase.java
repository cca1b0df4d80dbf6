/*
 * Shared set-up for the home-screen tests: a new BackendServer around each test, and helpers that
 * assert on the current Host screen. host must be set, by guest or by the test itself, before
 * shows or lacks is called.
 */
package com.talralix.webcast.home;

import com.talralix.webcast.host.Host;
import com.talralix.webcast.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server around each test, and a new install opened as a guest. */
public abstract class HomeTestBase {
    protected BackendServer server;
    protected Host host;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected Host guest() {
        // Assigns host as well as returning it, so later shows and lacks calls read this session.
        return host = new Host().launch().tap("Private Storage").tap("Select").tap("Continue without Login");
    }

    protected String shows(String... texts) {
        String s = host.screen();
        for (String t : texts) {
            // The failure message carries the whole screen so it shows what was there instead.
            assertTrue(t + " in\n" + s, s.contains(t));
        }
        return s;
    }

    protected void lacks(String text) {
        String s = host.screen();
        assertFalse(text + " in\n" + s, s.contains(text));
    }
}
