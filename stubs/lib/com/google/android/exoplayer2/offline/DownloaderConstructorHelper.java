// Stand-in for ExoPlayer's DownloaderConstructorHelper.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DownloaderConstructorHelper {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final DataSource.Factory cacheReadDataSourceFactory;
    private final DataSink.Factory cacheWriteDataSinkFactory;
    final Executor executor;

    /** Downloads run on executor, or on threads of their own when it is null. */
    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamFactory,
            DataSource.Factory cacheReadDataSourceFactory, DataSink.Factory cacheWriteDataSinkFactory,
            Executor executor) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.cacheReadDataSourceFactory = cacheReadDataSourceFactory;
        this.cacheWriteDataSinkFactory = cacheWriteDataSinkFactory;
        this.executor = executor != null ? executor : Executors.newCachedThreadPool();
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Only this caching source is offered; ExoPlayer's helper can also build an offline source
     * that reads the cache alone.
     */
    public CacheDataSource createCacheDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource(),
                cacheReadDataSourceFactory.createDataSource(), cacheWriteDataSinkFactory.createDataSink(),
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
