// Stand-in for ExoPlayer's Scheduler.
package com.google.android.exoplayer2.scheduler;

public interface Scheduler {
}
