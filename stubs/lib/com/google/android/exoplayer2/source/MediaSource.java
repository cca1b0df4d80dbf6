// Stand-in for ExoPlayer's MediaSource.
package com.google.android.exoplayer2.source;

import java.util.List;

public interface MediaSource {
    interface SourceInfoRefreshListener {
    }

    /** Adds this source's windows, in play order. */
    void addWindows(List<ExtractorMediaSource> windows);

    default void releaseSource(SourceInfoRefreshListener listener) {
    }
}
