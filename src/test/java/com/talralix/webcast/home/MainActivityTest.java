/*
 * Starts MainActivity directly, skipping the launch choices, and checks it lists a first page of
 * ten events that includes the sample event.
 */
package com.talralix.webcast.home;

import com.talralix.webcast.MainActivity;
import com.talralix.webcast.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 21: MainActivity, started directly, lists the recent events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestBase {

    @Test
    public void startedDirectlyListsEvents() {
        // Assigned to host so that shows reads this session's screen.
        host = new Host().start(".MainActivity");
        assertEquals(MainActivity.class, host.activity().getClass());
        shows("#event_list (10 rows)", "Morning Light Series");
    }
}
