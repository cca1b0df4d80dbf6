// Stand-in for ExoPlayer 1's FileDataSource (only its exception is used).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public final class FileDataSource {
    private FileDataSource() {
    }

    public static final class FileDataSourceException extends IOException {
    }
}
