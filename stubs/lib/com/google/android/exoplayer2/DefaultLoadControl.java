// Stand-in for ExoPlayer's DefaultLoadControl (the stand-in player reads each part whole).
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
