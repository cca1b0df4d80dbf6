// Stand-in for ExoPlayer's Format.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final String language;
    public final int height;
    public final Metadata metadata;

    public Format(String sampleMimeType, String language, int height, Metadata metadata) {
        this.sampleMimeType = sampleMimeType;
        this.language = language;
        this.height = height;
        this.metadata = metadata;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int selectionFlags, String language, int accessibilityChannel, Object drmInitData) {
        // Drops every argument but the mime type and language, which ExoPlayer's Format keeps.
        return new Format(sampleMimeType, language, NO_VALUE, null);
    }
}
