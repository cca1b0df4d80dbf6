/*
 * Plays a list of media parts passed in the launch intent through the shared PlayerHelper
 * singleton, and keeps the title, track name, duration and part-number views in step with the part
 * that is playing. onCreate reads the part list, the start index and the resume time, binds the
 * views, and registers the headset and connectivity receivers. onAudioCapabilitiesChanged releases
 * and re-prepares the player. Player callbacks and the prev/next buttons all pass through
 * handlePrevNextClick, which re-reads mCurrIndex and contentUri from the player's current window.
 * onPause saves last-played details and broadcasts the pause position. A switch to mobile data on
 * an https stream pauses playback and may ask the user before resuming.
 */
package com.talralix.webcast.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.FileDataSource;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.util.VerboseLogUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.talralix.webcast.R;
import com.talralix.webcast.model.MediaDetails;
import com.talralix.webcast.newdownload.DownloadTracker;
import com.talralix.webcast.newplayer.PlayerCallback;
import com.talralix.webcast.newplayer.PlayerHelper;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.Callback;
import com.talralix.webcast.utils.ManagerTypeface;
import com.talralix.webcast.utils.NetworkStateReceiver;
import com.talralix.webcast.utils.NetworkStatus;
import com.talralix.webcast.utils.Utils;
import com.drabenex.utils.SharedPreferencesManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity that plays media using {@link PlayerHelper}.
 */
