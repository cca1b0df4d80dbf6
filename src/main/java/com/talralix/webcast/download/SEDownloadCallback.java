/*
 * Callbacks the download layer uses to report a part's success, failure, progress and stop.
 */
package com.talralix.webcast.download;

public interface SEDownloadCallback {

    void onSuccess(String id, String filePath);

    void onError(String id, String error);

    void onProgress(String id, long progress);

    void onStopSuccess(String mediaId);
}
