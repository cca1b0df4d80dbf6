// Stand-in for ExoPlayer 1's AudioCapabilitiesReceiver.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    /**
     * Registered on every API level, whereas ExoPlayer 1 creates its receiver only from API 21 and
     * below that reports the default capabilities.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioCapabilities changed = AudioCapabilities.from(intent);
            if (!isInitialStickyBroadcast() && !changed.equals(audioCapabilities)) {
                audioCapabilities = changed;
                listener.onAudioCapabilitiesChanged(changed);
            }
        }
    };
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Passes the current capabilities to the listener at once, as the sticky broadcast does, then each change. */
    public AudioCapabilities register() {
        audioCapabilities = AudioCapabilities.from(
                context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        listener.onAudioCapabilitiesChanged(audioCapabilities);
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
