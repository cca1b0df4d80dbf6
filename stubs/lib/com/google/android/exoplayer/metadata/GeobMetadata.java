// Stand-in for ExoPlayer 1's GeobMetadata.
package com.google.android.exoplayer.metadata;

/**
 * Carries no data bytes, unlike ExoPlayer 1's GeobMetadata.
 */
public final class GeobMetadata {
    public static final String TYPE = "GEOB";

    public final String mimeType;
    public final String filename;
    public final String description;

    public GeobMetadata(String mimeType, String filename, String description) {
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
