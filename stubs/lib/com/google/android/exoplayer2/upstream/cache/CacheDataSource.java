// Stand-in for ExoPlayer's CacheDataSource: reads cached spans from the cache and holes from upstream,
// writing what upstream gives into the cache when it has a sink.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    /**
     * This listener is empty and never called here; in ExoPlayer it hears of cached bytes read and
     * of the cache being ignored.
     */
    public interface EventListener {
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheRead;
    private final DataSink cacheWrite;
    private final boolean ignoreCacheOnError;
    private Uri uri;
    private String key;
    private long readPosition;
    private long bytesRemaining;
    private DataSource current;
    private boolean currentBounded;
    private boolean writing;
    private boolean ignoreCache;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheRead, DataSink cacheWrite, int flags) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheRead = cacheRead;
        this.cacheWrite = cacheWrite;
        ignoreCacheOnError = (flags & FLAG_IGNORE_CACHE_ON_ERROR) != 0;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = dataSpec.key != null ? dataSpec.key : uri.toString();
        readPosition = dataSpec.position;
        long contentLength = cache.getContentLength(key);
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                : contentLength != C.LENGTH_UNSET ? contentLength - readPosition : C.LENGTH_UNSET;
        if (bytesRemaining != 0) {
            openNext();
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (bytesRemaining == 0) {
            return -1;
        }
        int read;
        try {
            read = current.read(buffer, offset,
                    bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining));
        } catch (IOException e) {
            if (current != cacheRead || !ignoreCacheOnError) {
                throw e;
            }
            ignoreCache = true;
            closeCurrent();
            openNext();
            return read(buffer, offset, length);
        }
        if (read == -1) {
            boolean ended = current == upstream && !currentBounded;
            closeCurrent();
            if (ended) {
                if (cacheWrite != null) {
                    cache.setContentLength(key, readPosition);
                }
                bytesRemaining = 0;
                return -1;
            }
            openNext();
            return read(buffer, offset, length);
        }
        if (writing) {
            cacheWrite.write(buffer, offset, read);
        }
        readPosition += read;
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        closeCurrent();
    }

    private void openNext() throws IOException {
        // No span is locked here; in ExoPlayer a writer holds the key, and other sources read that
        // hole from upstream without caching it.
        CacheSpan span = ignoreCache ? new CacheSpan(readPosition, C.LENGTH_UNSET, null) : cache.getSpan(key, readPosition);
        long inSpan = span.length == C.LENGTH_UNSET ? C.LENGTH_UNSET : span.position + span.length - readPosition;
        long length = inSpan == C.LENGTH_UNSET ? bytesRemaining
                : bytesRemaining == C.LENGTH_UNSET ? inSpan : Math.min(inSpan, bytesRemaining);
        if (span.file != null) {
            current = cacheRead;
            try {
                cacheRead.open(new DataSpec(Uri.fromFile(span.file), readPosition, readPosition - span.position, length, key));
            } catch (IOException e) {
                if (!ignoreCacheOnError) {
                    throw e;
                }
                ignoreCache = true;
                closeCurrent();
                openNext();
            }
            return;
        }
        current = upstream;
        currentBounded = length != C.LENGTH_UNSET;
        long opened = upstream.open(new DataSpec(uri, readPosition, readPosition, length, key));
        if (!currentBounded && opened != C.LENGTH_UNSET) {
            bytesRemaining = opened;
            if (cacheWrite != null) {
                cache.setContentLength(key, readPosition + opened);
            }
        }
        writing = cacheWrite != null && !ignoreCache;
        if (writing) {
            cacheWrite.open(new DataSpec(uri, readPosition, readPosition, length, key));
        }
    }

    private void closeCurrent() throws IOException {
        DataSource closing = current;
        current = null;
        try {
            if (closing != null) {
                closing.close();
            }
        } finally {
            if (writing) {
                writing = false;
                cacheWrite.close();
            }
        }
    }
}
