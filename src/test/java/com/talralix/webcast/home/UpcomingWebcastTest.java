package com.talralix.webcast.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the drawer's upcoming webcasts, kept from the last fetch when the server fails. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingWebcastTest extends HomeTestBase {

    @Test
    public void listsUpcomingAndKeepsThemOnError() {
        guest().drawer().choose("Upcoming Webcasts");
        shows("(3 rows)", "Summer Retreat", "Full Moon Evening", "Five days of talks, songs and silence");
        server.setFailing("GetUpcomingWebcast");
        host.back().drawer().choose("Upcoming Webcasts");
        shows("Error loading upcoming event details", "Summer Retreat");
    }
}
