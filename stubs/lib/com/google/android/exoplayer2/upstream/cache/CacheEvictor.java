// Stand-in for ExoPlayer's CacheEvictor: SimpleCache drops its least recently used spans beyond maxBytes.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
    long maxBytes();
}
