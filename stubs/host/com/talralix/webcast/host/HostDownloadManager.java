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

import java.io.File;

/**
 * The system DownloadManager's query answered with a whole Cursor, as Android's is (Robolectric's own lacks
 * isAfterLast and the reason column), and its requests taking any public directory for an app on legacy storage
 * below target SDK 29, as Android does. Registered in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_REASON};

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor m = new MatrixCursor(COLUMNS);
        try (Cursor c = super.query(query)) {
            while (c.moveToNext()) {
                m.addRow(new Object[]{c.getLong(c.getColumnIndex(COLUMNS[0])), c.getInt(c.getColumnIndex(COLUMNS[1])),
                        c.getLong(c.getColumnIndex(COLUMNS[2])), c.getLong(c.getColumnIndex(COLUMNS[3])),
                        c.getString(c.getColumnIndex(COLUMNS[4])), c.getString(c.getColumnIndex(COLUMNS[5])),
                        c.getString(c.getColumnIndex(COLUMNS[6])), 0});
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
