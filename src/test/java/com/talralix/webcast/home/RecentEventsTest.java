/*
 * Checks the Recent list as a guest: a first page of ten, more loaded by scrolling, Refresh
 * fetching again and the subscription banner. It also covers a server failing on a fresh install
 * and a row whose category is unknown.
 */
package com.talralix.webcast.home;

import com.talralix.webcast.Account.SEWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 7: the Recent list, its pages, Refresh and the subscription banner. */
@RunWith(RobolectricTestRunner.class)
public class RecentEventsTest extends HomeTestBase {

    @Test
    public void pagesRefreshAndBanner() {
        guest();
        shows("#event_list (10 rows)", "Subscribe to a package to watch and download every webcast.");
        // Five scrolls load the rest, and the list grows from 10 to 12 rows.
        for (int i = 0; i < 5; i++) {
            host.scroll();
        }
        shows("#event_list (12 rows)", "12. Autumn Retreat 2021");
        int fetches = server.requestCount("GetEvents_2");
        host.menu().choose("Refresh");
        // Refresh must make exactly one more GetEvents_2 request than before.
        assertEquals(fetches + 1, server.requestCount("GetEvents_2"));
        lacks("Loading events");
        host.tap("View packages");
        assertEquals(SEWebViewActivity.class, host.activity().getClass());
        shows("One-year package");
    }

    @Test
    public void serverErrorOnAFreshInstallThenARefreshThatWorks() {
        // GetEvents_2 fails from the first launch, so there is nothing stored to show.
        server.setFailing("GetEvents_2");
        guest();
        shows("Error loading events...Please try again later", "No events available");
        server.setFailing(null);
        host.menu().choose("Refresh");
        shows("#event_list (10 rows)", "Morning Light Series");
        lacks("No events available");
    }

    @Test
    public void aRowWithoutACategoryShowsNone() {
        // Event 112 is given category 9; the rows below show a known category between name and
        // date, and this one with no category part.
        server.edit("events", 112, n -> n.put("CategoryID", 9));
        guest().tap("Categories").tap("Recent");
        shows("1. Morning Light Series | Discourses | 2024-03-12");
        for (int i = 0; i < 5; i++) {
            host.scroll();
        }
        shows("12. Autumn Retreat 2021 | 2021-10-11");
    }
}
