// Stand-in for ExoPlayer's DownloadService: hands actions to the DownloadManager and keeps a foreground
// notification, refreshed every interval while tasks run and whenever a task ends.
package com.google.android.exoplayer2.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.scheduler.Scheduler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class DownloadService extends Service {
    public static final long DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL = 1000;
    private static final String ACTION_ADD = "com.google.android.exoplayer.downloadService.action.ADD";
    private static final String KEY_DOWNLOAD_ACTION = "download_action";

    private final int foregroundNotificationId;
    private final long foregroundNotificationUpdateInterval;
    private final String channelId;
    private final int channelName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable notificationUpdater = new Runnable() {
        @Override
        public void run() {
            updateNotification();
            if (!downloadManager.isIdle()) {
                handler.postDelayed(this, foregroundNotificationUpdateInterval);
            }
        }
    };
    private final DownloadManager.Listener listener = new DownloadManager.Listener() {
        @Override
        public void onInitialized(DownloadManager downloadManager) {
        }

        @Override
        public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
            DownloadService.this.onTaskStateChanged(taskState);
            if (taskState.state != DownloadManager.TaskState.STATE_STARTED) {
                updateNotification();
            }
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
            handler.removeCallbacks(notificationUpdater);
            stopForeground(true);
            stopSelf(lastStartId);
        }
    };
    private DownloadManager downloadManager;
    private int lastStartId;

    protected DownloadService(int foregroundNotificationId, long foregroundNotificationUpdateInterval,
            String channelId, int channelName) {
        this.foregroundNotificationId = foregroundNotificationId;
        this.foregroundNotificationUpdateInterval = foregroundNotificationUpdateInterval;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public static void startWithAction(Context context, Class<? extends DownloadService> clazz,
            DownloadAction downloadAction, boolean foreground) {
        Intent intent = new Intent(context, clazz).setAction(ACTION_ADD)
                .putExtra(KEY_DOWNLOAD_ACTION, downloadAction.toByteArray());
        if (foreground && Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    protected abstract DownloadManager getDownloadManager();

    /**
     * This stub never calls getScheduler, so no download requirements are watched and nothing
     * restarts the service, unlike ExoPlayer's, which uses the scheduler to restart the service
     * once its requirements are met.
     */
    protected abstract Scheduler getScheduler();

    protected abstract Notification getForegroundNotification(DownloadManager.TaskState[] taskStates);

    protected void onTaskStateChanged(DownloadManager.TaskState taskState) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        downloadManager = getDownloadManager();
        downloadManager.addListener(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // Only ACTION_ADD is read here; any other intent, such as ExoPlayer's init or restart
        // actions, only refreshes the notification or stops the service.
        if (intent != null && ACTION_ADD.equals(intent.getAction())) {
            try {
                downloadManager.handleAction(DownloadAction.deserialize(downloadManager.deserializers,
                        new DataInputStream(new ByteArrayInputStream(intent.getByteArrayExtra(KEY_DOWNLOAD_ACTION)))));
            } catch (IOException e) {
                Log.e("DownloadService", "Unreadable action", e);
            }
        }
        handler.removeCallbacks(notificationUpdater);
        if (downloadManager.isIdle()) {
            listener.onIdle(downloadManager);
        } else {
            notificationUpdater.run();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(notificationUpdater);
        downloadManager.removeListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateNotification() {
        startForeground(foregroundNotificationId, getForegroundNotification(downloadManager.getAllTaskStates()));
    }
}
