package com.talralix.webcast.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: My Downloads and My Favorites, each listing only the events its own satsangs select. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsFavoritesTest extends HomeTestBase {

    @Test
    public void emptyThenEachListsItsOwnEvent() throws InterruptedException {
        guest().tap("My Downloads");
        shows("You have not downloaded anything yet");
        host.tap("My Favorites");
        shows("You have no favorites yet");
        host.tap("Recent").tap("Morning Light Series").tap("The First Light > ll_favorite").back().tap("My Favorites");
        shows("#event_list (1 rows)", "Morning Light Series");
        host.tap("My Downloads");
        shows("You have not downloaded anything yet");
        host.tap("Recent").tap("The Quiet Mind").tap("Why the Mind Talks").tap("btn_audio_download").back();
        // the parts come over the network in real time: look again until they are in
        for (int i = 0; i < 30 && host.tap("My Downloads").screen().contains("not downloaded"); i++) {
            Thread.sleep(1000);
            host.tap("Recent").waitSeconds(1);
        }
        shows("#event_list (1 rows)", "The Quiet Mind");
    }
}
