/*
 * Shows one event's media items (audio, video, hdvideo, pdf and hirespdf) in an expandable list
 * and carries out the user's play, pause, download, stop, delete, favorite and read actions on
 * them. A tap reaches viewClicked, is stored in fields, passes a storage-permission gate and is
 * then dispatched by onDownloadClicked. Streaming and downloading go through
 * fetchAvailableServers, whose response supplies per-part server URLs and sizes before a
 * DownloadOperation or a player activity is started. Download callbacks and player broadcasts
 * write status values to the local database and then call mDataProvider.refreshData to redraw the
 * list. onAttach must run before onCreate and onCreateView, because it sets mCtx and builds the
 * provider and adapter that they use.
 */
package com.talralix.webcast.EventDetail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.audio.AndroidBuildingMusicPlayerActivity;
import com.talralix.webcast.audio.MusicService;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.download.DownloadOperation;
import com.talralix.webcast.expand.ExpandableListAdapter;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.file.SEFileSystem;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.newdownload.DownloadHelper;
import com.talralix.webcast.pdfViewer.PDFViewActivity;
import com.talralix.webcast.player.PlayerActivity;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.NetworkStatus;
import com.talralix.webcast.utils.PermissionInterface;
import com.talralix.webcast.utils.Utils;
import com.talralix.webcast.wizard.AppStartDownloadLocationChoice;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the adapter's click listener and as a listener for each DownloadOperation it knows of.
 * Listeners are attached in onCreate and fetchAvailableServers and detached in onDestroy, so
 * progress and completion callbacks reach this instance only while it exists.
 */
public class EventDetailFragment extends BaseFragment implements ExpandableListAdapter.EventDetailListener, DownloadOperation.IDownloadOperationListener {

    /**
     * Built in onAttach. It is cleared and refreshed after downloads, deletes, favorite toggles
     * and player broadcasts, and it is also given the list view in onCreateView.
     */
    EventDetailExpandableDataProvider mDataProvider;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    /**
     * Event key taken from the arguments. Many methods here take a wbcst_satsang_list parameter
     * that is also named mEvent and hides this int, so those methods reach it as this.mEvent or
     * EventDetailFragment.this.mEvent.
     */
    int mEvent;
    boolean isMyFavorite;
    boolean isMyDownloads;
    /**
     * Host activity, cast and stored in onAttach. onCreate and every action method depend on it
     * already being set.
     */
    AppCompatActivity mCtx;
    public static String TAG = "EventDetailFragment";
    private wbcst_satsang_list mEventList;
    public Typeface mFUbantu_R;

    PlayerEventReceiver eventReceiver;
    private LinearLayoutManager mLayoutManager;
    /**
     * Path returned by Utils.decrypt for the PDF being viewed. onActivityResult deletes this file
     * when the viewer with request code 10001 returns.
     */
    String mFilePath = null;
    /**
     * mType, mAction, mEventList and mPosition hold the last tapped action. This lets
     * onDownloadClicked run it later without arguments, once a storage permission request has been
     * answered.
     */
    private String mType;
    private String mAction;
    private int mPosition;
    AlertDialog networkChangeAlert;

    /**
     * List obtained from the application in onCreate. It is searched by media id, grows when
     * fetchAvailableServers starts a new download, and shrinks when a download is stopped,
     * succeeds or fails.
     */
    private List<DownloadOperation> currentDownloads;
    /**
     * True while a permission request started by viewClicked is pending. onResume skips its
     * refresh while this is set, and onDownloadClicked clears it.
     */
    private boolean isFromAppPermission = false;

    EventDetailFragmentListener listener;

    /**
     * The host activity has to implement this interface, because loadMenu casts mCtx to it without
     * checking.
     */
    public interface EventDetailFragmentListener {

        void loadMenu(String url);
    }

    /**
     * The three keys written here are read back in onCreate, with 0 and false as the defaults when
     * a key is absent.
     */
    public static EventDetailFragment newInstance(int mEvent, boolean myFavorites, boolean myDownloads) {
        EventDetailFragment eventDetailFragment = new EventDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("event_key", mEvent);
        bundle.putBoolean("myfavorites", myFavorites);
        bundle.putBoolean("mydownloads", myDownloads);
        eventDetailFragment.setArguments(bundle);

        return eventDetailFragment;
    }

