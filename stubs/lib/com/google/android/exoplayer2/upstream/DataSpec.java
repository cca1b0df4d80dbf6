// Stand-in for ExoPlayer's DataSpec.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    /** Position of the first byte within the whole stream. */
    public final long absoluteStreamPosition;
    /** Position of the first byte within the resource at uri. */
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
    }
}
