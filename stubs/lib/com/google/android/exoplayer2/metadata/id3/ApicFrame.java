// Stand-in for ExoPlayer's ApicFrame.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class ApicFrame implements Metadata.Entry {
    /**
     * Holds only the picture bytes; ExoPlayer's ApicFrame also has the mime type, description and
     * picture type.
     */
    public final byte[] pictureData;

    public ApicFrame(byte[] pictureData) {
        this.pictureData = pictureData;
    }
}
