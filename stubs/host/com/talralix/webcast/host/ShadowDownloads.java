package com.talralix.webcast.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system DownloadManager's query as Android answers it (robolectric.properties names this shadow): a cursor
 * that moves as any cursor does, holding the requests of the status asked for (a request not yet fetched is pending).
 */
@Implements(DownloadManager.class)
public class ShadowDownloads extends ShadowDownloadManager {
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
            DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TITLE};

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Integer flags = ReflectionHelpers.getField(query, "mStatusFlags");
        MatrixCursor m = new MatrixCursor(COLUMNS);
        Cursor c = super.query(query);
        for (DownloadManager.Request r : ReflectionHelpers.<List<DownloadManager.Request>>getField(c, "requests")) {
            ShadowRequest s = shadowOf(r);
            if (flags == null || (flags & Math.max(s.getStatus(), DownloadManager.STATUS_PENDING)) != 0) {
                m.addRow(new Object[]{s.getId(), s.getStatus(), 0, s.getTotalSize(), s.getBytesSoFar(), s.getUri(),
                        s.getDestination(), s.getTitle()});
            }
        }
        c.close();
        return m;
    }
}
