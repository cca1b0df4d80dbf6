/*
 * Logs the player's events under the tag "EventLogger": playWhenReady and the playback state at
 * debug level, and errors at error level with the exception.
 */
package com.talralix.webcast.player;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Logs the player's state changes, track changes and errors.
 */
public class EventLogger implements Player.EventListener {

    private static final String TAG = "EventLogger";

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Logs only the number of track groups, not the tracks or which ones are selected.
        Log.d(TAG, "tracks [" + trackGroups.length + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playerFailed", e);
    }
}
