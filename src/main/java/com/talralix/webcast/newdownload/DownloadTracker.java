/*
 * Keeps a map from media URI to the latest download action and persists it to an action file
 * separate from the DownloadManager's own. DownloadHelper adds each new action. As a
 * DownloadManager listener, the tracker drops an entry when a removal completes or a download
 * fails. Every change snapshots the map and writes it on a dedicated background thread. The saved
 * actions are loaded back when the singleton is first created.
 */
package com.talralix.webcast.newdownload;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.offline.ActionFile;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.StreamKey;
import com.talralix.webcast.SEApplication;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DownloadTracker implements DownloadManager.Listener {

    private static DownloadTracker tracker;
    private final Handler actionFileWriteHandler;
    private final String TAG=this.getClass().getSimpleName();
    private ActionFile actionFile;
    private HashMap<Uri, DownloadAction> actionMap;

    public static DownloadTracker getTracker() {
        if (tracker == null) {
            tracker = new DownloadTracker();
        }
        return tracker;
    }

    private DownloadTracker() {

        // Without a tracker directory, a toast is shown and actionFile stays null; the map then
        // works in memory only and is never saved.
        if (SEApplication.getInstance().getTrackerActionFileDir() == null) {
            Toast.makeText(SEApplication.getInstance(), "Error Occurred", Toast.LENGTH_SHORT).show();
        } else {
            actionFile =new ActionFile(SEApplication.getInstance().getTrackerActionFileDir());
        }
        actionMap = new HashMap<>();
        // A single handler thread serializes file writes in the order they were posted.
        HandlerThread actionFileThread = new HandlerThread("DownloadTracker");
        actionFileThread.start();
        actionFileWriteHandler = new Handler(actionFileThread.getLooper());
        loadTrackedActions(DownloadUtil.DOWNLOAD_DESERIALIZERS);
    }

    public void addAction(DownloadAction action) {
        // Keyed by URI, so a later action for the same media, such as a remove action, replaces
        // the earlier one.
        actionMap.put(action.uri, action);
        handleTrackedDownloadStatesChanged();
    }

    private void loadTrackedActions(DownloadAction.Deserializer[] deserializers) {
        // Without an action file the actions are kept in memory only.
        if (actionFile == null)
            return;
        try {
            for (DownloadAction action : actionFile.load(deserializers)) {
                actionMap.put(action.uri, action);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to load tracked actions", e);
        }
    }

    /**
     * Returns true while any action is tracked for the URI, including a remove action that has not
     * yet completed.
     */
    public boolean isDownloaded(Uri uri) {
        return actionMap.containsKey(uri);
    }

    /**Method to fetch Offline Stream Keys*/
    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        if (!actionMap.containsKey(uri)) {
            return Collections.emptyList();
        }
        DownloadAction action = actionMap.get(uri);
        return Collections.emptyList();
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {

    }

    @Override
    public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {

        DownloadAction action = taskState.action;
        Uri uri = action.uri;
        // Only two outcomes end tracking: a remove action that completed and a download action
        // that failed. Completed downloads stay in the map.
        if ((action.isRemoveAction && taskState.state == DownloadManager.TaskState.STATE_COMPLETED)
                 || (!action.isRemoveAction && taskState.state == DownloadManager.TaskState.STATE_FAILED)) {
            // A download has been removed, or has failed. Stop tracking it.
            if (actionMap.remove(uri) != null) {
                // The file is rewritten only if an entry was actually removed.
                handleTrackedDownloadStatesChanged();
            }
        }

    }

    @Override
    public void onIdle(DownloadManager downloadManager) {

    }

    private void handleTrackedDownloadStatesChanged() {
        // The values are copied to an array on the caller's thread, so the background write stores
        // a fixed snapshot even if the map changes afterwards.
        final DownloadAction[] actions = actionMap.values().toArray(new DownloadAction[0]);
        actionFileWriteHandler.post(new Runnable() {
            @Override
            public void run() {
                if (actionFile == null)
                    return;
                try {
                    actionFile.store(actions);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to store tracked actions", e);
                }
            }
        });
    }
}
