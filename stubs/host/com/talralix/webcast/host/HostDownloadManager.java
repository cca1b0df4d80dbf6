package com.talralix.webcast.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system DownloadManager's query answered with a whole Cursor holding the requests of the status asked for,
 * as Android's is (Robolectric's own lacks isAfterLast and the reason column), and its requests taking any public
 * directory for an app on legacy storage below target SDK 29, as Android does. Registered in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_REASON};

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Integer flags = ReflectionHelpers.getField(query, "mStatusFlags");
        MatrixCursor m = new MatrixCursor(COLUMNS);
        try (Cursor c = super.query(query)) {
            for (DownloadManager.Request r : ReflectionHelpers.<List<DownloadManager.Request>>getField(c, "requests")) {
                ShadowRequest q = shadowOf(r);
                // a request not fetched yet is pending
                if (flags == null || (flags & Math.max(q.getStatus(), DownloadManager.STATUS_PENDING)) != 0) {
                    m.addRow(new Object[]{q.getId(), q.getStatus(), q.getTotalSize(), q.getBytesSoFar(), q.getUri(),
                            q.getDestination(), q.getTitle(), 0});
                }
            }
        }
        return m;
    }

    @Implements(DownloadManager.Request.class)
    public static class Request extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29 || !Environment.isExternalStorageLegacy()) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
            }
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
