// Stand-in for ExoPlayer's SimpleExoPlayer: decodes nothing; reads each part on a loader thread and keeps
// time on the main looper's clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    /**
     * All events are posted to the main looper, while ExoPlayer's player calls its listeners on
     * the looper of the thread that built it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final DefaultTrackSelector trackSelector;
    private final Runnable windowEnd = this::onWindowEnded;
    private volatile List<ExtractorMediaSource> windows = new ArrayList<>();
    private volatile int windowIndex;
    private volatile long positionMs;
    /** Realtime at which the clock last started, or -1 while it stands. */
    private volatile long clockStartMs = -1;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private ExoPlaybackException error;
    /** Bumped whenever a load in progress is no longer wanted. */
    private volatile int loadId;
    private int loadErrors;
    /**
     * Only stored: nothing is played here, so the value changes no output, unlike ExoPlayer, where
     * it sets the audio renderers' gain.
     */
    private float volume = 1;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        stopClock();
        List<ExtractorMediaSource> parts = new ArrayList<>();
        mediaSource.addWindows(parts);
        windows = parts;
        if (resetPosition || windowIndex >= parts.size()) {
            windowIndex = 0;
            positionMs = 0;
        }
        error = null;
        startWindow();
    }

    @Override
    public void retry() {
        if (error != null) {
            error = null;
            startWindow();
        }
    }

    private void startWindow() {
        stopClock();
        loadId++;
        loadErrors = 0;
        if (windows.isEmpty()) {
            setState(STATE_ENDED);
        } else if (windows.get(windowIndex).trackGroups != null) {
            onWindowReady();
        } else {
            setState(STATE_BUFFERING);
            load(windows.get(windowIndex), loadId);
        }
    }

    /** A failed load is tried again after 1, 2 and 3 seconds before the error is reported. */
    private void load(ExtractorMediaSource window, int id) {
        new Thread(() -> {
            try {
                window.load(() -> loadId != id, () -> handler.post(() -> {
                    if (loadId == id && state == STATE_BUFFERING) {
                        onWindowReady();
                    }
                }));
            } catch (Exception e) {
                handler.post(() -> {
                    if (loadId != id) {
                        return;
                    }
                    if (++loadErrors > 3) {
                        onError(e);
                    } else {
                        handler.postDelayed(() -> {
                            if (loadId == id) {
                                load(window, id);
                            }
                        }, loadErrors * 1000L);
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onWindowReady() {
        TrackGroupArray trackGroups = getCurrentTrackGroups();
        trackSelector.setCurrentTrackGroups(trackGroups);
        handler.post(() -> {
            for (EventListener listener : listeners) {
                // The track selections are passed as null, where ExoPlayer passes the current
                // selections.
                listener.onTracksChanged(trackGroups, null);
            }
        });
        setState(STATE_READY);
        updateClock();
    }

    private void onError(Exception cause) {
        stopClock();
        loadId++;
        error = new ExoPlaybackException(cause);
        ExoPlaybackException reported = error;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerError(reported);
            }
        });
        setState(STATE_IDLE);
    }

    /**
     * Moves on without onPositionDiscontinuity, which ExoPlayer reports at each window transition;
     * this stub also never sends onTimelineChanged, onLoadingChanged or onSeekProcessed.
     */
    private void onWindowEnded() {
        stopClock();
        if (windowIndex + 1 < windows.size()) {
            windowIndex++;
            positionMs = 0;
            startWindow();
        } else {
            setState(STATE_ENDED);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        boolean reportedPlayWhenReady = playWhenReady;
        int reportedState = state;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
            }
        });
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(windowEnd);
    }

    private void updateClock() {
        stopClock();
        if (state == STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.elapsedRealtime();
            handler.postDelayed(windowEnd, Math.max(0, getDuration() - positionMs));
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            updateClock();
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public ExoPlaybackException getPlaybackError() {
        return error;
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (windowIndex >= windows.size() && !windows.isEmpty())) {
            // ExoPlayer throws IllegalSeekPositionException here; this stub throws
            // IndexOutOfBoundsException instead.
            throw new IndexOutOfBoundsException("Window " + windowIndex);
        }
        boolean windowChanged = windowIndex != this.windowIndex;
        stopClock();
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        if (state == STATE_ENDED || (windowChanged && state != STATE_IDLE)) {
            startWindow();
        } else {
            updateClock();
        }
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void stop(boolean reset) {
        stopClock();
        loadId++;
        error = null;
        if (reset) {
            windows = new ArrayList<>();
            windowIndex = 0;
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop(true);
        listeners.clear();
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        List<ExtractorMediaSource> parts = windows;
        TrackGroupArray trackGroups = windowIndex < parts.size() ? parts.get(windowIndex).trackGroups : null;
        return trackGroups != null ? trackGroups : new TrackGroupArray();
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public int getNextWindowIndex() {
        return windowIndex + 1 < windows.size() ? windowIndex + 1 : C.INDEX_UNSET;
    }

    @Override
    public int getPreviousWindowIndex() {
        return windowIndex > 0 ? windowIndex - 1 : C.INDEX_UNSET;
    }

    @Override
    public long getDuration() {
        List<ExtractorMediaSource> parts = windows;
        return windowIndex < parts.size() ? parts.get(windowIndex).durationMs : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        long start = clockStartMs;
        if (start < 0) {
            return positionMs;
        }
        long duration = getDuration();
        long position = positionMs + SystemClock.elapsedRealtime() - start;
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
