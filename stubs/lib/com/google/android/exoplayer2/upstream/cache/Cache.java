// Stand-in for ExoPlayer's Cache.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface Cache {
    /** The cached span holding position, or else the hole starting there (length C.LENGTH_UNSET if unbounded). */
    CacheSpan getSpan(String key, long position);

    /** A file to write the bytes of key from position into; commitFile adds it to the cache. */
    File startFile(String key, long position);

    void commitFile(File file);

    long getContentLength(String key);

    void setContentLength(String key, long length);

    void removeKey(String key);
}
