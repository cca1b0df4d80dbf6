/*
 * Runs ExoPlayer downloads as a foreground service and relays their progress to the app's
 * DownloadOperation list. DownloadHelper starts the service with actions, and the DownloadManager
 * comes from DownloadUtil. Each time the library asks for the foreground notification it passes in
 * the current task states. updateProgress matches those states to operations by URL and reports
 * either progress or success.
 */
package com.talralix.webcast.newdownload;

import android.app.Notification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.talralix.webcast.R;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.download.DownloadOperation;

import java.util.List;

public class CacheDownloadService extends DownloadService {

    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    private static final int JOB_ID = 1;

    private static final String CHANNEL_ID = "download_channel";
    private final String TAG=this.getClass().getSimpleName();


    public CacheDownloadService() {
        // Uses notification id 1 on channel download_channel, refreshed at the library's default
        // interval, which also sets how often updateProgress runs.
        super(FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                CHANNEL_ID,
              R.string.exo_download_notification_channel_name);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return DownloadUtil.getInstance().getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        return null;
    }



    @Override
    protected Notification getForegroundNotification(DownloadManager.TaskState[] taskStates) {
       // Progress is pushed from here because the library calls this method on each notification
       // refresh with every task's state. The notification itself shows only the app name.
       updateProgress(taskStates);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name)).build();
    }
    /**
     * Synchronized on the service so overlapping refreshes do not report to the same operations at
     * once. For each operation, it checks every task whose URI string equals the media URL.
     */
    public synchronized void updateProgress(DownloadManager.TaskState[] taskStates) {
        List<DownloadOperation> operations=SEApplication.getInstance().getDownloads();
        if(operations!=null && operations.size()>0)
            for (int i = 0; i < operations.size(); i++) {
                DownloadOperation operation=operations.get(i);
                if(taskStates!=null) {
                    for (int j = 0; j < taskStates.length; j++) {
                        DownloadManager.TaskState state = taskStates[j];
                        if(state!=null && operation!=null && operation.getMedia_details()!=null && operation.getMedia_details().getUrl()!=null) {
                            if (operation.getMedia_details().getUrl().equals(state.action.uri.toString())) {
                                // A task at 99.9 percent or more, or in the completed state,
                                // counts as done and reports success with the media id as a
                                // string. Otherwise the percentage is truncated, so 42.7 is
                                // reported as 42.
                                if (state.downloadPercentage >= 99.9 || state.state == DownloadManager.TaskState.STATE_COMPLETED) {
                                    operation.onSuccess("" + operation.getMedia_details().getMedia_id(), operation.getMedia_details().getUrl());
                                } else {
                                    operation.onProgress("" + operation.getMedia_details().getMedia_id(), (long) state.downloadPercentage);
                                }
                            }
                        }
                    }
                }
            }
    }

    @Override
    protected void onTaskStateChanged(DownloadManager.TaskState taskState) {
        // Only logs the state and percentage; progress reporting happens in updateProgress.
        Log.d(TAG,taskState.state +"  "+ taskState.downloadPercentage);
    }
}
