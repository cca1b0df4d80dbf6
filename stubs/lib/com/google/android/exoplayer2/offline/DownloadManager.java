// Stand-in for ExoPlayer's DownloadManager: runs each action as a task on the helper's executor; tasks change
// state, and listeners are called, on the main looper.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DownloadManager {
    private static final String TAG = "DownloadManager";

    public interface Listener {
        void onInitialized(DownloadManager downloadManager);

        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

        void onIdle(DownloadManager downloadManager);
    }

    public static final class TaskState {
        public static final int STATE_QUEUED = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_COMPLETED = 2;
        public static final int STATE_CANCELED = 3;
        public static final int STATE_FAILED = 4;

        /**
         * ExoPlayer's TaskState also carries a task id and the failure cause; this one has
         * neither.
         */
        public final DownloadAction action;
        public final int state;
        /** From 0 to 100. */
        public final float downloadPercentage;
        public final long downloadedBytes;

        private TaskState(DownloadAction action, int state, float downloadPercentage, long downloadedBytes) {
            this.action = action;
            this.state = state;
            this.downloadPercentage = downloadPercentage;
            this.downloadedBytes = downloadedBytes;
        }
    }

    /** A queued or running action; it leaves the manager's list when it ends. */
    public final class Task {
        private final DownloadAction action;
        private final ProgressiveDownloader downloader;
        private int state = TaskState.STATE_QUEUED;

        private Task(DownloadAction action) {
            this.action = action;
            downloader = action.createDownloader(helper);
        }

        public DownloadAction getAction() {
            return action;
        }

        public Uri getUri() {
            return action.uri;
        }

        /** Stops the task; the bytes already cached stay. A later action on its uri waits until its thread has stopped. */
        public void cancel() {
            if (state == TaskState.STATE_QUEUED || state == TaskState.STATE_STARTED) {
                if (state == TaskState.STATE_STARTED) {
                    stopping.add(this);
                }
                downloader.cancel();
                finish(this, TaskState.STATE_CANCELED);
            }
        }

        private TaskState getState() {
            return new TaskState(action, state, downloader.getDownloadPercentage(), downloader.getDownloadedBytes());
        }

        private void start() {
            state = TaskState.STATE_STARTED;
            notifyStateChanged(this);
            helper.executor.execute(() -> {
                boolean failed = false;
                for (int errors = 0; ; ) {
                    try {
                        if (action.isRemoveAction) {
                            downloader.remove();
                        } else {
                            downloader.download();
                        }
                        break;
                    } catch (IOException | RuntimeException e) {
                        if (downloader.isCanceled()) {
                            break;
                        }
                        if (++errors > minRetryCount) {
                            Log.e(TAG, "Task failed: " + action.uri, e);
                            failed = true;
                            break;
                        }
                        try {
                            Thread.sleep(Math.min(errors * 1000L, 5000L));
                        } catch (InterruptedException interrupted) {
                            failed = true;
                            break;
                        }
                    }
                }
                int result = failed ? TaskState.STATE_FAILED : TaskState.STATE_COMPLETED;
                handler.post(() -> {
                    if (state == TaskState.STATE_STARTED) {
                        finish(this, result);
                    } else if (stopping.remove(this)) {
                        maybeStartTasks();
                    }
                });
            });
        }
    }

    private final DownloaderConstructorHelper helper;
    private final int maxSimultaneousDownloads;
    private final int minRetryCount;
    private final ActionFile actionFile;
    final DownloadAction.Deserializer[] deserializers;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Task> stopping = new ArrayList<>();
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Work from other threads is posted here; ExoPlayer's manager uses the looper of the thread
     * that created it, falling back to the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Resumes the actions stored in actionFile. */
    public DownloadManager(DownloaderConstructorHelper constructorHelper, int maxSimultaneousDownloads,
            int minRetryCount, File actionFile, DownloadAction.Deserializer... deserializers) {
        helper = constructorHelper;
        this.maxSimultaneousDownloads = maxSimultaneousDownloads;
        this.minRetryCount = minRetryCount;
        this.actionFile = new ActionFile(actionFile);
        this.deserializers = deserializers;
        // Reads and queues the stored actions at once on the calling thread, where ExoPlayer's
        // manager loads its action file on a background thread.
        try {
            for (DownloadAction action : this.actionFile.load(deserializers)) {
                handleAction(action);
            }
        } catch (IOException e) {
            Log.e(TAG, "Stored actions not loaded", e);
        }
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onInitialized(this);
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** A remove action cancels the download of the same uri; a repeated action is dropped. */
    public void handleAction(DownloadAction action) {
        boolean repeated = false;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.action.uri.equals(action.uri)) {
                if (action.isRemoveAction && !task.action.isRemoveAction) {
                    task.cancel();
                } else {
                    repeated = task.action.isRemoveAction == action.isRemoveAction;
                }
            }
        }
        if (repeated) {
            return;
        }
        // Nothing is returned, unlike ExoPlayer's handleAction, which gives back the new task's
        // id.
        tasks.add(new Task(action));
        storeActions();
        maybeStartTasks();
    }

    public List<Task> getTasks() {
        return new ArrayList<>(tasks);
    }

    public TaskState[] getAllTaskStates() {
        TaskState[] states = new TaskState[tasks.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = tasks.get(i).getState();
        }
        return states;
    }

    public boolean isIdle() {
        return tasks.isEmpty();
    }

    private void maybeStartTasks() {
        int running = 0;
        for (Task task : tasks) {
            running += task.state == TaskState.STATE_STARTED ? 1 : 0;
        }
        for (int i = 0; i < tasks.size() && running < maxSimultaneousDownloads; i++) {
            Task task = tasks.get(i);
            boolean waiting = false;
            for (int j = 0; j < i; j++) {
                waiting |= tasks.get(j).action.uri.equals(task.action.uri);
            }
            for (Task s : stopping) {
                waiting |= s.action.uri.equals(task.action.uri);
            }
            if (task.state == TaskState.STATE_QUEUED && !waiting) {
                task.start();
                running++;
            }
        }
    }

    private void finish(Task task, int state) {
        task.state = state;
        notifyStateChanged(task);
        tasks.remove(task);
        storeActions();
        maybeStartTasks();
        if (tasks.isEmpty()) {
            for (Listener listener : listeners) {
                listener.onIdle(this);
            }
        }
    }

    private void notifyStateChanged(Task task) {
        TaskState taskState = task.getState();
        for (Listener listener : listeners) {
            listener.onTaskStateChanged(this, taskState);
        }
    }

    private void storeActions() {
        DownloadAction[] actions = new DownloadAction[tasks.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = tasks.get(i).action;
        }
        try {
            // Written on the calling thread, while ExoPlayer's manager stores its actions on a
            // background thread.
            actionFile.store(actions);
        } catch (IOException e) {
            Log.e(TAG, "Actions not stored", e);
        }
    }
}
