// Stand-in for ExoPlayer's CacheSpan.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class CacheSpan {
    public final long position;
    public final long length;
    /** The file holding the span, or null for a hole. */
    public final File file;

    CacheSpan(long position, long length, File file) {
        this.position = position;
        this.length = length;
        this.file = file;
    }
}
