/*
 * Adapts the player's event interface to a PlayerCallback. It passes on playback state changes,
 * track changes and errors, logs timeline changes and ignores every other event.
 * PlayerHelper.prepare builds one of these on each call, removes the previous one from the player
 * and attaches the new one.
 */
package com.talralix.webcast.newplayer;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerEventListener implements Player.EventListener {

    /**
     * Set once in the constructor; state and error events are dropped when it is null.
     */
    PlayerCallback callback;

    String TAG = PlayerEventListener.class.getSimpleName();

    public PlayerEventListener(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.d(TAG, "onTimeLineCanged");

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) {
        // Only the track groups are passed on, and the selection array is dropped, so the callback
        // sees what is available rather than what is chosen.
        this.callback.onTracksChanged(trackGroupArray);
        Log.d(TAG, "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (callback != null) {
            // playWhenReady is ignored, and STATE_IDLE or any other state is not forwarded.
            switch (playbackState) {
                case Player.STATE_READY:
                    callback.onPlayerReady();
                    break;

                case Player.STATE_BUFFERING:
                    callback.onPlayerBuffering();
                    break;
               case Player.STATE_ENDED:
                   callback.onPlayerEnded();
                   break;
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error is passed through unchanged, and playback recovery is left to the callback.
        if (callback != null) {
            callback.onPlayerError(error);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
