/*
 * Runs audio playback as a started and bound Android service around the player held by
 * PlayerHelper. A playlist of string maps (keys such as "url", "mediaKey", "eventTitle",
 * "satsangTitle") becomes index-aligned URL and key arrays for the player. Player callbacks then
 * read ID3 text frames and the embedded picture from the current track group to fill the title,
 * artist, album and art shown in a custom foreground notification and a MediaSessionCompat.
 * Notification buttons return through onStartCommand as an "action" extra, and media buttons
 * arrive through the session callback. Pause, resume and stop broadcast the media id, part number
 * and position, and save them to shared preferences and the database; the notificationLock flag
 * keeps one pause or resume in flight at a time.
 */
package com.talralix.webcast.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.palette.graphics.Palette;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.model.MediaDetails;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.newdownload.DownloadTracker;
import com.talralix.webcast.newplayer.PlayerCallback;
import com.talralix.webcast.newplayer.PlayerHelper;
import com.talralix.webcast.utils.NetworkStateReceiver;
import com.talralix.webcast.utils.NetworkStatus;
import com.talralix.webcast.utils.Utils;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MusicService extends Service implements
        AudioManager.OnAudioFocusChangeListener, NetworkStateReceiver.NetworkStateReceiverListener,
        PlayerCallback {


    /**
     * Each action string serves two roles: as a broadcast action sent to other components, and as
     * the value of the "action" extra that onStartCommand dispatches on.
     */
    public static final String ACTION_PLAY = "com.srmd.audioPlayer.AUDIO_PLAY";
    public static final String ACTION_PLAY_PAUSE = "com.srmd.audioPlayer.AUDIO_PLAY_PAUSE";
    public static final String ACTION_PAUSE = "com.srmd.audioPlayer.AUDIO_PAUSE";
    public static final String ACTION_PREV = "com.srmd.audioPlayer.AUDIO_PREV_TRACK";
    public static final String ACTION_NEXT = "com.srmd.audioPlayer.AUDIO_NEXT_TRACK";
    public static final String ACTION_RESUME = "com.srmd.audioPlayer.AUDIO_RESUME";
    public static final String ACTION_STOP = "com.srmd.audioPlayer.AUDIO_STOP";
    /**
     * Received by ActivityMessageListener, which stops playback if the player is currently
     * playing.
     */
    public static final String AUDIO_INTERRUPTED = "com.srmd.audioPlayer.AUDIO_INTERRUPTED";
    /**
     * Broadcast with no extras after new art is decoded and after the async attribute task
     * finishes; receivers read the bitmap through getAlbumArt.
     */
    public static final String ALBUM_ART = "com.srmd.audioPlayer.ALBUM_ART";
    /**
     * Sent by onNetworkAvailable with a "networkType" extra when streaming switches onto mobile
     * data.
     */
    public static final String NETWORK_CHANGED = "com.srmd.NETWORK_CHANGED";
    /**
     * Returned from onBind; clients in this package call getService on it to reach this instance
     * directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Channel registered in initChannels and named by the notification builder in
     * showNotificationInStatusBar; on Android O and above the notification needs it to exist
     * first.
     */
    private static final String CHANNEL_ID_AUDIO = "com.talralix.webcast.N3";
    private static final CharSequence CHANNEL_NAME_AUDIO = "Audio";
    /**
     * One id is used for startForeground and for every later notify, so each update replaces the
     * same status bar entry instead of adding a new one.
     */
    public static final int FOREGROUND_SERVICE = 102;
    MediaSessionCompat mMediaSessionCompat;
    Bitmap albumArt;
    Context context;
    /**
     * views is the collapsed layout and bigViews the expanded one. Both stay null until
     * showNotificationInStatusBar builds them, and updateNotification returns early while either
     * is null.
     */
    RemoteViews views, bigViews;
    /**
     * System size of a notification large icon in pixels, used as the target when down-sampling
     * embedded album art.
     */
    int imgWidth, imgHt;
    /**
     * Last notification built; updateNotification swaps its contentIntent and reposts it under
     * FOREGROUND_SERVICE.
     */
    Notification status;
    /**
     * Created lazily by getBitmapCache. It holds the tinted play and pause icons under IMAGE_PLAY
     * and IMAGE_PAUSE and is cleared when the colour scheme changes, so the next update retints
     * them.
     */
    LruCache<String, Bitmap> bitmapCache;
    /**
     * Transport controls of this service's own session; media button handling calls them, and they
     * loop back into mMediaSessionCallback.
     */
    MediaControllerCompat.TransportControls mTransportController;
    HeadsetIntentReceiver headsetIntentReceiver;
    NetworkStateReceiver networkStateReceiver;
    private AudioManager mAudioManager;
    ActivityMessageListener activityMessageListener;
    /**
     * The first three are filled from ID3 frames TIT2, TPE1 and TALB. When a new track has no such
     * frame, the value from the previous track is kept.
     */
    String mTitle, mArtist, mAlbum, mDuration;
    /**
     * Built in play() from the whole playlist and reused by resume() to prepare the player again
     * after a playback error.
     */
    MediaDetails mediaDetails;
    /**
     * Optional listener to which player events are forwarded; when it is null, onPlayerEnded stops
     * the service itself.
     */
    PlayerCallback playerCallback;
    String TAG = getClass().getSimpleName();
    /**
     * Set when the notification is built and cleared in stopMusicService. onPlayerReady passes its
     * negation, so metadata loading builds the notification only when none is showing yet.
     */
    boolean isShowingNotification = false;
    boolean notificationIconPause = true;
    /**
     * Guard shared by pause and resume. Each sets it, and it is cleared by the worker thread each
     * starts, or by resume when focus is refused; while it is set, both return false without
     * acting.
     */
    boolean notificationLock = false;
    long mLastClickTime = 0;
    /**
     * Updated from the player's current window in onPlayerReady, onTracksChanged and resume's
     * error path, and incremented by playNext. It must be a valid songList index wherever it is
     * used to look up a map.
     */
    private int mIndex = -1; // current song index. default -1
    /**
     * Entry i corresponds to player window i, because getStringArrayFromMap keeps list order when
     * building the URL and key arrays.
     */
    private ArrayList<HashMap<String, String>> songList = null;
    /**
     * Track length in milliseconds, cached in onPlayerReady; it stays 0 until the player first
     * becomes ready.
     */
    private int totalDuration = 0;
    private int mediaId = 0;
    /**
     * Start offset in milliseconds, used by play() and by the error recovery in resume. playNext
     * resets it to 0 so the next part starts at its beginning.
     */
    private int timeMs = 0;
    /**
     * This field records intent to play and can differ from isPlaying(), which reads the player.
     * During a transient focus loss the field is set back to true so that the later gain resumes.
     */
    private boolean isPlaying = false;
    /**
     * Background colour and text/icon tint of the notification; black and white until a palette is
     * generated from album art.
     */
    private int dominantColor = Color.BLACK, secondaryColor = Color.WHITE;
    /**
     * Cleared by stopMusicService. Worker threads and notification updates check it and return, so
     * they do not repost a notification after stop.
     */
    private boolean isRunning;
    /**
     * Set by onTracksChanged, or fetched from the player by getAudioAlbumAttributes when still
     * null; updateMetaData reads only the first format of the first group.
     */
    private TrackGroupArray trackGroups;
    /**
     * Raw bytes of the last embedded picture. They are compared so identical art is not decoded
     * again, and persisted as Base64 in updatePauseTimeAndStateInDb.
     */
    private byte[] imagebytes;
    private String IMAGE_PAUSE = "pause", IMAGE_PLAY="play";
    /**
     * Latest start id; removeFromStatusBar passes it to stopSelf(int), which stops the service
     * only if no newer start request has arrived since.
     */
    int mStartId;

    /**
     * SRC_IN keeps each source pixel's alpha but replaces its colour, so a transparent icon shape
     * becomes solid in the given colour. Below Lollipop the result is also scaled to 64x64 without
     * filtering.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {    //For Android Version < LOLLIPOP
            return Bitmap.createScaledBitmap(bitmapResult, 64, 64, false);
        }
        return bitmapResult;
    }

    /**
     * Options must come from a bounds-only decode. For a 1200x1200 image and a 256x256 request:
     * half is 600; 600/1 > 256 gives 2, 600/2 = 300 > 256 gives 4, and 600/4 = 150 stops the loop.
     * The result is 4, so the image decodes at 300x300, never below the request. If either side is
     * already within the request, 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The media session is set up before any start command, because onStartCommand hands every
     * intent to MediaButtonReceiver with that session. Receivers for headset plug, the two
     * activity messages and connectivity changes stay registered until onDestroy.
     */
    @Override
    public void onCreate() {

        context = this;
        isRunning = true;
        // Registers this instance with the application object; stopMusicService clears it again.
        SEApplication.getInstance().setMusicService(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        imgWidth = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        imgHt = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // Focus is requested once at creation; resume requests it again before each play.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        setupMediaSession();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetIntentReceiver = new HeadsetIntentReceiver();

        this.registerReceiver(headsetIntentReceiver, intentFilter);
        activityMessageListener = new ActivityMessageListener();
        // One receiver registered under two filters; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        this.registerReceiver(activityMessageListener, new IntentFilter(AUDIO_INTERRUPTED));
        this.registerReceiver(activityMessageListener, new IntentFilter(ACTION_PAUSE));
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The channel must exist before the first notification is posted on Android O and above.
        initChannels(getApplicationContext());
    }

    /**
     * Notification buttons send intents with an "action" extra, and each is dispatched here.
     * START_STICKY lets the system recreate the service after it is killed, which redelivers a
     * null intent and skips the dispatch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning  = true;
        // Kept so removeFromStatusBar can stop only this start request.
        mStartId = startId;
        if (intent != null) {
            String action = intent.getStringExtra("action");
            Log.i(TAG, "onStartCommand: " + action);
            if (action != null && action.equals(ACTION_PAUSE)) {
                pause();

            } else if (action != null && action.equals(ACTION_NEXT)) {
                playNext();

            } else if (action != null && action.equals(ACTION_PREV)) {
                playPrevious();

            } else if (action != null && action.equals(ACTION_PLAY_PAUSE)) {
                // The play/pause button toggles on the player's current playWhenReady state.
                handleNotifClick();

            }
            else if (action != null && action.equals(ACTION_STOP)) {
                stop();
            }
        }
        // Every intent is also offered to MediaButtonReceiver, which forwards media-button intents
        // to the session callback.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        return START_STICKY;
    }

    /**
     * Stops the player only if it was set to play, then destroys the helper, releases focus and
     * the session, and unregisters the receivers. An IllegalArgumentException from unregistering
     * is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PlayerHelper.getInstance(context).getPlayer() != null) {
            if (PlayerHelper.getInstance(context).getPlayer().getPlayWhenReady()) {
                PlayerHelper.getInstance(context).getPlayer().stop();
                isPlaying = false;
            }
            PlayerHelper.getInstance(context).destroy();
        }
        mAudioManager.abandonAudioFocus(this);
        mMediaSessionCompat.setActive(false);
        mMediaSessionCompat.release();
        try {
            unregisterReceiver(headsetIntentReceiver);
            unregisterReceiver(activityMessageListener);
            unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {

        }
    }


    /**
     * A transient loss pauses but keeps isPlaying true, so the matching gain resumes. A permanent
     * loss leaves it false, so a later gain does not resume. Example: LOSS_TRANSIENT while
     * playing, then GAIN, resumes; LOSS, then GAIN, stays paused.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time; remember that playback should resume
                if (isPlaying()) {
                    pause();
                    // pause() has just cleared the flag; it is restored to mark that playback
                    // should resume.
                    isPlaying = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                // The field, not the player, decides, because the player is paused at this point.
                if (isPlaying)
                    resume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time
                pause();
                break;
        }
    }

    /**
     * Repaints only when either colour differs. Example: the current scheme is black/white and the
     * call passes black/white, so changed is false and nothing is redrawn.
     */
    public void setColorScheme(int mainColor, int secondaryColor) {
        final boolean changed = this.dominantColor == mainColor && this.secondaryColor == secondaryColor ? false : true;
        this.dominantColor = mainColor;
        this.secondaryColor = secondaryColor;
        if (changed) {
            updateNotificationColor();
        }
    }

    /**
     * The parameter shadows the field, so this method does not change mIndex; the field is set
     * from the player in onPlayerReady. The player gets the whole playlist and starts at window
     * mIndex and offset timeMs. Metadata is read on a worker thread: through the AsyncTask for
     * online http URLs, directly for other online URLs, and from cached track groups when offline.
     */
    public void play(int mIndex) {
        mediaDetails = new MediaDetails();
        if (mIndex != -1) {
            final String contentUri = songList.get(mIndex).get(
                    "url");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (NetworkStatus.getInstance(MusicService.this).isOnline()) {
                        if (contentUri.startsWith("http"))
                            new AudioAlbumAttributes().execute(contentUri);
                        else {
                            getAudioAlbumAttributes(contentUri);
                        }
                    } else {
                        updateMetaData(true);
                    }
                }
            }).start();
            // URLs and keys are index-aligned with songList, one entry per part.
            mediaDetails.setUrls(getStringArrayFromMap("url"));
            mediaDetails.setKeys(getStringArrayFromMap("mediaKey"));
            PlayerHelper.getInstance(this).prepare(this, null, mediaDetails).play();
            // Seeking by window and position starts playback at the chosen part and at the saved
            // offset.
            PlayerHelper.getInstance(this).getPlayer().seekTo(mIndex, timeMs);
        }
    }

    /**
     * A null or empty list yields a one-element array whose entry is null. Otherwise there is one
     * entry per song, null where a map lacks the key.
     */
    private String[] getStringArrayFromMap(String key) {
        if (songList == null || songList.size() == 0)
            return new String[1];
        String[] stringArray = new String[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            stringArray[i] = songList.get(i).get(key);
        }
        return stringArray;
    }

    /**
     * Saves the position with state 0 and stops the player. It then shuts the service down and
     * broadcasts ACTION_STOP with the media id as a string, the 1-based part number and the
     * position. Without a player, only the foreground notification is removed and the service
     * stopped.
     */
    public void stop() {
        if (PlayerHelper.getInstance(context).getPlayer() != null) {
            // Part numbers are window index + 1, so window 0 is saved as part 1.
            updatePauseTimeAndStateInDb(mediaId, PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex() + 1, PlayerHelper.getInstance(context).getPlayer().getCurrentPosition(), 0);
            PlayerHelper.getInstance(context).getPlayer().stop();
            isPlaying = false;
            stopMusicService();
            Intent intent = new Intent(ACTION_STOP);
            intent.putExtra("MediaID", mediaId + "");
            intent.putExtra("PartNum", PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex() + 1);
            intent.putExtra("pauseTime", new Long(PlayerHelper.getInstance(context).getPlayer().getCurrentPosition()).longValue());
            sendBroadcast(intent);
            Log.i(TAG, "stop: Broadcast for stop sent");
        }
        // Runs in both branches, so a stop request always removes the foreground notification.
        removeFromStatusBar();
    }

    /**
     * Returns false while another pause or resume holds the lock. Otherwise it pauses at once,
     * broadcasts ACTION_PAUSE with media id, part, position and duration, and shows the play icon.
     * A worker thread then saves the position with state 6, refreshes the session and releases the
     * lock.
     */
    public boolean pause() {
        if (notificationLock)
            return false;
        notificationLock = true;
        PlayerHelper.getInstance(this).pause();
        isPlaying = false;
        Intent intent = new Intent(ACTION_PAUSE);
        intent.putExtra("MediaID", mediaId + "");
        intent.putExtra("PartNum", PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex() + 1);
        intent.putExtra("pauseTime", new Long(PlayerHelper.getInstance(context).getPlayer().getCurrentPosition()).longValue());
        intent.putExtra("duration", new Long(PlayerHelper.getInstance(context).getPlayer().getDuration()));
        // ACTION_PAUSE selects the play icon; false keeps the content intent and texts as they
        // are.
        updateNotification(ACTION_PAUSE, false);
        sendBroadcast(intent);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                updatePauseTimeAndStateInDb(mediaId, PlayerHelper.getInstance(MusicService.this).getPlayer().getCurrentWindowIndex() + 1, PlayerHelper.getInstance(context).getPlayer().getCurrentPosition(), 6);
                updateMediaSessionMetaData();
                notificationLock = false;
            }
        });
        thread.start();
        return true;
    }

    public boolean resume() {
        // Without a player there is nothing to resume.
        if (notificationLock || PlayerHelper.getInstance(this).getPlayer() == null)
            return false;
        notificationLock = true;
        // After a playback error the player is stopped with reset, prepared again from
        // mediaDetails and sought back to the same window and offset, so resuming continues where
        // the failure happened.
        if (PlayerHelper.getInstance(this).getPlayer().getPlaybackError() != null) {
            if (PlayerHelper.getInstance(this).getPlayer() != null) {
                mIndex = PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex();
                // Window and position are read before stop(true), which resets them.
                timeMs = PlayerHelper.getInstance(this).getCurrentPosition().intValue();
                PlayerHelper.getInstance(this).getPlayer().stop(true);
            }
            PlayerHelper.getInstance(this).prepare(this, null, mediaDetails);
            PlayerHelper.getInstance(this).getPlayer().seekTo(mIndex, timeMs);
        }
        // Playback starts only if audio focus is granted; a refusal returns before it is marked playing.
        // Without an AudioManager it plays unconditionally.
        if (mAudioManager != null) {
            int result = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                PlayerHelper.getInstance(this).play();
            } else {
                notificationLock = false;
                return false;
            }
        } else PlayerHelper.getInstance(this).play();
        // Reached only when play was actually called.
        isPlaying = true;
        Intent intent = new Intent(ACTION_RESUME);
        intent.putExtra("MediaID", mediaId + "");
        intent.putExtra("PartNum", PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex() + 1);
        // A resume always reports position 0, unlike pause and stop.
        intent.putExtra("pauseTime", new Long(0).longValue());
        updateNotification(ACTION_PLAY, false);
        sendBroadcast(intent);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When the check reports the service running, the existing notification and
                // session are refreshed; otherwise a new notification is built, then updated along
                // with its content intent.
                if (Utils.isMusicServiceRunning(MusicService.class, MusicService.this)) {
                    updateNotification(ACTION_PLAY, false);
                    updateMediaSessionMetaData();
                } else {
                    showNotificationInStatusBar();
                    updateNotification(ACTION_PLAY);
                }
                notificationLock = false;
            }
        });
        thread.start();
        return true;
    }

    /**
     * Toggles on the player's state, so each press calls either pause or resume.
     */
    public void handleNotifClick() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Moves on only when a later part exists. With 3 songs and mIndex 2, the condition 2 < 2 fails
     * and nothing happens. The session metadata set here still carries the old titles;
     * onTracksChanged replaces them once the new track loads.
     */
    public void playNext() {

        if (songList != null && mIndex < (songList.size() - 1)) {
            mIndex = mIndex + 1;
            Intent broadcastIntent = new Intent(ACTION_NEXT);
            sendBroadcast(broadcastIntent);
            updateMediaSessionMetaData();
            timeMs = 0;
            playPlayerNext();
            updateNotification(ACTION_NEXT);
        }

    }

    /**
     * Returns true whenever a player exists, even when there is no next window. A paused player is
     * resumed after the seek.
     */
    public boolean playPlayerNext() {
        if (PlayerHelper.getInstance(this).getPlayer() != null) {
            int nextWindowIndex = PlayerHelper.getInstance(this).getPlayer().getNextWindowIndex();
            if (nextWindowIndex != C.INDEX_UNSET) {
                PlayerHelper.getInstance(this).getPlayer().seekToDefaultPosition(nextWindowIndex);
                if (!PlayerHelper.getInstance(this).getPlayer().getPlayWhenReady()) {
                    resume();
                }
            }
            return true;
        }
        return false;
    }




    /**
     * With no previous window it restarts the current one from 0. It returns true whenever a
     * player exists and false only without one.
     */
    public boolean playPlayerPrevious() {
        if (PlayerHelper.getInstance(this).getPlayer() != null) {
            int prevWindowIndex = PlayerHelper.getInstance(this).getPlayer().getPreviousWindowIndex();
            if (prevWindowIndex != C.INDEX_UNSET) {
                PlayerHelper.getInstance(this).getPlayer().seekToDefaultPosition(prevWindowIndex);
                updateNotification(ACTION_PREV);
                if (!PlayerHelper.getInstance(this).getPlayer().getPlayWhenReady()) {
                    resume();
                }
                return true;
            } else {
                PlayerHelper.getInstance(this).getPlayer().seekTo(0);
                return true;
            }

        }
        return false;
    }

    /**
     * No index check is made here, because playPlayerPrevious handles the first window by
     * restarting it.
     */
    public void playPrevious() {
        if (songList != null) {
            Intent broadcastIntent = new Intent(ACTION_PREV);
            sendBroadcast(broadcastIntent);
            updateMediaSessionMetaData();
            playPlayerPrevious();
        }
    }

    /**
     * Player position in milliseconds, truncated to int; 10 when there is no player or the
     * position is -1.
     */
    public int getCurrentPosition() {
        return PlayerHelper.getInstance(this).getPlayer() != null && ((int) PlayerHelper.getInstance(this).getPlayer().getCurrentPosition()) != -1 ? (int) PlayerHelper.getInstance(this).getPlayer().getCurrentPosition() : 10;
    }

    /**
     * Cached in onPlayerReady; 0 before the first ready state.
     */
    public int getDuration() {
        return totalDuration;
    }

    /**
     * Reads playWhenReady, which stays true while the player buffers, so buffering counts as
     * playing.
     */
    public boolean isPlaying() {
        return PlayerHelper.getInstance(this).getPlayer() != null ? PlayerHelper.getInstance(this).getPlayer().getPlayWhenReady() : false;
    }

    /**
     * Seeks within the current window; timeMs also records the offset for a later play() or error
     * recovery.
     */
    public void seekTo(int value) {
        timeMs = value;
        PlayerHelper.getInstance(context).getPlayer().seekTo(value);
    }

    /**
     * Requires a player; unlike isPlaying it does not check for null.
     */
    public int getIndex() {
        return PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex();
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.playerCallback = callback;
    }

    public void setSongList(ArrayList<HashMap<String, String>> list) {
        songList = list;
    }

    public void updatemIndex(int index) {
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public void onPlayerBuffering() {
        if (playerCallback != null)
            playerCallback.onPlayerBuffering();
    }

    /**
     * Caches duration, marks playing and syncs mIndex with the player, then loads metadata on a
     * worker thread. The notification is built from there only if none is showing yet.
     */
    @Override
    public void onPlayerReady() {
        if (playerCallback != null) {
            playerCallback.onPlayerReady();
        }
        totalDuration = (int) PlayerHelper.getInstance(this).getPlayer().getDuration();
        isPlaying = true;
        mIndex = PlayerHelper.getInstance(this).getPlayer().getCurrentWindowIndex();
        Log.i(TAG, "onPlayerReady: INDEX " + mIndex);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (!isRunning)
                    return;
                // Requires songList to be set and mIndex to be within it.
                String contentUri = songList
                        .get(mIndex).get(
                                "url");
                if (NetworkStatus.getInstance(MusicService.this).isOnline())
                    getAudioAlbumAttributes(contentUri, !isShowingNotification);
                else updateMetaData(!isShowingNotification);
                updateMediaSessionMetaData();
            }
        });
        thread.start();

    }


    /**
     * Pausing first sends the pause broadcast and saves the position; resume() later detects the
     * stored error and prepares the player again.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        pause();
        if (playerCallback != null) {
            playerCallback.onPlayerError(error);
        }
    }

    @Override
    public void onPlayerEnded() {
        // Rewinds to the start of the first window, so a later resume replays the playlist from
        // its first part.
        PlayerHelper.getInstance(this).getPlayer().seekTo(0, 0);
        if (playerCallback != null) {
            playerCallback.onPlayerEnded();
        } else {
            stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Stores the groups for updateMetaData. The local isPaused holds playWhenReady and is true
     * while playing: when it is false, ACTION_PAUSE shows the play icon, otherwise ACTION_PLAY
     * shows the pause icon.
     */
    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups) {
        this.trackGroups = trackGroups;
        if (playerCallback != null) {
            playerCallback.onTracksChanged(trackGroups);
        }
        final boolean isPaused = PlayerHelper.getInstance(MusicService.this).getPlayer().getPlayWhenReady();
        mIndex = PlayerHelper.getInstance(MusicService.this).getPlayer().getCurrentWindowIndex();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isRunning)
                    return;
                // INDEX_UNSET means the player has no current window, so there is nothing to
                // describe.
                if (mIndex == C.INDEX_UNSET)
                    return;
                // false means newly decoded art does not rebuild the notification here; the
                // updateNotification call that follows reposts it.
                updateMetaData(false);
                if (!isPaused) {
                    updateNotification(MusicService.ACTION_PAUSE);
                } else {
                    updateNotification(MusicService.ACTION_PLAY);
                }
                updateMediaSessionMetaData();
            }
        }).start();
    }

    /**
     * getService is package-private, so only code in this package can reach the instance through
     * the binder.
     */
    public class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Both messages act only while the player is playing: AUDIO_INTERRUPTED stops the service,
     * ACTION_PAUSE pauses.
     */
    private class ActivityMessageListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AUDIO_INTERRUPTED)) {
                if (isPlaying()) {
                    stop();
                }
            } else if (intent.getAction().equals(ACTION_PAUSE)) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
    }

    /**
     * ACTION_HEADSET_PLUG is sticky, so registering delivers the last state at once. Skipping that
     * initial broadcast avoids a pause at registration. State 0 (unplugged) pauses a playing
     * player; state 1 does nothing.
     */
    private class HeadsetIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (!isInitialStickyBroadcast()) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            Log.d("Webcast", "Headset is unplugged");
                            if (isPlaying()) {
                                pause();
                            }
                            break;
                        case 1:
                            Log.d("Webcast", "Headset is plugged");
                            break;
                        default:
                            Log.d("Webcast", "I have no idea what the headset state is");
                    }
                }
            }
        }
    }

    private void showInStatusBar() {
        Intent intent = new Intent(this, AndroidBuildingMusicPlayerActivity.class);
        intent.putExtra("content_uri", songList);
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("action", ACTION_RESUME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent intent1 = new Intent(this, AndroidBuildingMusicPlayerActivity.class);
        intent1.putExtra("content_uri", songList);
        intent1.putExtra("mediaId", mediaId);
        intent1.putExtra("action", ACTION_STOP);
        String evt = songList.get(0).get("eventTitle");
        String prt = songList.get(mIndex).get("satsangTitle");
        String ticker = evt + "-" + prt;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle("Sadguru Enlightens").setContentText(ticker)
                .setSmallIcon(R.drawable.icon)
                .setPriority(Notification.PRIORITY_MAX).setContentIntent(pendingIntent);
        mBuilder.addAction(R.drawable.cancel_wht_icon, "", PendingIntent.getActivity(this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
        startForeground(1, mBuilder.getNotification());
    }

    /**
     * Paints both layouts with the given background and tint. The play button shows play when
     * playWhenReady is false and pause otherwise. Icons are decoded and tinted on each call, not
     * taken from the cache. It requires both views and the player to exist.
     */
    private synchronized void updateViewColors(int primaryColor, int secondaryColor) {
        bigViews.setInt(R.id.notificationbg, "setBackgroundColor", primaryColor);
        views.setInt(R.id.notificationsm, "setBackgroundColor", primaryColor);
        bigViews.setTextColor(R.id.status_bar_track_name, secondaryColor);
        views.setTextColor(R.id.status_bar_track_name, secondaryColor);
        bigViews.setTextColor(R.id.status_bar_artist_name, secondaryColor);
        views.setTextColor(R.id.status_bar_artist_name, secondaryColor);
        bigViews.setTextColor(R.id.status_bar_album_name, secondaryColor);
        Bitmap tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_next);
        Bitmap image = tintImage(tranparentImage, secondaryColor);
        views.setImageViewBitmap(R.id.status_bar_next, image);
        bigViews.setImageViewBitmap(R.id.status_bar_next, image);
        tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_prev);
        image = tintImage(tranparentImage, secondaryColor);
        views.setImageViewBitmap(R.id.status_bar_prev, image);
        bigViews.setImageViewBitmap(R.id.status_bar_prev, image);
        tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_notifiation_bar_collapse);
        image = tintImage(tranparentImage, secondaryColor);
        bigViews.setImageViewBitmap(R.id.status_bar_collapse, image);
        if (!PlayerHelper.getInstance(this).getPlayer().getPlayWhenReady())
            tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_play);
        else
            tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_pause);

        image = tintImage(tranparentImage, secondaryColor);
        views.setImageViewBitmap(R.id.status_bar_play, image);
        bigViews.setImageViewBitmap(R.id.status_bar_play, image);
    }

    /**
     * Builds new RemoteViews on every call, so earlier changes to views and bigViews are replaced.
     * Request codes 0 to 4 keep the PendingIntents apart, because intents that differ only in
     * extras count as equal and would otherwise overwrite one another under FLAG_UPDATE_CURRENT.
     */
    public void showNotificationInStatusBar() {
        Log.i(TAG, "showNotificationInStatusBar: ");
        isShowingNotification = true;
        views = new RemoteViews(getPackageName(), R.layout.status_bar);
        bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        if (albumArt != null) {
            bigViews.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);
            bigViews.setViewVisibility(R.id.status_bar_album_art_default, View.GONE);
            bigViews.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
            // Colours are applied only when art exists; without art the layouts keep their default
            // colours.
            updateViewColors(dominantColor, secondaryColor);
        } else {
            bigViews.setViewVisibility(R.id.status_bar_album_art, View.GONE);
            bigViews.setViewVisibility(R.id.status_bar_album_art_default, View.VISIBLE);
        }

        Intent intent = new Intent(this, AndroidBuildingMusicPlayerActivity.class);
        intent.putExtra("action", ACTION_RESUME);
        intent.putExtra("content_uri", songList);
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("index", mIndex);
        intent.putExtra("pauseTime", timeMs);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 matches the intent built in updateNotification, so that call replaces
        // these extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // These service intents come back through onStartCommand, which reads their "action"
        // extra.
        Intent previousIntent = new Intent(this, MusicService.class);
        previousIntent.putExtra("action", ACTION_PREV);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 1,
                previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(this, MusicService.class);
        playIntent.putExtra("action", ACTION_PLAY_PAUSE);
        PendingIntent pplayIntent = PendingIntent.getService(this, 2,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(this, MusicService.class);
        nextIntent.putExtra("action", ACTION_NEXT);
        PendingIntent pnextIntent = PendingIntent.getService(this, 3,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeIntent = new Intent(this, MusicService.class);
        closeIntent.putExtra("content_uri", songList);
        closeIntent.putExtra("mediaId", mediaId);
        closeIntent.putExtra("action", ACTION_STOP);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 4,
                closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);


        views.setTextViewText(R.id.status_bar_track_name, mTitle);
        bigViews.setTextViewText(R.id.status_bar_track_name, mTitle);

        views.setTextViewText(R.id.status_bar_artist_name, mArtist);
        bigViews.setTextViewText(R.id.status_bar_artist_name, mArtist);

        bigViews.setTextViewText(R.id.status_bar_album_name, mAlbum);
        int currentapiVersion = Build.VERSION.SDK_INT;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext(), CHANNEL_ID_AUDIO)
                .setCustomContentView(views)
                .setCustomBigContentView(bigViews);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_notification);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Session metadata, when present, also fills the standard title, text, subtext and large
        // icon.
        final MediaMetadataCompat metadata = mMediaSessionCompat.getController().getMetadata();
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            if (description != null) {
                builder.setContentTitle(description.getTitle()).
                        setContentText(description.getSubtitle()).setSubText(description.getDescription())
                        .setLargeIcon(description.getIconBitmap());
            }
        }

        builder.setContentIntent(pIntent);
        status = builder.build();
        // Plain assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        status.flags = Notification.FLAG_ONGOING_EVENT;

        // The foreground notification uses FOREGROUND_SERVICE, so later notify calls with that id
        // update it.
        startForeground(FOREGROUND_SERVICE, status);
    }

    /**
     * Channels exist only from Android O, so earlier versions return at once. Low importance and a
     * single zero-length vibration entry are set on the channel.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel audioChannel = new NotificationChannel(CHANNEL_ID_AUDIO,
                CHANNEL_NAME_AUDIO, NotificationManager.IMPORTANCE_LOW);
        audioChannel.setDescription("Sadguru Enlightens");
        audioChannel.enableLights(true);
        audioChannel.setLightColor(Color.RED);
        audioChannel.setVibrationPattern(new long[]{0L});
        audioChannel.enableVibration(true);
        audioChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        audioChannel.setShowBadge(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(audioChannel);
        }

    }

    /**
     * The one-argument form also refreshes the content intent, titles and art.
     */
    public void updateNotification(String action) {
        updateNotification(action, true);
    }

    /**
     * Returns when the service is stopping, and builds the notification first when there is none.
     * ACTION_PAUSE shows the play icon, and any other action shows the pause icon. Example: resume
     * passes ACTION_PLAY, so the cached IMAGE_PAUSE bitmap, tinted with secondaryColor, is shown.
     */
    public void updateNotification(String action, boolean updateMainActivity) {
        if (!isRunning)
            return;
        if (status == null) {
            showNotificationInStatusBar();
        }
        Log.i(TAG, "updateNotification: " + action);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (views == null || bigViews == null)
            return;
        if (updateMainActivity) {
            Intent intent = new Intent(this, AndroidBuildingMusicPlayerActivity.class);

            intent.putExtra("action", ACTION_RESUME);
            intent.putExtra("content_uri", songList);
            intent.putExtra("mediaId", mediaId);
            intent.putExtra("index", mIndex);
            // Position comes from the player, so the activity opens at the current offset rather
            // than at timeMs.
            intent.putExtra("pauseTime", getCurrentPosition());
            intent.putExtra("duration", totalDuration);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            status.contentIntent = pIntent;
            views.setTextViewText(R.id.status_bar_track_name, mTitle);
            bigViews.setTextViewText(R.id.status_bar_track_name, mTitle);

            views.setTextViewText(R.id.status_bar_artist_name, mArtist);
            bigViews.setTextViewText(R.id.status_bar_artist_name, mArtist);
            bigViews.setTextViewText(R.id.status_bar_album_name, mAlbum);
            if (albumArt != null) {
                bigViews.setImageViewBitmap(R.id.status_bar_album_art, albumArt);
            }
        }

        Bitmap tranparentImage = null, image = null;
        if (action.equals(ACTION_PAUSE)) {
            image = getBitmapCache().get(IMAGE_PLAY);
            // A missing or recycled cached bitmap is decoded and tinted again with the current
            // secondaryColor, then cached.
            if(image == null || image.isRecycled()){
                tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_play);
                image = tintImage(tranparentImage, secondaryColor);
                getBitmapCache().put(IMAGE_PLAY, image);
            }
        } else {
            image = getBitmapCache().get(IMAGE_PAUSE);
            if(image == null || image.isRecycled()){
                tranparentImage = BitmapFactory.decodeResource(getResources(), R.drawable.apollo_holo_dark_pause);
                image = tintImage(tranparentImage, secondaryColor);
                getBitmapCache().put(IMAGE_PAUSE, image);
            }
        }

        views.setImageViewBitmap(R.id.status_bar_play, image);
        bigViews.setImageViewBitmap(R.id.status_bar_play, image);
        mNotificationManager.notify(FOREGROUND_SERVICE, status);

    }

    /**
     * Budget is 8 MiB / 2 = 4194304 bytes, measured by getByteCount. Example: one 64x64 ARGB_8888
     * icon takes 64 * 64 * 4 = 16384 bytes.
     */
    public LruCache<String, Bitmap> getBitmapCache() {
        if (bitmapCache == null) {

            int maxMemory = 1024 * 1024 * 8;

            bitmapCache = new LruCache<String, Bitmap>(maxMemory / 2) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }
        return bitmapCache;
    }

    /**
     * stopSelf with the recorded start id does nothing if a newer start request has arrived.
     */
    private void removeFromStatusBar() {
        this.stopForeground(true);
        this.stopSelf(mStartId);
    }

    /**
     * Clearing isRunning makes pending worker threads and notification updates return early. The
     * application's reference to this service is dropped.
     */
    private void stopMusicService() {
        Log.i(TAG, "stopMusicService: ");
        isShowingNotification = false;
        isRunning = false;
        this.stopForeground(true);
        this.stopSelf();
        SEApplication.getInstance().setMusicService(null);
    }

    private void clearNotificationBar() {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(FOREGROUND_SERVICE);
    }

    /**
     * Runs from onCreate. It routes media-button intents to MediaButtonReceiver, sets an initial
     * playback state with a wide set of actions, installs the callback and activates the session.
     * The transport controls taken here feed key events back into that callback.
     */
    private void setupMediaSession() {

        final ComponentName eventReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(eventReceiver);

        mMediaSessionCompat = new MediaSessionCompat(getApplication(), "Audio", eventReceiver, null);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_STOP |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, getCurrentPosition(), 1)
                .build();

        mMediaSessionCompat.setPlaybackState(state);
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setActive(true);
        mTransportController = mMediaSessionCompat.getController().getTransportControls();
    }

    /**
     * Synchronized because pause, resume, playNext and several worker threads call it. It needs
     * songList; the track number is 1-based (mIndex 0 gives 1). The playback state set here allows
     * only play/pause, next and previous.
     */
    private synchronized void updateMediaSessionMetaData() {
        final int state = isPlaying() ?
                PlaybackStateCompat.STATE_PLAYING :
                PlaybackStateCompat.STATE_PAUSED;

        if (mMediaSessionCompat == null || songList == null) {
            return;
        }
        mMediaSessionCompat.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mArtist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mAlbum)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
                        mIndex + 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, songList.size())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .build());

        mMediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, getCurrentPosition(), 1)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .build());
    }


    /**
     * Reads ID3 frames of the first format in the first track group: TIT2, TPE1 and TALB set the
     * texts, and an APIC frame sets the art. The art is decoded only when its bytes differ from
     * the last ones. A change broadcasts ALBUM_ART and, if requested, rebuilds the notification.
     */
    public void updateMetaData(boolean updateNotification) {
        if (trackGroups != null && trackGroups.length > 0) {
            TrackGroup trackGroup = trackGroups.get(0);
            if (trackGroup != null && trackGroup.length > 0) {
                Metadata data = trackGroup.getFormat(0).metadata;
                if (data != null && data.length() > 0) {

                    for (int i = 0; i < data.length(); i++) {
                        Metadata.Entry entry = data.get(i);
                        if (entry != null) {
                            if (entry instanceof TextInformationFrame) {
                                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                                switch (textInformationFrame.id) {
                                    case "TIT2":
                                        mTitle = textInformationFrame.value;
                                        break;
                                    case "TPE1":
                                        mArtist = textInformationFrame.value;
                                        break;
                                    case "TALB":
                                        mAlbum = textInformationFrame.value;
                                        break;
                                }
                                Log.i(TAG, "onTracksChanged: Description:" + textInformationFrame.id + " Value:" + textInformationFrame.value);

                            } else if (entry instanceof ApicFrame) {
                                byte[] bytes = ((ApicFrame) entry).pictureData;
                                // Arrays.equals also treats two nulls as equal, so a picture frame
                                // with no data after no data is skipped.
                                if (!Arrays.equals(imagebytes, bytes)) {
                                    imagebytes = bytes;
                                    if (bytes != null && Utils.isNotEmpty(bytes)) {
                                        final BitmapFactory.Options options = new BitmapFactory.Options();
                                        // A first bounds-only pass gives the picture's size
                                        // without allocating pixels; the second pass decodes the
                                        // reduced bitmap.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                                                options);
                                        // The picture is decoded no smaller than a notification's
                                        // large icon.
                                        options.inSampleSize = calculateInSampleSize(options, imgWidth, imgHt);
                                        options.inJustDecodeBounds = false;
                                        albumArt = BitmapFactory
                                                .decodeByteArray(bytes, 0, bytes.length,
                                                        options);
                                        // Palette generation is asynchronous, so the new colours
                                        // arrive later through setColorScheme.
                                        getColorFromPalette();
                                        Intent intent = new Intent(ALBUM_ART);
                                        sendBroadcast(intent);
                                        if (updateNotification)
                                            showNotificationInStatusBar();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public Bitmap getAlbumArt() {
        return albumArt;
    }

    /**
     * The dominant swatch gives the background, and its body text colour gives the foreground.
     * With no swatch the colours stay as they are.
     */
    private void getColorFromPalette() {
        if (albumArt != null) {
            Palette.from(getAlbumArt()).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(@NonNull Palette palette) {
                    Palette.Swatch swatch = palette.getDominantSwatch();
                    if (swatch != null) {
                        setColorScheme(swatch.getRgb(), swatch.getBodyTextColor());
                    }
                }
            });
        }
    }

    /**
     * Reads attributes off the main thread, then broadcasts ALBUM_ART whether or not the art
     * changed.
     */
    private class AudioAlbumAttributes extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... inpu) {
            getAudioAlbumAttributes(inpu[0]);
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            Intent intent = new Intent(ALBUM_ART);
            sendBroadcast(intent);

        }
    }

    private void getAudioAlbumAttributes(String absolutePath) {
        getAudioAlbumAttributes(absolutePath, true);
    }

    /**
     * Track groups come from the player only while none are stored; after that, the value kept up
     * to date by onTracksChanged is used.
     */
    private void getAudioAlbumAttributes(String absolutePath, boolean updateNotification) {
        if (trackGroups == null && PlayerHelper.getInstance(this).getPlayer() != null)
            trackGroups = PlayerHelper.getInstance(this).getPlayer().getCurrentTrackGroups();
        updateMetaData(updateNotification);


    }


    /**
     * Example: part 2 streams over an http URL with mIndex 1 and the device moves to mobile data;
     * the part is not in DownloadTracker, so playback pauses and NETWORK_CHANGED carries the
     * readable subtype. mIndex must be within songList.
     */
    @Override
    public void onNetworkAvailable(int connectionType) {
        // Downloaded parts are skipped. A pause and a NETWORK_CHANGED broadcast happen only for
        // mobile data and an http URL.
        if (songList != null && mIndex > -1) {
            String url = songList.get(mIndex).get("url");
            if (DownloadTracker.getTracker().isDownloaded(Uri.parse(url)))
                return;
            if (connectionType == ConnectivityManager.TYPE_MOBILE && url.startsWith("http")) {
                pause();
                String networkType = NetworkStatus.getInstance(getApplicationContext()).getUserFriendlySubType();
                Intent intent = new Intent(NETWORK_CHANGED);
                intent.putExtra("networkType", networkType);
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * Handles hardware media keys and noisy-audio intents delivered to the session. The play,
     * pause, skip, seek and stop callbacks map onto this service's own methods.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            String intentAction = mediaButtonEvent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                int keycode = event.getKeyCode();
                int action = event.getAction();
                long eventtime = event.getEventTime();

                int count = event.getRepeatCount();
                // True only for the first down event (repeat count 0); repeats and key-up events
                // fall through and are consumed without action.
                boolean longpress = count == 0;

                if (longpress && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Transport calls come back into onPlay or onPause below, so headset
                            // toggles go through resume and pause with their lock.
                            if (isPlaying())
                                mTransportController.pause();
                            else
                                mTransportController.play();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            mTransportController.play();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            mTransportController.pause();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            mTransportController.skipToNext();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            mTransportController.skipToPrevious();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            mTransportController.stop();
                            return true;
                        default:
                            return true;
                    }
                }


            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
                // Audio about to move to the speaker, as when headphones are pulled, pauses
                // playback.
                pause();
            }
            // Every event is reported as handled, including unknown keys.
            return true;
        }

        @Override
        public void onPlay() {
            super.onPlay();
            resume();
        }

        @Override
        public void onPause() {
            super.onPause();
            pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            playPrevious();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // Casting to int wraps for positions above Integer.MAX_VALUE ms, about 24.8 days.
            seekTo(new Long(pos).intValue());
        }

        @Override
        public void onStop() {
            super.onStop();
            // pause saves the position and broadcasts ACTION_PAUSE; stopSelf then ends the service
            // without the ACTION_STOP broadcast that stop() sends.
            pause();
            stopSelf();
        }
    };

    /**
     * Repaints both layouts and empties the icon cache so the next update retints the play/pause
     * icons. It reposts only when a notification has been built.
     */
    private void updateNotificationColor() {
        if (!isRunning)
            return;
        if (views != null && bigViews != null) {
            updateViewColors(dominantColor, secondaryColor);
            getBitmapCache().evictAll();
        }
        if (status == null)
            return;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(FOREGROUND_SERVICE, status);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            stopForeground(true);
            stopSelf();
            SEApplication.getInstance().setMusicService(null);
            Log.i(TAG, "run: Service stops here");

        }
    };

    /**
     * Preferences are written on the caller's thread and database writes on a new thread. Zeroing
     * pause_time for every part of the media first leaves only the given part with a resume point.
     * Example: pausing media 12 in part 3 at 45000 ms saves part 3 with 45000 and play_status 6.
     */
    private void updatePauseTimeAndStateInDb(final int mediaId, final int partNo, final long time, final int state) {
        Log.i(TAG, "updatePauseTimeAndStateInDb: " + time);
        SharedPreferencesManager.getInstance(MusicService.this).setValue("last_media_id", String.valueOf(mediaId));
        // Stores the 1-based part number under this key.
        SharedPreferencesManager.getInstance(MusicService.this).setValue("last_event_id", String.valueOf(partNo));
        // Without picture bytes the key is removed, so no art from an earlier media stays stored.
        if (imagebytes != null) {
            SharedPreferencesManager.getInstance(MusicService.this).setValue("LAST_PLAYED_EVENT_PHOTO", Base64.encodeToString(imagebytes, Base64.DEFAULT));
        } else
            SharedPreferencesManager.getInstance(MusicService.this).removekey("LAST_PLAYED_EVENT_PHOTO");
        Thread saveStateThread = new Thread(new Runnable() {
            public void run() {
                DatabaseDao databaseDao = null;
                //reset the pause time of all parts of this media
                databaseDao = new DatabaseDao(SEApplication.getInstance(), part_details.class);
                Map<Object, Object> extras = new HashMap<Object, Object>();
                // Zeroes the saved position of all parts of this media.
                StringBuilder subquery = new StringBuilder().append("update part_details set pause_time=").append(0).append(" where media_id=").append(mediaId);
                extras.put("query", subquery);
                Parameters parameters = new Parameters(null, extras, false);
                databaseDao.update(new part_details(), parameters, null);
                //save the pause time
                extras.put("query", new StringBuilder().append("update part_details set pause_time=").append(time).append(" where part_id=").append(partNo).append(" and ").append("media_id=").append(mediaId));
                parameters.setExtras(extras);
                databaseDao.update(new part_details(), parameters, null);
                //save the event play state
                databaseDao = new DatabaseDao(SEApplication.getInstance(), wbcst_satsang_media_details.class);
                // State values come from the callers: 0 from stop and 6 from pause.
                extras.put("query", new StringBuilder().append("update wbcst_satsang_media_details set play_status=").append(state).append(" where media_id=").append(mediaId));
                parameters.setExtras(extras);
                databaseDao.update(new wbcst_satsang_media_details(), parameters, null);
            }
        });
        saveStateThread.start();
    }

}
