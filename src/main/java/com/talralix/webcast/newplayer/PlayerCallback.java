/*
 * Receives the playback events that PlayerEventListener forwards: ready, buffering, ended, track
 * changes and errors.
 */
package com.talralix.webcast.newplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;

public interface PlayerCallback {
    void onPlayerReady();
    void onPlayerBuffering();
    void onPlayerEnded();
    void onTracksChanged(TrackGroupArray trackGroupArray);
    void onPlayerError(ExoPlaybackException e);
}
