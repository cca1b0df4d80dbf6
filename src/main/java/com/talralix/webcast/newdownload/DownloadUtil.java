/*
 * Builds and holds ExoPlayer's download setup for the app: two caches, the DownloadManager and the
 * data source factories. Downloaded media goes into a cache that never evicts, while the online
 * cache keeps at most 10 MiB by least-recent use. Everything written to a cache through these
 * factories passes through an AES cipher sink. Reads go through a matching AES cipher source with
 * the same key, so the two must stay in step. getDownloadManager wires the cache, HTTP upstream
 * and cipher factories together and registers DownloadTracker as its listener.
 */
package com.talralix.webcast.newdownload;

import android.os.Build;
import android.widget.Toast;

import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.talralix.webcast.SEApplication;

import java.nio.charset.StandardCharsets;

public class DownloadUtil {

    /**
     * Only progressive actions can be restored from action files; both DownloadManager and
     * DownloadTracker use this list.
     */
    public static final DownloadAction.Deserializer[] DOWNLOAD_DESERIALIZERS =
    new DownloadAction.Deserializer[] {
            ProgressiveDownloadAction.DESERIALIZER,
    };
    /**
     * Passed twice to DownloadManager: once as the limit on parallel downloads and once as the
     * minimum retry count.
     */
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 5;
    private static final String SECRET_KEY = "REPLACE_ME_KEY16";
    /**
     * Size of the scratch buffer handed to each cipher sink for encrypting data before it is
     * written.
     */
    private static final int ENCRYPTION_BUFFER_SIZE = 10240;

    /**
     * Static so each cache directory is opened by only one SimpleCache per process, as SimpleCache
     * requires.
     */
    private static SimpleCache downloadCache;
    private static SimpleCache onlineCache;
    private static DownloadUtil instance = null;
    private DownloadManager downloadManager;


    private DownloadUtil(){

    }

    public static DownloadUtil getInstance(){
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * If the download directory is missing, this shows a toast and returns null. The field stays
     * null, so the next call tries again.
     */
    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            if (SEApplication.getInstance().getDownloadFileDir() == null) {
                Toast.makeText(SEApplication.getInstance(),
                        "Error Occurred",
                        Toast.LENGTH_SHORT).show();
            } else {
                downloadCache = new SimpleCache(SEApplication.getInstance().getDownloadFileDir(),
                                        new NoOpCacheEvictor());
            }
        }
        return downloadCache;
    }

    public synchronized Cache getOnlineCache() {
        if (onlineCache == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes; beyond that, the least recently used content is
            // evicted.
            onlineCache = new SimpleCache(SEApplication.getInstance().getCacheDir(),
                                          new LeastRecentlyUsedCacheEvictor(10 * 1024 * 1024));
        }
        return onlineCache;
    }

    public DownloadManager getDownloadManager(){
        if(downloadManager==null){
            Cache cache = getDownloadCache();
            DownloaderConstructorHelper downloaderConstructorHelper =
                    new DownloaderConstructorHelper(cache,
                            buildHttpDataSourceFactory(/* listener= */ null),
                            getCacheReadDataSourceFactory(),
                            getCacheWriteDataSinkFactory(cache),
                            /* executor= */ null);
            // The manager keeps its own pending actions in getActionFileDir, a location distinct
            // from the tracker's action file directory.
            downloadManager =
                    new DownloadManager(downloaderConstructorHelper,
                                        MAX_SIMULTANEOUS_DOWNLOADS,
                                        MAX_SIMULTANEOUS_DOWNLOADS,
                                        SEApplication.getInstance().getActionFileDir(),
                                        DOWNLOAD_DESERIALIZERS);
            downloadManager.addListener(DownloadTracker.getTracker());
        }
        return downloadManager;
    }

    public static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            HttpDataSource.Factory upstreamFactory, Cache cache) {
        // There is no write sink, so data read from the network is never added to the cache. On a
        // cache read error it falls back to the upstream source.
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                getCacheReadDataSourceFactory(),
                /* cacheWriteDataSinkFactory= */ null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                /* eventListener= */ null);
    }

    public static CacheDataSourceFactory buildCacheDataSource (
            HttpDataSource.Factory upstreamFactory, Cache cache) {
        // Works like the read-only variant but also writes fetched data to the cache, encrypted by
        // the cipher sink.
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                getCacheReadDataSourceFactory(),
                getCacheWriteDataSinkFactory(cache),
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }

    private static DataSource.Factory getCacheReadDataSourceFactory() {

        // Each source it creates decrypts cached file data with the fixed key before returning it.
        DataSource.Factory aesDataSourceFactory = () ->  {
            return new AesCipherDataSource(SECRET_KEY.getBytes(StandardCharsets.UTF_8), new FileDataSource());
        };

        return aesDataSourceFactory;
    }

    private static DataSink.Factory getCacheWriteDataSinkFactory(Cache cache) {
        // Cache files are split into pieces of at most 2 * 1024 * 1024 = 2,097,152 bytes, so a 5
        // MiB download takes three files.
        long maxFileSize = 2 * 1024 * 1024;
        DataSink.Factory dataSinkFactory = () ->  {
            CacheDataSink cacheDataSink = new CacheDataSink(cache, maxFileSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new AesCipherDataSink(
                        SECRET_KEY.getBytes(StandardCharsets.UTF_8),
                        cacheDataSink,
                        new byte[ENCRYPTION_BUFFER_SIZE]);
            } else {
                return new AesCipherDataSink(
                        SECRET_KEY.getBytes(StandardCharsets.UTF_8),
                        cacheDataSink,
                        new byte[ENCRYPTION_BUFFER_SIZE]);
            }
        };

        return dataSinkFactory;
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(
            TransferListener listener) {
        // No transfer listener is attached when this is called from getDownloadManager.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(SEApplication.getInstance(),
                                                "SE"), listener);
    }

}
