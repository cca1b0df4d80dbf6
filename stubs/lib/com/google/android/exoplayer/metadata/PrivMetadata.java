// Stand-in for ExoPlayer 1's PrivMetadata.
package com.google.android.exoplayer.metadata;

public final class PrivMetadata {
    public static final String TYPE = "PRIV";

    /**
     * No private data bytes, unlike ExoPlayer 1.
     */
    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
