// Stand-in for ExoPlayer 1's VerboseLogUtil.
package com.google.android.exoplayer.util;

public final class VerboseLogUtil {
    private static volatile boolean enableAllTags;

    private VerboseLogUtil() {
    }

    public static boolean areAllTagsEnabled() {
        return enableAllTags;
    }

    public static void setEnableAllTags(boolean enable) {
        enableAllTags = enable;
    }
}