    /**
     * Stores the action first, so the permission path can replay it. On API 23 and above the
     * action runs at once only if storage permission is already granted. Otherwise the fragment is
     * marked as waiting, and onRequestPermissionsResult later calls onDownloadClicked. Below API
     * 23 the action always runs at once.
     */
    @Override
    public void viewClicked(String mType, String mAction, wbcst_satsang_list mEventList, int mPosition) {
        this.mType = mType;
        this.mAction = mAction;
        this.mEventList = mEventList;
        this.mPosition = mPosition;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Utils.checkAndRequestPermissions(Utils.PERMISSION_STORAGE_ARRAY, Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS, this)) {
                onDownloadClicked();
            } else {
                isFromAppPermission = true;
            }
        } else {
            onDownloadClicked();
        }

    }

    /**
     * Dispatches on the stored mAction string, and an unknown action does nothing. For "play"
     * every type other than "audio" goes to playVideo; for example "hdvideo" takes the video path.
     * The pending flag is cleared first, so the next onResume refreshes again.
     */
    private void onDownloadClicked() {
        isFromAppPermission = false;
        if (mAction.equals("play")) {
            if (mType.equals("audio")) {
                playAudio(mType, mEventList);
            } else {
                playVideo(mType, mEventList);
            }
        } else if (mAction.equals("pause")) {
            pauseAudio(mEventList);
        } else if (mAction.equals("download")) {
            download(mType, mEventList);
        } else if (mAction.equals("pause_download")) {
            pauseDownload(mType, mEventList, mPosition);
        } else if (mAction.equals("stop_download")) {
            stopDownload(mType, mEventList, mPosition);
        } else if (mAction.equals("favorite")) {
            favClicked(mEventList, mPosition);
        } else if (mAction.equals("delete")) {
            delete(mType, mEventList, mPosition);
        } else if (mAction.equals("read")) {
            openPdfViewer(mType, mEventList);
        }
    }

    /**
     * Opens a downloaded PDF in PDFViewActivity. Before that it checks that the stored local path
     * ends in "pdf", and it decrypts the path when Utils.decrypt returns one.
     */
    private void openPdfViewer(String mType, wbcst_satsang_list mEventList) {
        String filePath = "";
        wbcst_satsang_media_details mediaObjectByType = mEventList.getMediaObjectByType(mType);
        List<part_details> partslist = mediaObjectByType.getPartsList(mCtx.getApplicationContext());

        // The loop keeps only the last part's path. With an empty parts list the path stays "" and
        // fails the check below, which shows the download error alert.
        for (part_details objPart_details : partslist) {
            filePath = objPart_details.getPath_to_localfile();
        }

        if(filePath!=null && filePath.endsWith("pdf")) {

            // When decrypt returns null, the viewer gets the stored path unchanged, and
            // onActivityResult has nothing to delete.
            mFilePath = Utils.decrypt(filePath);

            Intent in = new Intent(mCtx, PDFViewActivity.class);
            in.putExtra("pdfFilePath", mFilePath != null ? mFilePath : filePath);
            in.putExtra("pdfName", mEventList.getWebcastAppEventName());
            in.putExtra("duration", mEventList.getDuration());
            in.putExtra("satsang_id", mEventList.getSatsang_id());
            // Request code 10001 lets onActivityResult recognise this return and remove the
            // decrypted copy.
            startActivityForResult(in, 10001);
        }else {
            ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), "Error in downloading,Please try to download again ");
        }

    }

    /**
     * Handles two request codes. Code 10001 deletes the decrypted PDF. The storage permission code
     * replays viewClicked with the stored fields, which checks the permission again before acting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10001 && mFilePath != null) {
            new File(mFilePath).delete();
        }
        if (requestCode == Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS) {
            viewClicked(mType, mAction, mEventList, mPosition);
        }
    }

    /**
     * The body is posted to a Handler on the calling thread's looper and runs one second later.
     * The media plays from local files when download_status is 2. Otherwise it streams through
     * fetchAvailableServers if the event's flag allows "play", and if not, an add-package alert is
     * shown.
     */
    private void playAudio(String mType, final wbcst_satsang_list mEvent) {
        final String mMediaType = mType;
        new Handler().postDelayed(new Runnable() {
            public void run() {

                wbcst_satsang_media_details audioDeatils = mEvent.getMediaObjectByType(mMediaType);

                if (audioDeatils.getDownload_status().equals(2)) { //Download completed
                    // Play status 5 is the same value PlayerEventReceiver writes for AUDIO_RESUME
                    // and fetchAvailableServers writes when it starts audio.
                    updateStateInDb("play", 5, audioDeatils);
                    String type = "audio";
                    ArrayList<HashMap<String, String>> audioFiles = buildAVFileArray(type, mEvent, audioDeatils, null);
                    // buildAVFileArray already uses local paths for existing files.
                    // replaceFilePathToUrl then forces each url to the part's stored path, but
                    // only when the entry count equals no_parts.
                    replaceFilePathToUrl(type, mEvent, audioFiles, audioDeatils);
                    HashMap<String, String> options = getAVOptions(mEvent, audioDeatils);

                    // getAVOptions returns an empty map when no part has a saved pause time. The
                    // defaults start the first part from zero.
                    if (options.size() == 0) {
                        options.put("index", "0");
                        options.put("pauseTime", "0");
                    }
                    // Any running MusicService is stopped before the new player activity is
                    // launched, so the two players do not run at once.
                    if (SEApplication.getInstance().getMusicService() != null) {
                        SEApplication.getInstance().getMusicService().stop();
                    }

                    Intent intent = new Intent(mCtx, AndroidBuildingMusicPlayerActivity.class).
                            putExtra("content_uri", audioFiles).
                            putExtra("content_id", "-1").
                            putExtra("content_type", PlayerActivity.TYPE_MP3).
                            putExtra("action", "com.srmd.audioPlayer.AUDIO_PLAY").
                            putExtra("content_options", options);
                    mCtx.startActivity(intent);
                } else if (Utils.isOperationAllowed(mEvent.getDownloadFlagByType(mMediaType, "play"))) {
                    fetchAvailableServers(mMediaType, "play", mEvent, audioDeatils);
                } else {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.audio_play_add_package));
                }
            }
        }, 1000);
    }

    /**
     * When MusicService is running, only the pause broadcast is sent, and PlayerEventReceiver
     * records the pause and refreshes. Otherwise play status 0 is written directly and the list is
     * refreshed here.
     */
    private void pauseAudio(wbcst_satsang_list mEvent) {
        wbcst_satsang_media_details mediaObjectByType = mEvent.getMediaObjectByType("audio");
        boolean isMusicServiceRunning = Utils.isMusicServiceRunning(MusicService.class, mCtx);
        if (isMusicServiceRunning) {
            mCtx.sendBroadcast(new Intent("com.srmd.audioPlayer.AUDIO_PAUSE"));
        } else {
            updateStateInDb("pause", 0, mediaObjectByType);
            mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);
        }

    }

    /**
     * Any active music is told to stop through AUDIO_INTERRUPTED before the video path runs. Local
     * playback with play status 7 happens only when download_status is 4. Otherwise the video
     * streams if allowed, or an add-package alert is shown.
     */
    private void playVideo(String mType, wbcst_satsang_list mEvent) {

        boolean isPlaying = isAudioPlaying();
        if (isPlaying) {
            mCtx.sendBroadcast(new Intent("com.srmd.audioPlayer.AUDIO_INTERRUPTED"));
        }

        wbcst_satsang_media_details videoDetails = mEvent.getMediaObjectByType(mType);
        if (videoDetails.getDownload_status().equals(4)) {    //Downloaded and Paused
            updateStateInDb("play", 7, videoDetails);

            ArrayList<HashMap<String, String>> videoFiles = buildAVFileArray("video", mEvent, videoDetails, null);
            replaceFilePathToUrl("video", mEvent, videoFiles, videoDetails);

            HashMap<String, String> options = getAVOptions(mEvent, videoDetails);
            if (options.size() == 0) {
                options.put("index", "0");
                options.put("pauseTime", "0");
            }

            Intent intent = new Intent(mCtx, PlayerActivity.class).
                    putExtra("content_uri", videoFiles).
                    putExtra("content_id", "-1").
                    putExtra("content_type", PlayerActivity.TYPE_MP4).
                    putExtra("action", "com.srmd.audioPlayer.AUDIO_PLAY").
                    putExtra("content_options", options);
            mCtx.startActivity(intent);
        } else if (Utils.isOperationAllowed(mEvent.getDownloadFlagByType(mType, "play"))) {
            fetchAvailableServers(mType, "play", mEvent, videoDetails);
        } else {
            ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.video_play_add_package));
        }
    }

    /**
     * Index always equals i. The overwrite applies only when the list is non-empty and its size
     * matches no_parts. For example, 3 entries with no_parts 3 each get part i's local path as
     * url, while 3 entries with no_parts 4 are left unchanged. The parts list is fetched again on
     * each pass.
     */
    private void replaceFilePathToUrl(String type, wbcst_satsang_list mEvent, ArrayList<HashMap<String, String>> audioFiles, wbcst_satsang_media_details audioDeatils) {
        if (audioFiles != null && audioDeatils != null && audioFiles.size() != 0 && audioDeatils.getNo_parts() != 0 && audioFiles.size() == audioDeatils.getNo_parts()) {
            int index = 0;

            for (int i = 0; i < audioFiles.size(); i++) {

                HashMap<String, String> map = audioFiles.get(i);

                List<part_details> partlist = audioDeatils.getPartsList(getContext());

                part_details part_details = partlist.get(index);
                String filePath = part_details.getPath_to_localfile();
                map.put("url", filePath);
                index++;
            }
        }
    }

    /**
     * Starts a download only after checking the selected storage location. If no file system is
     * found, or its available space reads -1, the location chooser opens with appStart false and
     * nothing is downloaded.
     */
    private void download(String mType, final wbcst_satsang_list mEvent) {

        SEFileManager fileManager = SEFileManager.getInstance(mCtx.getApplicationContext());
        SEFileSystem fileSystem = fileManager.getFileSystemByType(SharedPreferencesManager.getInstance(mCtx.getApplicationContext()).getValue("selected_download_location"));

        if (!Utils.isNotEmpty(fileSystem) || fileSystem.getAvailableSpace() == -1) {

            Intent intent = new Intent(mCtx, AppStartDownloadLocationChoice.class);
            intent.putExtra("appStart", false);
            mCtx.startActivity(intent);
            return;
        }

        float availableSpace = fileSystem.getAvailableSpace();

        final String mType1 = mType;
        final wbcst_satsang_list mEvent1 = mEvent;
        final wbcst_satsang_media_details audioDetails = mEvent.getMediaObjectByType(mType);
        // The event's download flag for this type decides between the network checks below and the
        // add-package path in the else branch.
        if (Utils.isOperationAllowed(mEvent.getDownloadFlagByType(mType, "download"))) {

            NetworkStatus networkStatus = NetworkStatus.getInstance(mCtx.getApplicationContext());
            // When offline, an alert is shown for audio, video and hdvideo. Other types get no
            // message and nothing starts.
            if (!networkStatus.isOnline()) {
                if (mType.equals("audio")) {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.audio_download_offline));
                } else if (mType.equals("video") || mType.equals("hdvideo")) {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.video_download_offline));
                }
            } else if (networkStatus.getNetworkType() != ConnectivityManager.TYPE_WIFI) {
                // On any connection other than Wi-Fi, each type gets its own confirmation text,
                // and the last else covers every unnamed type with the hires PDF text. The
                // download starts only from a confirming click.
                if (mType.equals("audio")) {

                    ((SEApplication) mCtx.getApplication()).showConfirm(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.audio_download_3G),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The listeners use the final copies mType1, mEvent1 and
                                    // audioDetails, because an anonymous class can capture only
                                    // final or effectively final locals.
                                    fetchAvailableServers(mType1, "download", mEvent1, audioDetails);
                                    dialog.cancel();
                                }
                            });
                } else if (mType.equals("video")) {
                    ((SEApplication) mCtx.getApplication()).showConfirm(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.video_download_3G),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchAvailableServers(mType1, "download", mEvent1, audioDetails);
                                    dialog.cancel();
                                }
                            });
                } else if (mType.equals("hdvideo")) {
                    ((SEApplication) mCtx.getApplication()).showConfirm(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.hdvideo_download_3G),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchAvailableServers(mType1, "download", mEvent1, audioDetails);
                                    dialog.cancel();
                                }
                            });
                } else if (mType.equals("pdf")) {
                    ((SEApplication) mCtx.getApplication()).showConfirm(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.pdf_download_3G),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchAvailableServers(mType1, "download", mEvent1, audioDetails);
                                    dialog.cancel();
                                }
                            });
                } else {
                    ((SEApplication) mCtx.getApplication()).showConfirm(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.hirespdf_download_3G),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchAvailableServers(mType1, "download", mEvent1, audioDetails);
                                    dialog.cancel();
                                }
                            });
                }
            } else {
                // On Wi-Fi the download starts without asking.
                fetchAvailableServers(mType1, "download", mEvent1, audioDetails);
            }

        } else {

            // When downloading is not allowed, a device id that is empty or "-1" opens the
            // AddPackage web page. A device that has an id gets an alert instead: the audio text
            // for audio and the video text for every other type.
            String deviceId = SharedPreferencesManager.getInstance(mCtx.getApplicationContext()).getValue("deviceid");

            if (Utils.isEmpty(deviceId) || deviceId.equals("-1")) {
                String webUrl = Utils.formLoginUrl(mCtx.getApplicationContext(), "AddPackage");
                Intent in = new Intent(mCtx, SEWebViewActivity.class);
                in.putExtra("web_url", webUrl);
                mCtx.startActivity(in);
            } else {
                if (mType.equals("audio")) {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.audio_add_package));
                } else {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, mCtx.getString(R.string.app_name), mCtx.getString(R.string.video_add_package));
                }
            }
        }
    }

    /**
     * Walks part ids 1 through no_parts and skips ids with no row. For each part it cancels any
     * download for it, deletes its local file and clears its row. Then it resets the media's
     * download status and percentage to 0 and redraws the list.
     */
    private void delete(String mType, final wbcst_satsang_list mEvent, int mPosition) {

        wbcst_satsang_media_details mediaObjectByType = mEvent.getMediaObjectByType(mType);
        DatabaseDao partDR = new DatabaseDao(mCtx.getApplicationContext(), part_details.class);

        for (int i = 1; i <= mediaObjectByType.getNo_parts(); i++) {

            part_details part = mediaObjectByType.getPartByPartId(mCtx.getApplicationContext(), i);
            if (part == null)
                continue;

            String filePath = part.getPath_to_localfile();
            // The key uses the same encoding as the mediaKey in buildAVFileArray, so
            // cancelDownload can match the running part.
            String mediaKey = Utils.getEncodedFileName(mType, mEvent.getSatsang_id(), mediaObjectByType.getMedia_id(), part.getPart_id());
            if (mediaObjectByType != null) {
                // The media's url is set to this part's local path just before the media object is
                // handed to cancelDownload.
                mediaObjectByType.setUrl(filePath);
                DownloadHelper.getHelper().cancelDownload(mediaObjectByType, mediaKey);
            }

            if (Utils.isNotEmpty(filePath)) {
                SEFileManager fileManager = SEFileManager.getInstance(mCtx.getApplicationContext());
                fileManager.deleteFile(filePath);
            }

            part.setFlg_is_downloaded(0);
            part.setPath_to_localfile(null);

            // The row is cleared with a raw query passed through the "query" extra. The in-memory
            // part is changed to match just above.
            Object queryString = "update part_details set path_to_localfile=null" + " ," + "flg_is_downloaded=0" + " where id=" + part.getId();
            Map extras = new HashMap();
            extras.put("query", queryString);
            partDR.update(part, new Parameters(null, extras, false), null);
        }
        mediaObjectByType.setDownload_status(0);
        mediaObjectByType.setPercentage_completed(0);

        DatabaseDao mediaDetailsDR = new DatabaseDao(mCtx.getApplicationContext(), wbcst_satsang_media_details.class);
        // insert persists the changed media row, as updateStateInDb does.
        mediaDetailsDR.insert(mediaObjectByType, null, null);

        mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);
    }

    /**
     * Pausing keeps the operation in currentDownloads, so a later download of the same media finds
     * and reuses it. When no operation exists, the stored download status is reset to 0 so the
     * list no longer shows it as downloading.
     */
    private void pauseDownload(String mType, final wbcst_satsang_list mEvent, int mPosition) {
        wbcst_satsang_media_details mediaObjectByType = mEvent.getMediaObjectByType(mType);
        DownloadOperation mDownloadOperation = getDownloadOperationByMediaId(mediaObjectByType.getMedia_id());
        if (Utils.isNotEmpty(mDownloadOperation)) {
            mDownloadOperation.pauseDownload();
        } else {
            resetDownloadFlagInDb(mediaObjectByType);
        }

        mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);
    }

    /**
     * Stopping removes the operation from currentDownloads, so the next download of this media
     * builds a new DownloadOperation. Without an operation it resets the stored status in the same
     * way pauseDownload does.
     */
    private void stopDownload(String mType, final wbcst_satsang_list mEvent, int mPosition) {
        wbcst_satsang_media_details mediaObjectByType = mEvent.getMediaObjectByType(mType);
        DownloadOperation mDownloadOperation = getDownloadOperationByMediaId(mediaObjectByType.getMedia_id());
        if (Utils.isNotEmpty(mDownloadOperation)) {
            mDownloadOperation.stopDownload();
            currentDownloads.remove(mDownloadOperation);
        } else {
            resetDownloadFlagInDb(mediaObjectByType);
        }
        mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);
    }

    /**
     * Toggles the favorite flag. An empty value or any value other than 1 becomes 1, and 1 becomes
     * 0. The new value is set on the object and written by a raw query keyed on satsang_id before
     * the list refreshes.
     */
    private void favClicked(final wbcst_satsang_list mEvent, int mPosition) {
        if (Utils.isNotEmpty(mEvent)) {
            Integer fav = 1;
            if (!Utils.isEmpty(mEvent.getIsFavorite()) && mEvent.getIsFavorite() == 1) {
                fav = 0;
            }
            mEvent.setIsFavorite(fav);

            DatabaseDao wcDR = new DatabaseDao(mCtx.getApplicationContext(), wbcst_satsang_list.class);
            Object queryString = "update wbcst_satsang_list set " + "isFavorite=" + fav + " where satsang_id=" + mEvent.getSatsang_id();

            Map extras = new HashMap();
            extras.put("query", queryString);
            wcDR.update(mEvent, new Parameters(null, extras, false), null);

            mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);
        }
    }


    /**
     * Builds the download list with one map per part. The default "D" URL is replaced by a
     * non-blank server URL from the response. When mListResponse is null, every map stays empty,
     * because url and file_size are put only inside the response branch.
     */
    private List<Map<String, String>> buildFileArray(wbcst_satsang_list mEvent, wbcst_satsang_media_details audioDeatils, ArrayList<Map<String, Object>> mListResponse) {
        List<part_details> partlist = audioDeatils.getPartsList(mCtx.getApplicationContext());
        List<Map<String, String>> mediaWithParts = new ArrayList<Map<String, String>>();

        for (part_details part_details : partlist) {
            Map<String, String> objMap = new HashMap<String, String>();

            String fileUrl = Utils.formFileUrl(mCtx.getApplicationContext(), mEvent.getEvent().getEvent_id(),
                    part_details.getPart_id(), audioDeatils.getMedia_id(), "D");

            String fileSize = "0";
            if (mListResponse != null) {
                String availableUrl = getAvailableUrl(mListResponse, part_details);
                if (Utils.isNotEmpty(availableUrl)) {
                    fileUrl = availableUrl;
                }
                // A size of "0" goes through parseInt below. A null size makes Integer.parseInt
                // throw, and the download branch of fetchAvailableServers catches that as a start
                // error.
                fileSize = getFileSize(mListResponse, part_details);

                objMap.put("url", fileUrl);
                objMap.put("file_size", fileSize);

                // A zero size or a blank URL triggers an error email, but the part is still added
                // to the list.
                if (Integer.parseInt(fileSize) == 0) {
                    Utils.sendErrorEmail(mCtx.getApplicationContext(), "File size is 0 for part id=" + part_details.getPart_id() + " and media id=" + part_details.getMedia_id());
                }

                if (Utils.isEmpty(fileUrl)) {
                    Utils.sendErrorEmail(mCtx.getApplicationContext(), "File url is blank for part id=" + part_details.getPart_id() + " and media id=" + part_details.getMedia_id());
                }
            }
            mediaWithParts.add(objMap);
        }

        return mediaWithParts;
    }

    /**
     * Builds the player's part list. A part whose local file exists plays from disk; any other
     * part streams from a "P" URL, which a non-blank server URL replaces. mediaKey uses
     * the same encoding that delete uses to cancel downloads.
     */
    private ArrayList<HashMap<String, String>> buildAVFileArray(String mediaType, wbcst_satsang_list mEvent, wbcst_satsang_media_details avDeatils, ArrayList<Map<String, Object>> mListResponse) {
        // Each part is added in list order, so index i of the result lines up with the part order
        // that getAVOptions and replaceFilePathToUrl count through.
        List<part_details> partlist = avDeatils.getPartsList(mCtx.getApplicationContext());
        ArrayList<HashMap<String, String>> mediaWithParts = new ArrayList<HashMap<String, String>>();

        for (part_details part_details : partlist) {
            HashMap<String, String> objMap = new HashMap<String, String>();

            String fileUrl = part_details.getPath_to_localfile();
            // The empty branch keeps the local path as the url.
            if (Utils.isNotEmpty(fileUrl) && Utils.fileExists(fileUrl)) {// Download is complete, file exists locally
            } else { // Download is incomplete, file should be streamed
                fileUrl = Utils.formFileUrl(mCtx.getApplicationContext(), mEvent.getEvent().getEvent_id(), part_details.getPart_id(), avDeatils.getMedia_id(), "P");

                if (mListResponse != null) {
                    String availableUrl = getAvailableUrl(mListResponse, part_details);
                    if (Utils.isNotEmpty(availableUrl)) {
                        fileUrl = availableUrl;
                    }
                }
            }

            objMap.put("url", fileUrl);
            // mediaId, duration and both titles are the same for every part. Only url and mediaKey
            // change from part to part.
            objMap.put("mediaId", avDeatils.getMedia_id().toString());
            objMap.put("duration", mEvent.getDuration());
            objMap.put("satsangTitle", mEvent.getWebcastAppEventName());
            objMap.put("eventTitle", mEvent.getEvent().getWebcastAppProductName());
            objMap.put("mediaKey", Utils.getEncodedFileName(mediaType, mEvent.getSatsang_id(), avDeatils.getMedia_id(), part_details.getPart_id()));
            mediaWithParts.add(objMap);
        }

        return mediaWithParts;
    }

    /**
     * Finds the resume point. The last part with a non-zero pause time wins, with its list index
     * as "index". For example, pause times 0, 12000, 0 give index 1 and pauseTime 12000.
     * updatePauseTimeAndStateInDb zeroes the other parts first, so normally at most one part
     * qualifies.
     */
    private HashMap<String, String> getAVOptions(wbcst_satsang_list mEvent, wbcst_satsang_media_details avDeatils) {
        HashMap<String, String> contentOptions = new HashMap<String, String>();

        int index = 0;

        List<part_details> partlist = avDeatils.getPartsList(mCtx.getApplicationContext());
        for (part_details part_details : partlist) {
            if (Utils.isNotEmpty(part_details.getPause_time()) && part_details.getPause_time() != 0) {
                contentOptions.put("index", Integer.toString(index));
                contentOptions.put("pauseTime", part_details.getPause_time().toString());
            }
            index++;
        }

        return contentOptions;
    }

    /**
     * Runs after onAttach, so mCtx is already set. The fragment registers as a listener on every
     * download already in the list, so their progress and results update this list as well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mEvent = bundle.getInt("event_key", 0);
        isMyFavorite = bundle.getBoolean("myfavorites",false);
        isMyDownloads = bundle.getBoolean("mydownloads",false);

        currentDownloads = ((SEApplication) mCtx.getApplication()).getDownloads();
        if (Utils.isNotEmpty(currentDownloads)) {
            for (DownloadOperation download : currentDownloads) {
                download.addListener(this);
            }
        }
    }

    /**
     * The adapter built in onAttach is attached here, and the provider gets the list view it will
     * update.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View root = inflator.inflate(R.layout.expand_activity_main, container, false);

        expandableListView = (ExpandableListView) root.findViewById(R.id.expandableListView);
        expandableListView.setAdapter(expandableListAdapter);
        mDataProvider.setExpandableListView(expandableListView);

        // Listview Group expanded listener
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Returning false leaves child clicks unconsumed.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        return root;
    }

    /**
     * Builds the provider, then the adapter with the provider, the font field and this fragment as
     * its listener, then links the adapter back into the provider. The receiver is registered here
     * and unregistered in onDestroy.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity.
        mCtx = (AppCompatActivity) context;
        mDataProvider = new EventDetailExpandableDataProvider(mCtx.getApplicationContext());
        // mFUbantu_R is passed as it stands at attach time, and nothing in this class assigns it.
        expandableListAdapter = new ExpandableListAdapter(mDataProvider, mCtx,mFUbantu_R,EventDetailFragment.this);
        mDataProvider.addEventDetailAdapter(expandableListAdapter);
        mDataProvider.setParentActivity(mCtx);


        eventReceiver = new PlayerEventReceiver();
        // One receiver instance is registered with five filters. The single unregisterReceiver
        // call in onDestroy removes all five registrations.
        mCtx.registerReceiver(eventReceiver, new IntentFilter("com.srmd.audioPlayer.AUDIO_PAUSE"));
        mCtx.registerReceiver(eventReceiver, new IntentFilter("com.srmd.audioPlayer.AUDIO_STOP"));
        mCtx.registerReceiver(eventReceiver, new IntentFilter("com.srmd.audioPlayer.AUDIO_RESUME"));
        mCtx.registerReceiver(eventReceiver, new IntentFilter("com.srmd.videoPlayer.VIDEO_PAUSE"));
        mCtx.registerReceiver(eventReceiver, new IntentFilter("com.srmd.videoPlayer.VIDEO_STOP"));
    }


    /**
     * Turns player broadcasts into database writes: the pause position of a part and the play
     * status of its media. For audio events it also redraws the whole list.
     */
    public class PlayerEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.srmd.audioPlayer.AUDIO_PAUSE") || intent.getAction().equals("com.srmd.videoPlayer.VIDEO_PAUSE") || intent.getAction().equals("com.srmd.audioPlayer.AUDIO_STOP") || intent.getAction().equals("com.srmd.videoPlayer.VIDEO_STOP") || intent.getAction().equals("com.srmd.audioPlayer.AUDIO_RESUME")) {
                Bundle extras = intent.getExtras();
                if (Utils.isNotEmpty(extras)) {
                    // MediaID arrives as a String and goes through Integer.parseInt, so it must be
                    // numeric. PartNum and pauseTime read as 0 when absent.
                    String mediaId = extras.getString("MediaID");
                    int mediaPartId = extras.getInt("PartNum");
                    long pauseTime = extras.getLong("pauseTime");

                    // AUDIO_PAUSE maps to 6, AUDIO_RESUME to 5 and VIDEO_PAUSE to 8. AUDIO_STOP
                    // and VIDEO_STOP fall to the default 0.
                    int playStatus = 0;
                    switch (intent.getAction()) {
                        case "com.srmd.audioPlayer.AUDIO_PAUSE":
                            playStatus = 6;
                            break;
                        case "com.srmd.audioPlayer.AUDIO_RESUME":
                            playStatus = 5;
                            break;
                        case "com.srmd.videoPlayer.VIDEO_PAUSE":
                            playStatus = 8;
                            break;
                        default:
                            playStatus = 0;
                            break;
                    }

                    updatePauseTimeAndStateInDb(Integer.parseInt(mediaId), mediaPartId, pauseTime, playStatus);

                }
                // Only the three audio actions clear the list and refresh. Video pause and stop
                // change the database without redrawing here.
                if (intent.getAction().equals("com.srmd.audioPlayer.AUDIO_STOP") || intent.getAction().equals("com.srmd.audioPlayer.AUDIO_PAUSE") || intent.getAction().equals("com.srmd.audioPlayer.AUDIO_RESUME")) {
                    mDataProvider.clearList();
                    mDataProvider.refreshData(mEvent, isMyFavorite, true,isMyDownloads);
                }
            }


        }
    }

    /**
     * The "L" tag plus the media id marks the progress layout shown in fetchAvailableServers.
     * Success hides it, drops the finished operation from the list and refreshes.
     */
    @Override
    public void onDownloadSuccess(wbcst_satsang_list mEvent, String mMediaId, String pid) {
        Utils.appendSystemLog();
        LinearLayout layout = (LinearLayout) expandableListView.findViewWithTag("L" + mMediaId);
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
        }
        DownloadOperation mDownloadOperation = getDownloadOperationByMediaId(Integer.parseInt(mMediaId));
        currentDownloads.remove(mDownloadOperation);
        mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);
    }

    @Override
    public void onDownloadError(wbcst_satsang_list mEvent, final String mMediaId, String mErrorCode) {
        Utils.appendSystemLog();
        Utils.sendCrashlytics(TAG, "Download Error");
        // Returns when the fragment is detached, after logging, so that it never touches views,
        // strings or the activity without a host.
        if(!isAdded()||getActivity()==null)
            return;

        System.out.println("Download Error");
        LinearLayout layout = (LinearLayout) expandableListView.findViewWithTag("L" + mMediaId);
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
        }
        DownloadOperation mDownloadOperation = getDownloadOperationByMediaId(Integer.parseInt(mMediaId));
        currentDownloads.remove(mDownloadOperation);
        mDataProvider.refreshData(this.mEvent, isMyFavorite, false,isMyDownloads);

        // ERROR_REQUEST_NOT_FOUND gets no alert. Every other code, and an empty code, shows the
        // same download_error message.
        if (Utils.isNotEmpty(mErrorCode)) {
            if (!mErrorCode.equals("ERROR_REQUEST_NOT_FOUND")) {
                if (mErrorCode.equals("ERROR_FILE_ERROR")) {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, getString(R.string.app_name), mCtx
                            .getString(R.string.download_error));
                } else {
                    ((SEApplication) mCtx.getApplication()).showAlert(mCtx, getString(R.string.app_name), mCtx
                            .getString(R.string.download_error));
                }
            }
        } else {
            ((SEApplication) mCtx.getApplication()).showAlert(mCtx, getString(R.string.app_name), mCtx
                    .getString(R.string.download_error));
        }

    }

    /**
     * Finds the views on the calling thread and applies the changes inside runOnUiThread. The
     * one-element array lets the runnable rewrite the value it captured.
     */
    @Override
    public void onDownloadProgress(final int mMediaId, final long percentage) {
        final long[] prog = {percentage};

        if (expandableListView != null) {
            final CircularProgressView mCircularProgressView = (CircularProgressView) expandableListView.findViewWithTag("P" + mMediaId);
            mCtx.runOnUiThread(new Runnable() {
                public void run() {
                    // A value of 0 leaves the circular view untouched, and -1 sets it to 0. The
                    // text is updated in both cases: 42 shows "42%", while 0 and -1 both show
                    // "0%".
                    if (mCircularProgressView != null && prog[0] != 0) {
                        if (prog[0] == -1) {
                            prog[0] = 0;
                        }
                        mCircularProgressView.setProgress(new Long(prog[0]).intValue());
                    }
                    if (expandableListView != null) {
                        TextView tv = (TextView) expandableListView.findViewWithTag("T" + mMediaId);
                        if (tv != null) {
                            if (prog[0] == -1) {
                                prog[0] = 0;
                            }
                            tv.setText(new Long(prog[0]).intValue() + "%");
                        }
                    }
                }
            });
        }
    }


    /**
     * The stopped operation leaves the list, so a later download of this media creates a new one.
     */
    @Override
    public void onStopDownload(int mMediaId) {
        DownloadOperation mDownloadOperation = getDownloadOperationByMediaId(mMediaId);
        currentDownloads.remove(mDownloadOperation);
        mDataProvider.refreshData(mEvent, isMyFavorite, false,isMyDownloads);
    }

    /**
     * Only redraws; the operation stays in the list.
     */
    @Override
    public void onNetworkChange(int i, String s) {
        mDataProvider.refreshData(mEvent, isMyFavorite, false,isMyDownloads);
        Utils.appendSystemLog();
    }

    /**
     * The paused operation stays in currentDownloads, so pressing download again resumes it
     * through fetchAvailableServers.
     */
    @Override
    public void onPauseDownload(int mMediaId) {
        Utils.appendSystemLog();
        mDataProvider.refreshData(mEvent, isMyFavorite, false,isMyDownloads);
    }

    /**
     * Linear search that returns the first operation whose event resolves, for its own type, to
     * the given media id. It returns null when none matches.
     */
    private DownloadOperation getDownloadOperationByMediaId(int mMediaId) {
        DownloadOperation mDownloadOperation = null;
        for (DownloadOperation download : currentDownloads) {
            wbcst_satsang_media_details mediaObjectByType = download.getmEvent().getMediaObjectByType(download.getmType());
            int mediaId = mediaObjectByType.getMedia_id();
            if (mediaId == mMediaId) {
                mDownloadOperation = download;
                break;
            }
        }

        return mDownloadOperation;
    }

    /**
     * Requests the server list for this satsang and media, using "D" for download and "P" for
     * every other operation. A loader is shown while the request runs. The response then drives
     * external playback, a download start, or a player launch.
     */
    private void fetchAvailableServers(final String mMediaType, final String mOperation, final wbcst_satsang_list mEvent, final wbcst_satsang_media_details avDeatils) {
        String urlType = mOperation.equals("download") ? "D" : "P";
        String finalUrl = Utils.formAvailableServerUrl(mCtx.getApplicationContext(),
                mEvent.getSatsang_id(), avDeatils.getMedia_id(), urlType);

        Map params = new HashMap();

        RemoteAction mRemoteAction = new RemoteAction(mCtx.getApplicationContext(), "", finalUrl, false);
        // The loader is shown only while the activity is not finishing. A failure to show it is
        // reported and the request still goes out.
        if (!mCtx.isFinishing()) {

            try {
                AppProgressDialog.showLoader(mCtx, mCtx.getString(mCtx.getApplicationInfo().labelRes),
                        mCtx.getString(R.string.initialising), false);
            } catch (Exception e) {
                Utils.sendCrashlytics(TAG, "Dialog error");
            }

        }

        mRemoteAction.execute(params, new RemoteServiceCallback() {

            @Override
            public void onError(Object response) {
                // Errors hide the loader and alert only while the activity is still alive.
                AppProgressDialog.hideLoader();
                if (!mCtx.isFinishing()) {
                    ((SEApplication)mCtx.getApplication()).showAlert(mCtx,mCtx.getString(R.string.app_name), mCtx.getString(R.string.download_start_error));
                }
            }

            @Override
            public void onSuccess(Object response, Object extra) {
                AppProgressDialog.hideLoader();
                JSONObject videoUrl = null;
                ArrayList<Map<String, Object>> resobj = null;
                try {
                    // If parsing fails, resobj and videoUrl stay null. The builders then keep
                    // their formed URLs, and the external-player branch is skipped.
                    JSONObject objRe=new JSONObject(response.toString());
                    ObjectMapper mapper = new ObjectMapper();
                    resobj = mapper.readValue(objRe.get("EventWithAllParts").toString(),
                            new TypeReference<ArrayList<Map<String, Object>>>() {
                            });
                    videoUrl = objRe
                            .optJSONObject("ExtMediaDetails");
                } catch (Exception e) {
                    Utils.sendCrashlytics(TAG, e);

                    e.printStackTrace();
                }

                // External media takes over only for "play". A download always goes through the
                // part list.
                if (videoUrl!=null&mOperation.equals("play")) {
                    final String videoURL = videoUrl.optString("extMediaURL");

                    if (Utils.isNotEmpty(videoURL)) {
                        try {
                            Uri uri = Uri.parse(videoURL);
                            if (uri != null) {

                                // The code comes from the "v" query parameter, or else from the
                                // text after "v=". "start" is read as seconds and turned into
                                // milliseconds, so start=90 gives 90000, and with no start it is
                                // 0.
                                String vidCode = uri.getQueryParameterNames().contains("v") ? uri.getQueryParameter("v") : videoURL
                                        .substring(videoURL.indexOf("v=") + 2);
                                int vidStartTime = uri.getQueryParameterNames().contains("start") ? Integer.parseInt(uri
                                        .getQueryParameter("start")) * 1000 : 0;
                                final Intent intent1 = YouTubeStandalonePlayer.createVideoIntent(mCtx,
                                        "YOUR_YOUTUBE_API_KEY", vidCode, vidStartTime, true, false);
                                startActivity(intent1);

                            }
                        } catch (Exception e) {
                            // If parsing throws, the player gets the text after "v=" with start
                            // time 0.
                            final Intent intent = YouTubeStandalonePlayer.createVideoIntent(mCtx,
                                    "YOUR_YOUTUBE_API_KEY", videoURL.substring(videoURL.indexOf("v=") + 2), 0, true, false);
                            startActivity(intent);
                        }

                    } else {
                        Toast.makeText(mCtx.getApplicationContext(),
                                "Event cannot be played at this time. Please try again later", Toast.LENGTH_LONG)
                                .show();
                    }

                } else {

                    // Download branch. Any exception while preparing it shows
                    // download_start_error.
                    if (mOperation.equals("download")) {
                        try {
                            List<Map<String, String>> mMediaWithParts = buildFileArray(mEvent, avDeatils, resobj);

                            // Resumes after the parts already on disk. With 2 parts downloaded,
                            // currentPart is 3.
                            int currentPart = avDeatils.getDownloadedParts(mCtx.getApplicationContext()) + 1;
                            // An operation already in the list for this media, such as a paused
                            // one, is reused. Only a new one gets this fragment as listener and
                            // joins the list.
                            DownloadOperation download = getDownloadOperationByMediaId(avDeatils.getMedia_id());
                            if (Utils.isEmpty(download)) {
                                download = new DownloadOperation(mCtx.getApplicationContext(), mMediaWithParts, mEvent,
                                        currentPart, mMediaType);
                                download.addListener(EventDetailFragment.this);
                                currentDownloads.add(download);
                            }
                            download.prepareDownload();

                            // Download status is 3 for video and hdvideo, 13 for pdf and hirespdf,
                            // and 1 for any other type such as audio. The second line overrides
                            // the first for the two PDF types.
                            int playState = mMediaType.equals("video") || mMediaType.equals("hdvideo") ? 3 : 1;
                            playState = mMediaType.equals("pdf") || mMediaType.equals("hirespdf")? 13 : playState;
                            updateStateInDb(mOperation, playState, avDeatils);

                            if (expandableListView != null) {
                                // The tags follow the same "P", "PB" and "L" plus media id scheme
                                // as the progress callbacks. The front ring gets a maximum of 100,
                                // the back ring is filled to 100, and the layout is shown until
                                // success or error hides it.
                                final CircularProgressView mCircularProgressView = (CircularProgressView) expandableListView.findViewWithTag("P" + avDeatils.getMedia_id());
                                if (mCircularProgressView != null) {
                                    mCircularProgressView.setMaxProgress(100);
                                }

                                final CircularProgressView mCircularProgressViewBack = (CircularProgressView) expandableListView.findViewWithTag("PB" + avDeatils.getMedia_id());
                                if (mCircularProgressViewBack != null) {
                                    mCircularProgressViewBack.setProgress(100);
                                }

                                LinearLayout layout = (LinearLayout) expandableListView.findViewWithTag("L" + avDeatils.getMedia_id());
                                if (layout != null) {
                                    layout.setVisibility(View.VISIBLE);
                                }

                            }
                            mDataProvider.refreshData(EventDetailFragment.this.mEvent, isMyFavorite, false,isMyDownloads);
                        } catch (Exception e) {
                            ((SEApplication)mCtx.getApplication()).showAlert(mCtx,mCtx.getString(R.string.app_name), mCtx.getString(R.string.download_start_error));
                        }
                    } else if (mOperation.equals("play")) {
                        // Audio uses the music player with MP3. Every other type uses
                        // PlayerActivity with MP4.
                        Class playerClass = AndroidBuildingMusicPlayerActivity.class;
                        int contentType = PlayerActivity.TYPE_MP3;
                        if (SEApplication.getInstance().getMusicService() != null) {
                            SEApplication.getInstance().getMusicService().stop();
                        }

                        if (mMediaType.equals("audio")) {
                            playerClass = AndroidBuildingMusicPlayerActivity.class;
                        } else {
                            playerClass = PlayerActivity.class;
                            contentType = PlayerActivity.TYPE_MP4;
                        }

                        // Play status is 7 for video and hdvideo and 5 otherwise, the same values
                        // playVideo and playAudio write for local playback.
                        int playState = mMediaType.equals("video") || mMediaType.equals("hdvideo") ? 7 : 5;
                        updateStateInDb(mOperation, playState, avDeatils);

                        // Passing resobj lets parts without a local file stream from the server
                        // URLs in the response.
                        final ArrayList<HashMap<String, String>> audioFiles = buildAVFileArray(mMediaType, mEvent, avDeatils, resobj);
                        final HashMap<String, String> options = getAVOptions(mEvent, avDeatils);
                        if (options.size() == 0) {
                            options.put("index", "0");
                            options.put("pauseTime", "0");
                        }
                        Handler handler = new Handler();
                        final Class finalPlayerClass = playerClass;
                        final int finalContentType = contentType;
                        // The player starts 300 ms later on the current thread's looper, after the
                        // loader has been hidden.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mCtx,
                                        finalPlayerClass).
                                        putExtra("content_uri", audioFiles).
                                        putExtra("content_id", "-1").
                                        putExtra("content_type", finalContentType).
                                        putExtra("action", "com.srmd.audioPlayer.AUDIO_PLAY").
                                        putExtra("content_options", options);
                                mCtx.startActivity(intent);
                            }
                        }, 300);

                    } else if (mOperation.equals("pause")) {
                        // Pause branch: it writes play status 6 and sends the part list to the
                        // music player with the AUDIO_PAUSE action.
                        updateStateInDb(mOperation, 6, avDeatils);

                        final ArrayList<HashMap<String, String>> audioFiles = buildAVFileArray("audio", mEvent, avDeatils, resobj);
                        final HashMap<String, String> options = getAVOptions(mEvent, avDeatils);
                        if (options.size() == 0) {
                            options.put("index", "0");
                            options.put("pauseTime", "0");
                        }
                        final Class playerClass = AndroidBuildingMusicPlayerActivity.class;

                        Intent intent = new Intent(mCtx,
                                playerClass).
                                putExtra("content_uri", audioFiles).
                                putExtra("content_id", "-1").
                                putExtra("content_type", PlayerActivity.TYPE_MP3).
                                putExtra("action", "com.srmd.audioPlayer.AUDIO_PAUSE").
                                putExtra("content_options", options);
                        mCtx.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Finds the response entry whose PartNumber equals the part id as a string. It prefers the
     * first named server's url and falls back to the second when the first entry is missing or its
     * url is blank. It returns null when neither gives one.
     */
    private String getAvailableUrl(ArrayList<Map<String, Object>> mResponse, part_details pDetails) {
        String url = null;
        ArrayList<Map<String, Object>> urlList;
        Map<String, Object> mapListResp = Utils.getMapObjectByKey(mResponse, "PartNumber",
                pDetails.getPart_id().toString());
        Map<String, Object> map;
        if (mapListResp != null) {
            urlList = (ArrayList<Map<String, Object>>) mapListResp.get("PartURL");
            // The literal server names are matched exactly, one at a time, through
            // Utils.getMapObjectByKey.
            map = Utils.getMapObjectByKey(urlList, "server_name", "google");
            if (map != null) {
                url = (String) map.get("url");

                if (Utils.isEmpty(url)) {
                    map = Utils.getMapObjectByKey(urlList, "server_name", "webcast");
                    if (map != null) {
                        url = (String) map.get("url");
                    }
                }
            } else {
                map = Utils.getMapObjectByKey(urlList, "server_name", "webcast");
                if (map != null) {
                    url = (String) map.get("url");
                }
            }
        }
        return url;
    }

    /**
     * Same server preference as getAvailableUrl, applied to "file_size". The result is parsed as
     * an int by buildFileArray. A part missing from the response reads as size "0".
     */
    private String getFileSize(ArrayList<Map<String, Object>> mResponse, part_details pDetails) {
        String fileSize = null;
        ArrayList<Map<String, Object>> urlList;
        Map<String, Object> mapListResp = Utils.getMapObjectByKey(mResponse, "PartNumber",
                pDetails.getPart_id().toString());
        if (mapListResp == null) {
            return "0";
        }
        urlList = (ArrayList<Map<String, Object>>) mapListResp.get("PartURL");
        Map<String, Object> map = Utils.getMapObjectByKey(urlList, "server_name", "google");
        if (map != null) {
            fileSize = map.get("file_size").toString();
            if (Utils.isEmpty(fileSize)) {
                map = Utils.getMapObjectByKey(urlList, "server_name", "webcast");
                if (map != null) {
                    fileSize = map.get("file_size").toString();
                }
            }
        } else {
            map = Utils.getMapObjectByKey(urlList, "server_name", "webcast");
            if (map != null) {
                fileSize = map.get("file_size").toString();
            }
        }
        // With no matching server entry the result is null. buildFileArray then passes null to
        // Integer.parseInt, and the download branch's catch shows download_start_error.
        return fileSize;
    }

    /**
     * Every resume clears and reloads the list, so changes made elsewhere show up. The reload is
     * skipped while a permission request from viewClicked is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFromAppPermission) {
            mDataProvider.clearList();
            mDataProvider.refreshData(mEvent, isMyFavorite, true,isMyDownloads);
        }
    }

    /**
     * Detaches from every operation still in the list, so later callbacks do not reach this
     * destroyed fragment, then removes the broadcast receiver.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (Utils.isNotEmpty(currentDownloads)) {
            for (DownloadOperation download : currentDownloads) {
                download.removeListener(this);
            }
        }

        mCtx.unregisterReceiver(eventReceiver);

    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * "download" writes download_status, and any other operation writes play_status. insert is
     * used to save the changed row.
     */
    private void updateStateInDb(String mOperation, int mStatus, wbcst_satsang_media_details mAudioDeatils) {
        DatabaseDao mediaDetailsDR = new DatabaseDao(mCtx.getApplicationContext(), wbcst_satsang_media_details.class);
        if (mOperation.equals("download")) {
            mAudioDeatils.setDownload_status(mStatus);
        } else {
            mAudioDeatils.setPlay_status(mStatus);
        }
        mediaDetailsDR.insert(mAudioDeatils, null, null);
    }

    /**
     * Used when the list has no operation for a media that is paused or stopped. It sets
     * download_status to 0 and saves the row.
     */
    private void resetDownloadFlagInDb(wbcst_satsang_media_details mAudioDeatils) {
        DatabaseDao mediaDetailsDR = new DatabaseDao(mCtx.getApplicationContext(), wbcst_satsang_media_details.class);
        mAudioDeatils.setDownload_status(0);
        mediaDetailsDR.insert(mAudioDeatils, null, null);
    }

    /**
     * First sets every part of the media to pause time 0, then stores pauseTime on the one part,
     * and finally writes the media's play status. For example, pausing part 2 at 45000 leaves only
     * part 2 non-zero, which getAVOptions then picks as the resume point. One extras map and one
     * Parameters object are reused, with "query" replaced each time.
     */
    private void updatePauseTimeAndStateInDb(int mediaId, int partId, long pauseTime, int playStatus) {
        DatabaseDao partDR = new DatabaseDao(mCtx, part_details.class);

        Object queryString = "update part_details set pause_time=" + 0 + " where media_id=" + mediaId;
        Map extras = new HashMap();
        extras.put("query", queryString);
        Parameters params = new Parameters(null, extras, false);
        partDR.update(new part_details(), params, null);

        queryString = "update part_details set pause_time=" + pauseTime + " where part_id=" + partId + " and " + "media_id=" + mediaId;
        extras.put("query", queryString);
        params.setExtras(extras);
        partDR.update(new part_details(), params, null);

        DatabaseDao mediaDR = new DatabaseDao(mCtx, wbcst_satsang_media_details.class);

        queryString = "update wbcst_satsang_media_details set play_status=" + playStatus + " where media_id=" + mediaId;
        extras.put("query", queryString);
        params.setExtras(extras);
        mediaDR.update(new wbcst_satsang_media_details(), params, null);
    }

    /**
     * Uses AudioManager.isMusicActive, which reports any active music stream on the device, not
     * only this app's.
     */
    private boolean isAudioPlaying() {
        AudioManager manager = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
        // Works in all android versions
        if (manager.isMusicActive()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the permission through the activity with request code 1. The result of that request
     * goes to the activity's callback rather than to onRequestPermissionsResult here.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(mCtx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Asks the media scanner to index one path with no MIME type. The completion callback does
     * nothing.
     */
    private void scanFiles(String filePath) {

        MediaScannerConnection.scanFile(mCtx, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }

    /**
     * Handles only the storage request code. Utils.check picks one of three callbacks: run the
     * stored action, explain and ask again, or point to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,final String[] permissions, int[] grantResults) {
        if (requestCode == Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS) {
            try {
                Utils.check(permissions, grantResults, getActivity(), new PermissionInterface() {
                    @Override
                    public void onPermissionGrant() {
                        // The grant runs the action stored by viewClicked, which also clears the
                        // pending flag.
                        onDownloadClicked();
                    }

                    @Override
                    public void onDisplayPermissionDialog() {

                        DialogInterface.OnClickListener buttonOnClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // positive button
                                    case AlertDialog.BUTTON_POSITIVE:

                                        // Asking again through the same helper and code sends the
                                        // next result back to this method.
                                        Utils.checkAndRequestPermissions(Utils.PERMISSION_STORAGE_ARRAY, Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS, EventDetailFragment.this);
                                        break;

                                    // negative button
                                    case AlertDialog.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        Utils.showDialogOK(Utils.getPermisssionMesssage(Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS), buttonOnClick,getActivity());
                    }

                    @Override
                    public void onAppSettingPermissionDialog() {
                        // Shows the settings prompt with the storage permission text and an empty
                        // title.
                        Utils.showPermissionAlertDialog("", Utils.getPermisssionMesssage(Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS), Utils.PERMISSION_REQUEST_STORAGE_WRITE_ACCESS,getActivity());
                    }
                });
            } catch (Exception e) {
            }

        }
    }

    /**
     * Forwards to the host activity, which must implement EventDetailFragmentListener or the cast
     * throws ClassCastException.
     */
    @Override
    public void loadMenu(String url) {
        ((EventDetailFragmentListener)mCtx).loadMenu(url);
    }
}
