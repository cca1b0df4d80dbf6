// Stand-in for ExoPlayer's ProgressiveDownloader.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class ProgressiveDownloader {
    private final Uri uri;
    private final String cacheKey;
    private final DownloaderConstructorHelper helper;
    private volatile boolean canceled;
    private volatile long downloadedBytes;
    private volatile long totalBytes = C.LENGTH_UNSET;

    ProgressiveDownloader(Uri uri, String cacheKey, DownloaderConstructorHelper helper) {
        this.uri = uri;
        this.cacheKey = cacheKey;
        this.helper = helper;
    }

    /** Reads the whole resource through the cache, so every byte not yet cached is fetched and stored. */
    public void download() throws IOException {
        DataSource source = helper.createCacheDataSource();
        try {
            totalBytes = source.open(new DataSpec(uri, 0, 0, C.LENGTH_UNSET, cacheKey));
            byte[] buffer = new byte[32 * 1024];
            long read = 0;
            for (int count; (count = source.read(buffer, 0, buffer.length)) != -1; ) {
                if (canceled) {
                    throw new InterruptedIOException("Canceled");
                }
                read += count;
                downloadedBytes = read;
            }
            totalBytes = read;
        } finally {
            source.close();
        }
    }

    public void remove() {
        helper.getCache().removeKey(cacheKey);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public float getDownloadPercentage() {
        long total = totalBytes;
        // This stub returns 0 while the length is unknown, where ExoPlayer's downloaders report
        // C.PERCENTAGE_UNSET.
        return total > 0 ? Math.min(100f, downloadedBytes * 100f / total) : 0;
    }
}
