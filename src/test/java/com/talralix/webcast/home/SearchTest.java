/*
 * Checks Search as a guest: fewer than three characters show only a hint, and three or more match
 * event names. A text that matches no event name is then tried against satsang names stored on the
 * device. The second test shows that this fallback finds something only after the event's satsangs
 * have been opened.
 */
package com.talralix.webcast.home;

import com.talralix.webcast.EventDetail.EventDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 16: search by event name from three characters, else by the stored satsangs' names. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends HomeTestBase {

    @Test
    public void threeCharactersListTheEvent() {
        guest().menu().choose("Search");
        host.type("Search Events", "Qu");
        // Two characters give the hint and an empty list, not the no-results message.
        shows("Search by event name", "#lv_search_item (0 rows)");
        host.type("Search Events", "zzzz");
        shows("No matching results found!");
        host.type("Search Events", "Qui");
        shows("#lv_search_item (1 rows)", "The Quiet Mind");
        host.tap("The Quiet Mind");
        assertEquals(EventDetailActivity.class, host.activity().getClass());
    }

    @Test
    public void fallsBackToStoredSatsangNames() {
        guest().menu().choose("Search").type("Search Events", "Light 2");
        shows("No matching results found!");
        // Opening Morning Light Series stores its satsangs, so the same text now finds the event.
        host.back().tap("Morning Light Series").back().menu().choose("Search").type("Search Events", "Light 2");
        shows("#lv_search_item (1 rows)", "Morning Light Series");
    }
}
