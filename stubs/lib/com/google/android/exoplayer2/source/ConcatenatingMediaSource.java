// Stand-in for ExoPlayer's ConcatenatingMediaSource.
package com.google.android.exoplayer2.source;

import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    /**
     * Sources are fixed at construction here; ExoPlayer's class can also add and remove them
     * later.
     */
    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public void addWindows(List<ExtractorMediaSource> windows) {
        for (MediaSource source : sources) {
            source.addWindows(windows);
        }
    }
}
