// Stand-in for ExoPlayer's SingleSampleMediaSource: the stand-in reads the file as one more part.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource {
    private SingleSampleMediaSource() {
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            // The format and durationUs are ignored; the file is probed like any other part.
            return new ExtractorMediaSource(dataSourceFactory, uri, null);
        }
    }
}
