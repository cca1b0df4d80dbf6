/*
 * Turns media download, pause and removal requests into ExoPlayer progressive download actions. It
 * is a singleton built on the first getHelper call. Each action is first recorded with
 * DownloadTracker and then sent to CacheDownloadService. The file name passed in serves as both
 * the action data and the cache key, and pauseDownload later finds tasks by that same data.
 */
package com.talralix.webcast.newdownload;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.talralix.webcast.SEApplication;
import com.talralix.webcast.model.wbcst_satsang_media_details;

import java.util.List;

public class DownloadHelper {

    private static DownloadHelper helper;

    public static DownloadHelper getHelper(){
        if (helper == null) {
            helper = new DownloadHelper();
        }
        return helper;
    }

    private DownloadHelper(){

    }

    public void saveMedia(wbcst_satsang_media_details media, String fileName){
        if(media!=null){
            downloadProgressive(media, fileName,false);
        }
    }

    public void pauseDownload(String data){
        DownloadManager downloadManager = DownloadUtil.getInstance().getDownloadManager();
        List<DownloadManager.Task> tasks = downloadManager.getTasks();
        for (int i = 0; i < tasks.size(); i++) {
            // The action data holds the file name's bytes, decoded here with the platform charset,
            // so callers pass the same file name they gave to saveMedia.
            if ((new String(tasks.get(i).getAction().data)).equals(data)) {
                // Cancels the running task only; no remove action is queued here.
                tasks.get(i).cancel();
            }
        }
    }

    public void pauseAllDownloads(){
        DownloadManager downloadManager = DownloadUtil.getInstance().getDownloadManager();
        List<DownloadManager.Task> tasks = downloadManager.getTasks();
        for (int i = 0; i < tasks.size(); i++) {
            if(tasks.get(i).getUri()!=null){
                tasks.get(i).cancel();
            }
        }

    }

    /**
     * Submits a remove action for the media URL and file name, which tells the manager to delete
     * that media's cached data.
     */
    public void cancelDownload(wbcst_satsang_media_details media, String fileName){
        deleteMedia(media,fileName);
    }


    private void deleteMedia(wbcst_satsang_media_details media,String fileName){
        downloadProgressive(media,fileName,true);
    }

    private void downloadProgressive(wbcst_satsang_media_details media, String fileName, boolean isRemoveAction){
        if(media!=null && media.getUrl()!=null && media.getUrl()!=null){
            downloadProgressive(media.getUrl(),fileName,isRemoveAction,!isRemoveAction);
        }
    }

    private void downloadProgressive(String url, String fileName, boolean isRemoveAction, boolean requestResume){
        if(url!=null && !url.isEmpty()){
            // The file name is used both as the data, which pauseDownload matches on, and as the
            // custom cache key, so cache entries are keyed by it rather than by the URL.
            ProgressiveDownloadAction action = new ProgressiveDownloadAction(
                    Uri.parse(url),
                    isRemoveAction,
                    fileName.getBytes(),
                    fileName);
            DownloadTracker.getTracker().addAction(action);
            CacheDownloadService.startWithAction(SEApplication.getInstance(),
                    CacheDownloadService.class,
                    action,
                    false);
        }
    }

}
