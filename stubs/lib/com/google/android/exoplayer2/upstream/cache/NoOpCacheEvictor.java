// Stand-in for ExoPlayer's NoOpCacheEvictor.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
    @Override
    public long maxBytes() {
        return Long.MAX_VALUE;
    }
}