public class PlayerActivity extends Activity implements View.OnClickListener,
        AudioCapabilitiesReceiver.Listener, NetworkStateReceiver.NetworkStateReceiverListener, PlayerCallback {

    /**
     * Action of the broadcast sent from onPause, which carries MediaID, a 1-based PartNum and
     * pauseTime in milliseconds.
     */
    public static final String ACTION_PAUSE = "com.srmd.videoPlayer.VIDEO_PAUSE";
    public static final String ACTION_STOP = "com.srmd.videoPlayer.VIDEO_STOP";
    /**
     * Extra holding an ArrayList of per-part HashMaps read by keys such as url, mediaKey,
     * eventTitle, satsangTitle, duration and mediaId.
     */
    public static final String CONTENT_URI = "content_uri";
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String CONTENT_ID_EXTRA = "content_id";
    /**
     * Extra holding the options map, which must contain a numeric "index" and may contain
     * "pauseTime".
     */
    public static final String CONTENT_ID_OPTIONS = "content_options";
    /**
     * Content type codes read from CONTENT_TYPE_EXTRA; the activity itself compares only TYPE_MP3,
     * in preparePlayer, to decide whether to read embedded artwork.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_MP4 = 3;
    public static final int TYPE_MP3 = 4;
    public static final int TYPE_FMP4 = 5;
    public static final int TYPE_WEBM = 6;
    public static final int TYPE_MKV = 7;
    public static final int TYPE_TS = 8;
    public static final int TYPE_AAC = 9;
    public static final int TYPE_M4A = 10;
    private static final int ID_OFFSET = 2;
    /**
     * Group id that onTrackItemClick requires before it treats a menu item as a track choice.
     */
    private static final int MENU_GROUP_TRACKS = 1;
    /**
     * Cookie handler shared by the process and installed as the default in onCreate;
     * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager defaultCookieManager;
    private static final String TAG = "PlayerActivity";

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // For user required seek
    private long playerPosition;
    /**
     * Listener attached to the player in preparePlayer and dropped in releasePlayer.
     */
    private EventLogger eventLogger;
    private View root;
    LinearLayout controlLinearLayout;
    private TextView titleTextView;
    private ImageButton btn_back;

    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private TextView debugTextView;
    private TextView playerStateTextView;
    private MediaController mediaController;
    private DebugTextViewHelper debugViewHelper;

    /**
     * The ExoPlayer taken from PlayerHelper. It is null before preparePlayer and after
     * releasePlayer, and preparePlayer only builds a new one while it is null.
     */
    private ExoPlayer player;
    /**
     * Set when a player is created or an error occurs; preparePlayer clears it and refreshes the
     * button state.
     */
    private boolean playerNeedsPrepare;

    private View shutterView;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AudioCapabilities audioCapabilities;

    MediaDetails mediaDetails;

    private Uri contentUri;
    private int contentType;
    private String contentId;
    /**
     * One map per part, in playlist order, so that a player window index and mCurrIndex both index
     * this list.
     */
    private ArrayList<HashMap<String, String>> fileUrls;
    private HashMap<String, String> options;
    private TextView tv_video_title;
    private TextView tv_video_trackname;
    private TextView tv_video_duration;
    private TextView tv_current_part;
    ImageView albumArt;
    PrevBtnClick mPrevBtnClick = null;
    NextBtnClick mNextBtnClick = null;
    /**
     * Keeps the error toast in onPlayerError to one per failing part; onPlayerReady clears it.
     */
    boolean errorShown = false;
    AlertDialog networkAlert;
    NetworkStateReceiver networkStateReceiver;
    PlayerView playerview;
    /**
     * Part index at which the last error toast was shown, compared with the player's window after
     * a retry.
     */
    int errorIndex;
    /**
     * Index of the current part; -1 only until onCreate parses the options.
     */
    int mCurrIndex = -1;

    /**
     * Last configuration seen by onConfigurationChanged; null until the first change, which
     * showControls tolerates through Utils.isNotEmpty.
     */
    private Configuration newConfig;

    /**
     * While false, its default, onPause pauses the shared player.
     */
    private boolean enableBackgroundAudio;
    // Set while a stream stands paused by a move to mobile data
    private boolean networkPaused;

    HeadsetIntentReceiver headsetIntentReceiver;

    /**
     * Enters immersive full screen and removes the bottom padding that showSystemUI adds.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        setNavVisibility(false);
        root.setPadding(0, 0, 0, 0);
    }

    @SuppressLint("InlinedApi")
    private void showSystemUI() {
        setNavVisibility(true);
        // The bottom padding equals the soft-button bar height, so the controls are not drawn
        // under the navigation bar while it is visible.
        root.setPadding(0, 0, 0, Utils.getSoftButtonsBarSizePort(PlayerActivity.this));
    }

    /**
     * The layout flags are always set, so content is laid out as if the bars were absent;
     * visible=false adds the flags that actually hide the status and navigation bars.
     */
    void setNavVisibility(boolean visible) {
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!visible) {
            newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(newVis);
    }

    /**
     * Landscape shows the title with a part suffix: at mCurrIndex 1 of 3 parts this gives "Title
     * (Part 2 of 3)". Portrait shows the plain title. Any other orientation leaves the views
     * alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.newConfig = newConfig;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Needs mCurrIndex to be a valid index into fileUrls; the suffix is added only when an
            // eventTitle exists.
            if (titleTextView != null && Utils.isNotEmpty(fileUrls) && Utils.isNotEmpty(fileUrls.get(mCurrIndex).get("eventTitle"))) {
                titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle") + " (Part " + (mCurrIndex + 1) + " of " + fileUrls.size() + ")");
            }
            hideSystemUI();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (titleTextView != null && Utils.isNotEmpty(fileUrls)) {
                titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle"));
            }
            showSystemUI();
        }
    }

    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the activity from the intent. The player is not built here but later, in
        // preparePlayer.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Unchecked casts of the serializable extras. A missing options map, or an index that is
        // not numeric, throws during creation.
        fileUrls = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra(CONTENT_URI);
        contentType = intent.getIntExtra(CONTENT_TYPE_EXTRA, -1);
        contentId = intent.getStringExtra(CONTENT_ID_EXTRA);
        options = (HashMap<String, String>) intent.getSerializableExtra(CONTENT_ID_OPTIONS);
        mCurrIndex = Integer.parseInt(options.get("index"));
        contentUri = Uri.parse(fileUrls.get(mCurrIndex).get("url"));
        // Resume position in milliseconds, later passed to player.seekTo; parseInt throws on
        // values beyond int range and on non-numeric text.
        playerPosition = Utils.isNotEmpty(options.get("pauseTime")) ? Integer.parseInt(options.get("pauseTime")) : 0;
        // Clears the artwork saved for an earlier item, so only getAudioAlbumAttributes can store
        // one for this session.
        SharedPreferencesManager.getInstance(PlayerActivity.this).removekey("LAST_PLAYED_EVENT_PHOTO");

        setContentView(R.layout.player_activity);
        root = findViewById(R.id.root);
        // Forwards the media play/pause key to the MediaController; every other key goes on to
        // normal handling.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    return mediaController.dispatchKeyEvent(event);
                }
                return false;
            }
        });
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This activity is the listener, so capability reports reach onAudioCapabilitiesChanged,
        // which builds the player.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);
        shutterView = findViewById(R.id.shutter);
        playerview = (PlayerView) findViewById(R.id.playerView);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        debugTextView = (TextView) findViewById(R.id.debug_text_view);

        playerStateTextView = (TextView) findViewById(R.id.player_state_view);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(root);

        mPrevBtnClick = new PrevBtnClick();
        mNextBtnClick = new NextBtnClick();


        // setPrevNextListeners takes the next listener first. With 3 parts at index 0 only Next is
        // wired, at index 2 only Prev, at index 1 both, and a single part wires neither.
        if (fileUrls.size() == 1)
            mediaController.setPrevNextListeners(null, null);
        else if (mCurrIndex == 0) mediaController.setPrevNextListeners(mNextBtnClick, null);
        else if (mCurrIndex == fileUrls.size() - 1)
            mediaController.setPrevNextListeners(null, mPrevBtnClick);
        else mediaController.setPrevNextListeners(mNextBtnClick, mPrevBtnClick);

        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetIntentReceiver = new HeadsetIntentReceiver();

        // Unregistered in onDestroy.
        registerReceiver(headsetIntentReceiver, receiverFilter);

        // Installs the shared cookie manager only when another handler is current, so recreating
        // the activity leaves an existing one in place.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        albumArt = (ImageView) findViewById(R.id.audioAlbumArt);
        controlLinearLayout = (LinearLayout) findViewById(R.id.controls_root);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        tv_video_title.setTypeface(ManagerTypeface.getTypeface(PlayerActivity.this, R.string.typeface_ubuntu_regular));
        tv_video_title.setVisibility(View.GONE);
        tv_video_trackname = (TextView) findViewById(R.id.tv_video_trackname);
        tv_video_trackname.setTypeface(ManagerTypeface.getTypeface(PlayerActivity.this, R.string.typeface_ubuntu_regular));
        tv_video_duration = (TextView) findViewById(R.id.tv_video_duration);
        tv_video_duration.setTypeface(ManagerTypeface.getTypeface(PlayerActivity.this, R.string.typeface_ubuntu_regular));
        tv_current_part = (TextView) findViewById(R.id.tv_current_part);
        tv_current_part.setTypeface(ManagerTypeface.getTypeface(PlayerActivity.this, R.string.typeface_ubuntu_regular));

        // Fills the detail views from the starting part; handlePrevNextClick refreshes them when
        // the part changes.
        tv_video_title.setText(fileUrls.get(mCurrIndex).get("eventTitle"));
        tv_video_trackname.setText(fileUrls.get(mCurrIndex).get("satsangTitle"));
        tv_video_duration.setText("Total Duration: " + fileUrls.get(mCurrIndex).get("duration"));
        tv_current_part.setText("Part "+ (mCurrIndex+1) + " of " + fileUrls.size());

        btn_back = (ImageButton) findViewById(R.id.iv_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity runs onPause, which saves progress and broadcasts the pause
                // position.
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setTypeface(ManagerTypeface.getTypeface(PlayerActivity.this, R.string.typeface_ubuntu_regular));
        titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle"));


        //for registering broadcast receiver for network change event
        networkStateReceiver = new NetworkStateReceiver();
        // Connectivity changes call onNetworkAvailable or onNetworkUnavailable on this activity.
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the user's caption settings; the result is not kept.
        configureSubtitleView();

        // Repeats the orientation handling of onConfigurationChanged, since the orientation may
        // have changed while the activity was in the background.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (titleTextView != null && Utils.isNotEmpty(fileUrls) && Utils.isNotEmpty(fileUrls.get(mCurrIndex).get("eventTitle"))) {
                titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle") + " (Part " + (mCurrIndex + 1) + " of " + fileUrls.size() + ")");
            }
            hideSystemUI();
        } else {
            if (titleTextView != null && Utils.isNotEmpty(fileUrls)) {
                titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle"));
            }
            showSystemUI();
        }

        // Paired with unregister in onPause, so capability updates arrive only while the activity
        // is in the foreground.
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards fileUrls.get against an index past the end of the list.
        if (mCurrIndex <= fileUrls.size() - 1) {
            Intent intent = new Intent(ACTION_PAUSE);
            intent.putExtra("MediaID", fileUrls.get(mCurrIndex).get("mediaId"));
            intent.putExtra("PartNum", mCurrIndex + 1);
            SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("last_media_id", String.valueOf(fileUrls.get(mCurrIndex).get("mediaId")));
            SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("last_title", tv_video_trackname.getText().toString());
            SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("last_description", tv_video_title.getText().toString());
            // Stores the 1-based part number, for example "2" for mCurrIndex 1.
            SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("last_event_id", String.valueOf(mCurrIndex + 1));
            // Position in milliseconds from the player, or 0 when no player exists yet.
            if (player != null)
                intent.putExtra("pauseTime", player.getCurrentPosition());
            else
                intent.putExtra("pauseTime", 0);
            sendBroadcast(intent);
        }

        // A pause made here is not tied to the network, so networkPaused is cleared and a later
        // return to Wi-Fi in onNetworkAvailable will not restart playback on its own.
        if (!enableBackgroundAudio) {
            PlayerHelper.getInstance(PlayerActivity.this).pause();
            networkPaused = false;
        }
        // Matches register in onResume.
        audioCapabilitiesReceiver.unregister();
        shutterView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered before the player is released. An IllegalArgumentException,
        // which unregisterReceiver throws for a receiver that is not registered, is caught here
        // and skips the remaining steps.
        try {
            unregisterReceiver(headsetIntentReceiver);
            unregisterReceiver(networkStateReceiver);
            releasePlayer();
            // Releases the helper's own resources after the local player reference is released.
            PlayerHelper.getInstance(PlayerActivity.this).destroy();
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The first report always prepares a player, because player is null and equals against a null
     * field gives false. Later reports rebuild the player only when the capabilities differ.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        }
    }

    // Internal methods

    private void preparePlayer() {
        // Any exception during setup is reported and swallowed, which can leave player null.
        try {
            if (player == null) {
                mediaDetails = new MediaDetails();
                // The url and key arrays run in parallel: entry i of each belongs to part i, the
                // same order as fileUrls.
                mediaDetails.setUrls(getStringArrayFromMap("url"));
                mediaDetails.setKeys(getStringArrayFromMap("mediaKey"));
                // PlayerHelper builds the player for the whole list and starts it; the player
                // reference is read back from the helper afterwards.
                PlayerHelper.getInstance(PlayerActivity.this).prepare(PlayerActivity.this, playerview, mediaDetails).play();
                player = PlayerHelper.getInstance(PlayerActivity.this).getPlayer();
                // seekTo(windowIndex, positionMs) starts at the chosen part and resume time, for
                // example part 2 at 90000 ms when index is 1 and pauseTime is 90000.
                player.seekTo(mCurrIndex, playerPosition);
                playerNeedsPrepare = true;
                eventLogger = new EventLogger();
                player.addListener(eventLogger);
                try {
                    // The loader stays up until onPlayerReady, onTracksChanged, onError or
                    // onPlayerError hides it.
                    AppProgressDialog.showLoader(PlayerActivity.this, getString(R.string.app_name), getString(R.string.loading_video), true);
                } catch (Exception e) {
                    Utils.sendCrashlytics("PlayerActivity", e.getMessage());
                }
            }

            if (playerNeedsPrepare) {
                playerNeedsPrepare = false;
                updateButtonVisibilities();
            }
            player.setPlayWhenReady(true);
            // Only for MP3 is embedded artwork read from the stream.
            if (contentType == TYPE_MP3)
                getAudioAlbumAttributes();
        } catch (Exception e) {
            Utils.sendCrashlytics("PlayerActivity", e.getMessage());
        }
    }

    /**
     * Collects the value for key from each part in list order, with null where a map lacks the
     * key. A null or empty list yields a one-element array holding null.
     */
    private String[] getStringArrayFromMap(String key) {
        String[] result = null;
        if (fileUrls == null || fileUrls.size() == 0) {
            result = new String[1];
        } else {
            result = new String[fileUrls.size()];
            int i = 0;
            for (HashMap<String, String> map : fileUrls) {
                result[i++] = map.get(key);
            }
        }

        return result;
    }

    /**
     * Does nothing while player is null.
     */
    private void releasePlayer() {
        if (player != null) {
            debugViewHelper = null;
            // Keeps the position so the next preparePlayer call resumes from it.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            eventLogger = null;
        }
    }

    /**
     * Offers two single-choice items, id 0 for normal and id 1 for verbose logging, checks the one
     * matching the current state, and switches all verbose tags on a click.
     */
    public void showVerboseLogPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.logging_normal);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.logging_verbose);
        menu.setGroupCheckable(Menu.NONE, true, true);
        if (VerboseLogUtil.areAllTagsEnabled()) {
            menu.findItem(1).setChecked(true);
        } else {
            menu.findItem(0).setChecked(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    VerboseLogUtil.setEnableAllTags(false);
                } else {
                    VerboseLogUtil.setEnableAllTags(true);
                }
                return true;
            }
        });
        popup.show();
    }

    public void showTextPopup(View v) {

    }

    public void showVideoPopup(View v) {

    }

    public void showAudioPopup(View v) {

    }

    /**
     * Does nothing without a player. A click goes to the custom listener first and reaches
     * onTrackItemClick only when the custom listener is absent or returns false.
     */
    private void configurePopupWithTracks(PopupMenu popup,
                                          final PopupMenu.OnMenuItemClickListener customActionClickListener,
                                          final int trackType) {
        if (player == null) {
            return;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return (customActionClickListener != null
                        && customActionClickListener.onMenuItemClick(item))
                        || onTrackItemClick(item, trackType);
            }
        });
        Menu menu = popup.getMenu();

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Consumes the click only for items in the tracks group while a player exists; it changes no
     * player state.
     */
    private boolean onTrackItemClick(MenuItem item, int type) {
        if (player == null || item.getGroupId() != MENU_GROUP_TRACKS) {
            return false;
        }

        return true;
    }

    private boolean haveTracks(int type) {
        return false;
    }

    private void updateButtonVisibilities() {
    }

    private void showControls() {
        // A timeout of 0 keeps the MediaController on screen until it is hidden explicitly.
        mediaController.show(0);

        int currentOrientation = getResources().getConfiguration().orientation;
        controlLinearLayout.setVisibility(View.VISIBLE);
        if (Utils.isNotEmpty(newConfig) && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
            controlLinearLayout.setVisibility(View.VISIBLE);
        // Hide the system UI if in landscape mode
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape drops back to hiding the navigation bar only, replacing the flags set by
            // setNavVisibility.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void onCues(List<Cue> cues) {
    }

    /**
     * Hides the loader, shows a message for DRM and file-read failures, and shows the controls for
     * any error.
     */
    public void onError(Exception e) {
        AppProgressDialog.hideLoader();
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18 every DRM failure gets the not-supported text; from API 18 on, the text
            // depends on whether the failure reason is an unsupported scheme.
            int stringId = Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.string.drm_error_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.drm_error_unsupported_scheme : R.string.drm_error_unknown;
            Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
        } else if (e instanceof FileDataSource.FileDataSourceException) {
            Toast.makeText(getApplicationContext(), getString(R.string.video_player_error), Toast.LENGTH_LONG).show();
        }
        // Marks the player for preparation again.
        playerNeedsPrepare = true;
        updateButtonVisibilities();
        showControls();
    }

    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        shutterView.setVisibility(View.GONE);
        // Display aspect is width times pixel ratio over height: 1280x720 at ratio 1 gives about
        // 1.78. A height of 0 falls back to 1 instead of dividing by zero.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        videoFrame.setAspectRatio(aspectRatio);
    }


    /**
     * Logs each ID3 entry, with the fields for TXXX, PRIV and GEOB frames and only the key for any
     * other type.
     */
    public void onId3Metadata(Map<String, Object> metadata) {
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (TxxxMetadata.TYPE.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        TxxxMetadata.TYPE, txxxMetadata.description, txxxMetadata.value));
            } else if (PrivMetadata.TYPE.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        PrivMetadata.TYPE, privMetadata.owner));
            } else if (GeobMetadata.TYPE.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        GeobMetadata.TYPE, geobMetadata.mimeType, geobMetadata.filename,
                        geobMetadata.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    // Internal methods

    private void configureSubtitleView() {
        // From API 19 the user's caption style and font scale come from CaptioningManager; earlier
        // versions use the default style. Neither value is applied to a view here.
        CaptionStyleCompat captionStyle;
        if (Util.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            captionStyle = getUserCaptionStyleV19();
            getUserCaptionFontScaleV19();
        } else {
            captionStyle = CaptionStyleCompat.DEFAULT;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private float getUserCaptionFontScaleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Shows the loader only while the helper reports position 0, such as at the first load of a
     * part, so buffering later in a part shows no dialog.
     */
    @Override
    public void onPlayerBuffering() {
        if (PlayerHelper.getInstance(PlayerActivity.this).getCurrentPosition() == 0) {
            try {
                AppProgressDialog.showLoader(PlayerActivity.this, getString(R.string.app_name), getString(R.string.loading_video), true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-syncs the current part with an empty type, which seeks nowhere, then hides the loader. If
     * hiding succeeds in landscape, it sets the part title and hides the system bars.
     */
    @Override
    public void onPlayerReady() {
        errorShown = false;
        handlePrevNextClick("");
        AppProgressDialog.hideLoader(new Callback<Boolean>() {
            @Override
            public void call(Boolean success) {

                int currentOrientation = getResources().getConfiguration().orientation;
                if (success && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (titleTextView != null && Utils.isNotEmpty(fileUrls) && Utils.isNotEmpty(fileUrls.get(mCurrIndex).get("eventTitle"))) {
                        titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle") + " (Part " + (mCurrIndex + 1) + " of " + fileUrls.size() + ")");
                    }
                    hideSystemUI();
                }
            }
        });
    }

    /**
     * Fires on a move to another part of the list as well, so the detail views are refreshed from
     * the player's current window.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups) {
        handlePrevNextClick("");
        AppProgressDialog.hideLoader(new Callback<Boolean>() {
            @Override
            public void call(Boolean success) {
                int currentOrientation = getResources().getConfiguration().orientation;
                if (success && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (titleTextView != null && Utils.isNotEmpty(fileUrls) && Utils.isNotEmpty(fileUrls.get(mCurrIndex).get("eventTitle"))) {
                        titleTextView.setText(fileUrls.get(mCurrIndex).get("eventTitle") + " (Part " + (mCurrIndex + 1) + " of " + fileUrls.size() + ")");
                    }
                    hideSystemUI();
                }
            }
        });
    }

    /**
     * Downloaded content skips all network handling.
     */
    @Override
    public void onNetworkAvailable(int networkType) {
        if(DownloadTracker.getTracker().isDownloaded(contentUri)) return;
        // On mobile data with an https stream, playback pauses. On 2G, 3G or 4G it resumes only after
        // the user confirms.
        if (networkType == ConnectivityManager.TYPE_MOBILE && contentUri.getScheme() != null && contentUri.getScheme().startsWith("https")) {
            PlayerHelper.getInstance(this).pause();
            networkPaused = true;
            // On a mobile network whose subtype is not 2G, 3G or 4G, playback stays paused without
            // a prompt until a later non-mobile network reaches the else branch.
            String networkSpeed = NetworkStatus.getInstance(getApplicationContext()).getUserFriendlySubType();
            if (networkSpeed.equalsIgnoreCase("2G") || networkSpeed.equalsIgnoreCase("3G") || networkSpeed.equalsIgnoreCase("4G")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(getString(R.string.play_video_3G));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the network pause and resumes playback right away.
                        networkPaused = false;
                        PlayerHelper.getInstance(PlayerActivity.this).play();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves playback paused and networkPaused set, so a later
                        // non-mobile network still resumes it.
                        dialog.cancel();
                    }
                });
                // Dismisses an earlier prompt so that repeated network changes never stack
                // dialogs.
                if (networkAlert != null && networkAlert.isShowing()) networkAlert.dismiss();
                networkAlert = builder.create();
                networkAlert.show();
            }
        } else if (networkPaused) {
            // Only a pause made here for mobile data is undone; the user's own pause stays.
            networkPaused = false;
            PlayerHelper.getInstance(PlayerActivity.this).play();
        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * Re-syncs the current part and shows at most one toast per failing part: an HTTP data-source
     * cause means no connection, anything else a general error. It then retries playback.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        handlePrevNextClick("");
        AppProgressDialog.hideLoader();
        if(!errorShown) {
            errorIndex = mCurrIndex;
            if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                Toast.makeText(PlayerActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PlayerActivity.this, "Some Error Occurred", Toast.LENGTH_SHORT).show();
            }
            errorShown = true;
        }
        // Retry playback; allow the error to be shown again once another part is playing
        PlayerHelper.getInstance(PlayerActivity.this).getPlayer().retry();
        // If the player is on another part after the retry, errorShown is cleared so a failure
        // there can show its own toast.
        if(PlayerHelper.getInstance(PlayerActivity.this).getPlayer().getCurrentWindowIndex() != errorIndex) {
            errorShown = false;
        }
    }

    @Override
    public void onPlayerEnded() {
        // Seeks the player back to the start of the first part before the activity closes.
        PlayerHelper.getInstance(PlayerActivity.this).getPlayer().seekTo(0, 0);
        this.finish();
    }

    /**
     * Pauses playback when a headset is unplugged (state 0). A plugged headset (state 1) only
     * logs.
     */
    private class HeadsetIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Registering for this sticky action delivers the last headset state at once;
                // ignoring that first delivery keeps registration from pausing playback.
                if (!isInitialStickyBroadcast()) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            Log.d("Webcast", "Headset is unplugged");
                            PlayerHelper.getInstance(PlayerActivity.this).pause();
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

    /**
     * Wired as MediaController's previous button.
     */
    private class PrevBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handlePrevNextClick("prev");
        }
    }


    /**
     * Wired as MediaController's next button.
     */
    private class NextBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handlePrevNextClick("next");
        }
    }

    /**
     * "next" or "prev" moves to the neighbouring part if one exists; any other value, such as ""
     * from the player callbacks, only re-syncs. With 3 parts on part 3, "next" finds INDEX_UNSET
     * and stays, then all views are refreshed from part 3.
     */
    public void handlePrevNextClick(String type) {
        // "next" and "prev" first move the player to the neighbouring part, where there is one.
        ExoPlayer helperPlayer = PlayerHelper.getInstance(PlayerActivity.this).getPlayer();
        if (type.equals("next") && helperPlayer.getNextWindowIndex() != C.INDEX_UNSET)
            helperPlayer.seekToDefaultPosition(helperPlayer.getNextWindowIndex());
        else if (type.equals("prev") && helperPlayer.getPreviousWindowIndex() != C.INDEX_UNSET)
            helperPlayer.seekToDefaultPosition(helperPlayer.getPreviousWindowIndex());
        // The player's window index becomes the index into fileUrls, so the list and the player's
        // playlist must have the same length and order.
        mCurrIndex = PlayerHelper.getInstance(PlayerActivity.this).getPlayer().getCurrentWindowIndex();
        contentUri = Uri.parse(fileUrls.get(mCurrIndex).get("url"));

        tv_video_title.setText(fileUrls.get(mCurrIndex).get("eventTitle"));
        tv_video_trackname.setText(fileUrls.get(mCurrIndex).get("satsangTitle"));
        tv_video_duration.setText("Total Duration: " + fileUrls.get(mCurrIndex).get("duration"));
        tv_current_part.setText("Part "+ (mCurrIndex+1) + " of " + fileUrls.size());
        // Saves the new track name and title right away, so they are current even if onPause never
        // runs.
        SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("last_title", tv_video_trackname.getText().toString());
        SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("last_description", tv_video_title.getText().toString());
        // Adds the part suffix here in any orientation, unlike onConfigurationChanged, which adds
        // it only in landscape.
        if(titleTextView != null && Utils.isNotEmpty(fileUrls) && Utils.isNotEmpty(fileUrls.get(mCurrIndex).get("eventTitle"))) {
            titleTextView.setText(tv_video_title.getText() + " (Part " + (mCurrIndex+1) + " of " + fileUrls.size() + ")");
        }
    }

    /**
     * Reads an http(s) URI through the URL overload with empty headers and any other URI through
     * its file path. It shows embedded artwork and saves it Base64-encoded, or removes the saved
     * key when there is none.
     */
    private void getAudioAlbumAttributes() throws IOException {
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        if (contentUri.toString().startsWith("http"))
            metaRetriver.setDataSource(contentUri.toString(), new HashMap<String, String>());
        else
            metaRetriver.setDataSource(contentUri.getPath());
        byte[] art = metaRetriver.getEmbeddedPicture();
        if (Utils.isNotEmpty(art)) {
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
            albumArt.setImageBitmap(songImage);
            albumArt.setVisibility(View.VISIBLE);
            SharedPreferencesManager.getInstance(PlayerActivity.this).setValue("LAST_PLAYED_EVENT_PHOTO", Base64.encodeToString(art, Base64.DEFAULT));
        } else {
            SharedPreferencesManager.getInstance(PlayerActivity.this).removekey("LAST_PLAYED_EVENT_PHOTO");
        }
        String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String trackTitle = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        // Frees the retriever once the needed fields have been read.
        metaRetriver.release();
    }

}
