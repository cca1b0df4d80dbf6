// Stand-in for ExoPlayer 1's Cue.
package com.google.android.exoplayer.text;

public final class Cue {
}
