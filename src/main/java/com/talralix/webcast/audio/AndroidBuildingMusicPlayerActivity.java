/*
 * Shows and controls playback of a list of audio parts held by MusicService. readIntent copies the
 * parts, start index, resume time and media id from the launching intent, and onCreate binds the
 * service. Once the service connects, apply either reattaches to a service already holding the
 * same media id or starts playback from the intent's values. The views are redrawn every second
 * while the screen is resumed, on player callbacks and on the service's broadcasts. They draw from
 * the service when it holds this item and from the intent otherwise.
 */
package com.talralix.webcast.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.newplayer.PlayerCallback;
import com.talralix.webcast.utils.Utils;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Player screen for the parts of one audio item, played by MusicService. Started by
 * EventDetailFragment (content_uri + content_options) or by MusicService's notification
 * (content_uri + top-level mediaId/index/pauseTime).
 */
public class AndroidBuildingMusicPlayerActivity extends BaseActivity implements PlayerCallback,
        ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * A main-looper handler, so runnables posted from service callbacks touch the views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Utilities utils = new Utilities();
    private MusicService service;
    private boolean bound;
    private ArrayList<HashMap<String, String>> songList;
    private String action;
    /**
     * shownIndex -1 matches no part, so the next updateViews call rewrites the part texts.
     */
    private int mediaId, index, pauseTime, shownIndex = -1;
    private TextView tvTitle, tvEvent, tvDuration, tvPart, tvCurrent, tvTotal;
    private ImageView ivArt;
    private ImageButton btnPlay;
    private SeekBar seekBar;
    private AlertDialog networkAlert;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateViews();
            // Reposts itself every second until onPause or onDestroy removes it from the handler.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            updateArt();
            updateViews();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicService.NETWORK_CHANGED.equals(intent.getAction())) {
                showNetworkAlert(intent.getStringExtra("networkType"));
            } else {
                // ALBUM_ART, ACTION_NEXT and ACTION_PREV all just redraw the art and views.
                refresh.run();
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_music_player;
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without parts, or one asking to stop, ends both the screen and the playback
        // before any view is looked up.
        if (!readIntent(getIntent())) {
            stopAndFinish();
            return;
        }
        tvTitle = (TextView) findViewById(R.id.music_title);
        tvEvent = (TextView) findViewById(R.id.music_event_title);
        tvDuration = (TextView) findViewById(R.id.music_duration);
        tvPart = (TextView) findViewById(R.id.music_part);
        tvCurrent = (TextView) findViewById(R.id.music_current_time);
        tvTotal = (TextView) findViewById(R.id.music_total_time);
        ivArt = (ImageView) findViewById(R.id.music_album_art);
        btnPlay = (ImageButton) findViewById(R.id.music_play);
        seekBar = (SeekBar) findViewById(R.id.music_seek_bar);
        btnPlay.setOnClickListener(this);
        findViewById(R.id.music_prev).setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        IntentFilter filter = new IntentFilter(MusicService.ALBUM_ART);
        filter.addAction(MusicService.NETWORK_CHANGED);
        filter.addAction(MusicService.ACTION_NEXT);
        filter.addAction(MusicService.ACTION_PREV);
        // The receiver is registered only on this path; the catch in onDestroy covers the
        // early-finish path, where it never was.
        registerReceiver(receiver, filter);
        // Before the service connects, this shows the intent's part and resume time with no total.
        updateViews();
        bound = bindService(new Intent(this, MusicService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent can switch to other parts; if the service is not connected yet,
        // onServiceConnected applies the new values.
        if (!readIntent(intent)) {
            stopAndFinish();
        } else if (service != null) {
            apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // songList is null only when onCreate finished early, and updateViews needs it.
        if (songList != null) {
            handler.post(updater);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(updater);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // The callback is cleared only if it still points here, so a newer player screen keeps its
        // own.
        if (service != null && service.playerCallback == this) {
            service.setPlayerCallback(null);
        }
        if (bound) {
            unbindService(this);
        }
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    /**
     * Returns false for ACTION_STOP or an intent without parts.
     */
    @SuppressWarnings("unchecked")
    private boolean readIntent(Intent intent) {
        ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("content_uri");
        // A rejected intent leaves the previous songList and positions untouched, since the fields
        // are set only after this check.
        if (MusicService.ACTION_STOP.equals(intent.getStringExtra("action")) || list == null || list.isEmpty()) {
            return false;
        }
        action = intent.getStringExtra("action");
        songList = list;
        HashMap<String, String> options = (HashMap<String, String>) intent.getSerializableExtra("content_options");
        // Intents with content_options carry the numbers as strings and take the media id from the
        // first part; the other form carries int extras at the top level.
        if (options != null) {
            index = toInt(options.get("index"));
            pauseTime = toInt(options.get("pauseTime"));
            mediaId = toInt(songList.get(0).get("mediaId"));
        } else {
            index = intent.getIntExtra("index", 0);
            pauseTime = intent.getIntExtra("pauseTime", 0);
            mediaId = intent.getIntExtra("mediaId", 0);
        }
        // An index outside the list falls back to the first part; for example, index 5 with three
        // parts becomes 0.
        if (index < 0 || index >= songList.size()) {
            index = 0;
        }
        return true;
    }

    private static int toInt(String value) {
        // The value is trimmed, parsed as a long and cast to int, so " 42 " gives 42; an empty
        // value gives 0.
        return Utils.isNotEmpty(value) ? (int) Long.parseLong(value.trim()) : 0;
    }

    private void stopAndFinish() {
        handler.removeCallbacksAndMessages(null);
        // Before the connection exists, service is null, so the instance the application
        // registered is stopped instead.
        MusicService s = service != null ? service : SEApplication.getInstance().getMusicService();
        if (s != null) {
            s.stop();
        }
        finish();
    }

    /**
     * True when the bound service is the running one and holds this item's parts.
     */
    private boolean isLoaded() {
        // A bound service holding another media id, such as 7 while this item is 9, is not loaded,
        // so apply or the play button restarts it with these parts.
        return service != null && SEApplication.getInstance().getMusicService() == service
                && service.getMediaId() == mediaId;
    }

    private void apply() {
        if (isLoaded()) {
            service.setPlayerCallback(this);
            // A pause action on an item already loaded pauses it. On an item not loaded it starts
            // nothing, and the play button can start it later.
            if (MusicService.ACTION_PAUSE.equals(action)) {
                service.pause();
            }
        } else if (!MusicService.ACTION_PAUSE.equals(action)) {
            startPlayback();
        }
        refresh.run();
    }

    private void startPlayback() {
        // The service is started as well as bound, so it can keep running after this screen
        // unbinds.
        startService(new Intent(this, MusicService.class));
        // A stopped instance that stayed bound is reused without onCreate, so it is registered again.
        SEApplication.getInstance().setMusicService(service);
        // The list, media id and start time are handed to the service before play(index) is
        // called.
        service.setSongList(songList);
        service.setMediaId(mediaId);
        service.setTimeMs(pauseTime);
        service.setPlayerCallback(this);
        service.play(index);
        // Forces the next updateViews call to rewrite the part texts for the new playback.
        shownIndex = -1;
    }

    private void updateViews() {
        boolean loaded = isLoaded();
        int i = loaded ? service.getIndex() : index;
        // A service index outside this list falls back to the intent's index.
        if (i < 0 || i >= songList.size()) {
            i = index;
        }
        HashMap<String, String> part = songList.get(i);
        // The texts and the saved last_title and last_description prefs change only when the shown
        // part changes, not on every one-second tick.
        if (i != shownIndex) {
            shownIndex = i;
            tvTitle.setText(part.get("satsangTitle"));
            tvEvent.setText(part.get("eventTitle"));
            tvDuration.setText(getString(R.string.music_total_duration, part.get("duration")));
            tvPart.setText(getString(R.string.music_part, i + 1, songList.size()));
            SharedPreferencesManager.getInstance(this).setValue("last_title", tvTitle.getText().toString());
            SharedPreferencesManager.getInstance(this).setValue("last_description", tvEvent.getText().toString());
        }
        long total = loaded ? service.getDuration() : 0;
        long current = loaded ? service.getCurrentPosition() : pauseTime;
        tvCurrent.setText(utils.milliSecondsToTimer(current));
        tvTotal.setText(total > 0 ? utils.milliSecondsToTimer(total) : "");
        // The bar stays at 0 until the total length is at least one second.
        seekBar.setProgress(total >= 1000 ? utils.getProgressPercentage(current, total) : 0);
        boolean playing = loaded && service.isPlaying();
        btnPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        btnPlay.setContentDescription(getString(playing ? R.string.music_pause : R.string.music_play));
    }

    private void updateArt() {
        Bitmap art = isLoaded() ? service.getAlbumArt() : null;
        if (art != null) {
            ivArt.setImageBitmap(art);
        } else {
            // The launcher icon stands in whenever no artwork is loaded.
            ivArt.setImageResource(R.drawable.ic_launcher);
        }
    }

    private void showNetworkAlert(String networkType) {
        if (isFinishing()) {
            return;
        }
        // An open alert is dismissed first, so repeated network changes leave only one dialog.
        if (networkAlert != null && networkAlert.isShowing()) {
            networkAlert.dismiss();
        }
        networkAlert = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.music_mobile_data, networkType))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK resumes only if the service still holds this item; Cancel just closes
                        // the dialog.
                        if (isLoaded()) {
                            service.resume();
                        }
                        updateViews();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        if (service == null) {
            return;
        }
        // Until the service holds this item, only the play button acts, and it starts playback;
        // prev and next are ignored.
        if (!isLoaded()) {
            if (v.getId() == R.id.music_play) {
                startPlayback();
            }
        } else if (v.getId() == R.id.music_play) {
            service.handleNotifClick();
        } else if (v.getId() == R.id.music_prev) {
            service.playPrevious();
        } else if (v.getId() == R.id.music_next) {
            service.playNext();
        }
        updateViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from updateViews reports fromUser as false, so only a drag seeks, and
        // progressToTimer turns the percentage into a position.
        if (fromUser && isLoaded() && service.getDuration() > 0) {
            service.seekTo(utils.progressToTimer(progress, service.getDuration()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((MusicService.LocalBinder) binder).getService();
        // apply runs here because it needs the service instance.
        apply();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // bound stays true, so onDestroy still unbinds.
        service = null;
    }

    // MusicService calls these before it updates its own duration and index, so the views are
    // refreshed in a later message.
    @Override
    public void onPlayerReady() {
        handler.post(refresh);
    }

    @Override
    public void onPlayerBuffering() {
        handler.post(refresh);
    }

    @Override
    public void onPlayerEnded() {
        // The end of playback stops the service and closes the screen.
        service.stop();
        finish();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray) {
        handler.post(refresh);
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // An HTTP data source cause gets the no-internet message, and any other cause gets the
        // general error.
        Toast.makeText(this, e.getCause() instanceof HttpDataSource.HttpDataSourceException
                ? R.string.music_no_internet : R.string.music_error, Toast.LENGTH_SHORT).show();
        handler.post(refresh);
    }
}
