/*
 * Checks the home tabs and the drawer's return to Recent. It then shows that playing and pausing a
 * satsang and going back brings up a Continue playing bar naming it, and that tapping the bar
 * opens the event's detail.
 */
package com.talralix.webcast.home;

import com.talralix.webcast.EventDetail.EventDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 6: the home tabs, the drawer's return to Recent, and the continue-playing bar. */
@RunWith(RobolectricTestRunner.class)
public class ViewContainerTest extends HomeTestBase {

    @Test
    public void tabsAndContinuePlayingBar() {
        guest().tap("Categories");
        shows("#category_recyclerview", "Retreats");
        host.drawer().choose("Recent Events");
        shows("#event_list", "Morning Light Series");
        lacks("Continue playing");
        // The bar is absent until a satsang has been played and then paused.
        host.tap("Morning Light Series").tap("The First Light").tap("btn_audio_play").waitSeconds(2).tap("Pause").back().back();
        shows("Continue playing", "The First Light");
        host.tap("Continue playing");
        assertEquals(EventDetailActivity.class, host.activity().getClass());
        shows("Morning Light Series");
    }
}
