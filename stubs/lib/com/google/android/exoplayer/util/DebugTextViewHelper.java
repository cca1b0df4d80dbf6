// Stand-in for ExoPlayer 1's DebugTextViewHelper.
package com.google.android.exoplayer.util;

public final class DebugTextViewHelper {
}
