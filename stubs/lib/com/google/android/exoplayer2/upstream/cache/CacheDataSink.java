// Stand-in for ExoPlayer's CacheDataSink.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheDataSink implements DataSink {
    private final Cache cache;
    private final long maxCacheFileSize;
    private String key;
    private long position;
    private File file;
    private OutputStream out;
    private long fileBytes;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        key = dataSpec.key;
        position = dataSpec.absoluteStreamPosition;
        openFile();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            if (fileBytes == maxCacheFileSize) {
                closeFile();
                openFile();
            }
            int count = (int) Math.min(length, maxCacheFileSize - fileBytes);
            out.write(buffer, offset, count);
            offset += count;
            length -= count;
            fileBytes += count;
            position += count;
        }
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            closeFile();
        }
    }

    private void openFile() throws IOException {
        file = cache.startFile(key, position);
        out = new BufferedOutputStream(new FileOutputStream(file));
        fileBytes = 0;
    }

    private void closeFile() throws IOException {
        try {
            out.close();
        } finally {
            out = null;
            // The file is committed even when closing it fails, whereas ExoPlayer's CacheDataSink
            // deletes the file in that case.
            cache.commitFile(file);
        }
    }
}
