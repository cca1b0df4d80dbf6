/*
 * Downloads one media item of an event part by part and keeps its status, overall percentage and
 * per-part rows in the local database in step with the download. The constructor registers for
 * connectivity changes, and prepareDownload picks the media of the given type and starts the part
 * at index downloadedParts, handing pdf files to SEDownloadManager and other types to
 * DownloadHelper. The download layer reports back through SEDownloadCallback. onProgress turns
 * per-part progress into an overall percentage, onSuccess records the finished part and starts the
 * next one until all parts are counted, and onError resets the media record. Listeners added with
 * addListener hear of progress, success, errors, pauses and network changes, while pauseDownload
 * and stopDownload reload the event from the database before rewriting its status.
 */
package com.talralix.webcast.download;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.newdownload.DownloadHelper;
import com.talralix.webcast.utils.NetworkStateReceiver;
import com.talralix.webcast.utils.NetworkStatus;
import com.talralix.webcast.utils.Utils;
import com.drabenex.action.RemoteAction;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.request.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DownloadOperation implements SEDownloadCallback, NetworkStateReceiver.NetworkStateReceiverListener {
    Context mContext;
    /**
     * One map per part, read by the keys "url" and "file_size" and indexed by downloadedParts.
     */
    List<Map<String, String>> mFileMapArr;
    wbcst_satsang_list mEvent;
    /**
     * One-based number of the part being downloaded; it names the file and finds the part row, and
     * onSuccess advances it.
     */
    int mPartId;
    String mType;
    wbcst_satsang_media_details media_details;
    /**
     * Count of finished parts, which is also the zero-based index of the next entry in
     * mFileMapArr.
     */
    int downloadedParts;
    int currProgVal = 0;
    /**
     * Per-part checksum entries filled by fetchMD5Sum, either parsed from the response or made as
     * placeholders.
     */
    ArrayList<Map<String, Object>> md5Array;
    /**
     * URL of the current part; while it is null, pauseDownload and stopDownload leave the download
     * layer alone and only update the database.
     */
    String mUrl;
    List<IDownloadOperationListener> mCallbacks;
    String TAG = getClass().getSimpleName();
    NetworkStateReceiver networkStateReceiver;
    /**
     * Set when the network is lost; cleared when startDownload next hands off a part without an
     * exception.
     */
    boolean isDownloadError = false;
    /**
     * False until the first onNetworkAvailable call, which only consumes the state reported right
     * after registering.
     */
    boolean initialNetworkAvailable = false;

    public interface IDownloadOperationListener {
        void onStopDownload(int mediaId);

        void onPauseDownload(int mediaId);

        void onNetworkChange(int mediaId, String status);

        void onDownloadProgress(int mediaId, long progress);

        void onDownloadError(wbcst_satsang_list event, String mediaId, String error);

        void onDownloadSuccess(wbcst_satsang_list event, String fileName, String filePath);
    }

    public wbcst_satsang_media_details getMedia_details() {
        return media_details;
    }

    /**
     * The list is created lazily, and a listener added twice is called twice for every event.
     */
    public void addListener(IDownloadOperationListener listener) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<IDownloadOperationListener>();
        }
        mCallbacks.add(listener);
    }

    /**
     * Does nothing when no listener has been added.
     */
    public void removeListener(IDownloadOperationListener listener) {
        if (Utils.isNotEmpty(mCallbacks)) {
            mCallbacks.remove(listener);
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public List<Map<String, String>> getmFileMap() {
        return mFileMapArr;
    }

    public void setmFileMap(List<Map<String, String>> mFileMap) {
        this.mFileMapArr = mFileMap;
    }

    public wbcst_satsang_list getmEvent() {
        return mEvent;
    }

    public void setmEvent(wbcst_satsang_list mEvent) {
        this.mEvent = mEvent;
    }

    public int getmPartId() {
        return mPartId;
    }

    public void setmPartId(int mPartId) {
        this.mPartId = mPartId;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public int getDownloadedParts() {
        return downloadedParts;
    }

    public void setDownloadedParts(int downloadedParts) {
        this.downloadedParts = downloadedParts;
    }

    public int getCurrProgVal() {
        return currProgVal;
    }

    public void setCurrProgVal(int currProgVal) {
        this.currProgVal = currProgVal;
    }

    public ArrayList<Map<String, Object>> getMd5Array() {
        return md5Array;
    }

    public void setMd5Array(ArrayList<Map<String, Object>> md5Array) {
        this.md5Array = md5Array;
    }

    public DownloadOperation(Context mContext, List<Map<String, String>> mFileMapArr, wbcst_satsang_list mEvent, int mPartId, String mType) {
        this.mContext = mContext;
        this.mFileMapArr = mFileMapArr;
        this.mEvent = mEvent;
        this.mPartId = mPartId;
        this.mType = mType;
        // Resuming at a later part counts the earlier parts as done: for mPartId 3 this gives 2,
        // so index 2 of the file map is fetched and parts 1 and 2 count toward progress.
        downloadedParts = mPartId - 1;
        networkStateReceiver = new NetworkStateReceiver();
        // The receiver stays registered until stopDownload, an error or the end of the last part
        // unregisters it.
        networkStateReceiver.addListener(this);
        mContext.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Must run before any other download call, because media_details stays null until it is set
     * here.
     */
    public void prepareDownload() {
        media_details = mEvent.getMediaObjectByType(mType);
        startDownload();
    }

    private void startDownload() {
        // The same name is rebuilt in pauseDownload and onSuccess from the type, event id, media
        // id and part number, so all of them must match.
        String fileName = Utils.getEncodedFileName(mType, mEvent.getSatsang_id(), media_details.getMedia_id(), mPartId);
        SEFileManager fileManager = SEFileManager.getInstance(mContext);
        String filePath = fileManager.getFilePath(fileName, "Sadguru Enlightens");
        try {
            // This stored count only picks the pdf file_size entry, while the URL comes from the
            // in-memory counter, so both are expected to index the same part.
            int downloadedPartCount = media_details.getDownloadedParts(mContext);
            // An index at or past the end of the file map throws, and the catch below turns that
            // into onError.
            mUrl = mFileMapArr.get(downloadedParts).get("url");
            media_details.setUrl(mUrl);

            if(mType.endsWith("pdf")) {
                JSONArray urls = Utils.formJsonArray(mContext, mEvent, mUrl, filePath, mFileMapArr.get(downloadedPartCount).get("file_size"), media_details.getMedia_id());
                SEDownloadManager.getInstance(mContext).startAsync(urls, this);
            }else{
                DownloadHelper.getHelper().saveMedia(media_details, fileName);
            }

            // in-progress status: 1 = audio, 13 = pdf, 3 = video
            if(mType.equals("audio")){
                media_details.setDownload_status(1);
            }else if(mType.endsWith("pdf")){
                media_details.setDownload_status(13);
            }else{
                media_details.setDownload_status(3);
            }

            // The media row is written on a background thread so the caller is not blocked;
            // nothing runs after the write.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    DatabaseDao<wbcst_satsang_media_details> dao = new DatabaseDao<>(mContext, wbcst_satsang_media_details.class);
                    dao.insert(media_details, null, null);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                }
            }.execute();
            // Reached only if the download was handed off without an exception; an out-of-range
            // part index leaves the flag unchanged and reports the error.
            isDownloadError = false; //set the variable to false if there was a previous download error
        } catch (Exception e) {
            e.printStackTrace();
            // onError reloads the event and resets the media to not downloaded, so a failure here
            // also notifies listeners.
            onError(String.valueOf(media_details.getMedia_id()), e.getMessage());
        }
    }

    /**
     * Cancels the download, deletes the part files already written, clears their rows, resets the
     * media to status 0 at 0% and unregisters the receiver. Any exception is swallowed, so a
     * failure skips the remaining steps.
     */
    public void stopDownload() {
        try {
            if (mUrl != null) {
                JSONArray urls = new JSONArray();
                urls.put(mUrl);
                if(mType.endsWith("pdf")){
                    SEDownloadManager.getInstance(mContext).stop(urls, DownloadOperation.this);
                }else{
                    if (mFileMapArr != null) {
                        // For non-pdf media every part in the file map is paused and cancelled,
                        // not only the current one. partId indexes getPartsList, which therefore
                        // has to list at least as many parts in the same order.
                        for (int partId = 0; partId < mFileMapArr.size(); partId++) {
                            Map<String, String> fileMap = mFileMapArr.get(partId);
                            media_details.setUrl(fileMap.get("url"));
                            String fileName = Utils.getEncodedFileName(mType, mEvent.getSatsang_id(), media_details.getMedia_id(), media_details.getPartsList(mContext).get(partId).getPart_id());
                            DownloadHelper.getHelper().pauseDownload(fileName);
                            DownloadHelper.getHelper().cancelDownload(media_details, fileName);
                        }
                    }
                }
            }

            // The status is written onto the latest stored record, and get(0) needs the event to
            // be in the database.
            mEvent = fetchSatsangsfromDB(mEvent.getSatsang_id()).get(0);
            media_details = mEvent.getMediaObjectByType(mType);

            DatabaseDao<part_details> pDao = new DatabaseDao<>(mContext, part_details.class);
            // Covers parts 1 to downloadedParts, which includes the parts counted as done when the
            // operation was constructed.
            for (int i = 1; i <= downloadedParts; i++) {
                part_details pDetails = media_details.getPartByPartId(mContext, i);
                String filePath = pDetails.getPath_to_localfile();
                if (Utils.isNotEmpty(filePath)) {
                    //delete the files from file system
                    SEFileManager.getInstance(mContext).deleteFile(filePath);
                }
                pDetails.setFlg_is_downloaded(0);
                pDetails.setPath_to_localfile(null);
                StringBuilder partsQuery = new StringBuilder();
                partsQuery.append("update part_details set path_to_localfile=null").append(" ,").append("flg_is_downloaded=0")
                        .append(" where id=")
                        .append(pDetails.getId());
                Parameters partParameters = new Parameters(null, new HashMap<Object, Object>() {
                    {
                        put("query", partsQuery);
                    }
                }, false);
                pDao.update(pDetails, partParameters, null);
            }
            downloadedParts = 0;
            media_details.setDownload_status(0);
            media_details.setPercentage_completed(0);
            DatabaseDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<>(mContext, wbcst_satsang_media_details.class);
            mediaDao.insert(media_details, null, null);
            // If the receiver is already unregistered, this throws into the catch after the
            // database has already been reset.
            mContext.unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the parts already downloaded and only stops the current transfer and stores a paused
     * status. For pdf the stop call passes no callback.
     */
    public void pauseDownload() {
        try {
            if (mUrl != null) {
                if(mType.endsWith("pdf")){
                    JSONArray urls = new JSONArray();
                    urls.put(mUrl);
                    SEDownloadManager.getInstance(mContext).stop(urls, null);
                }else{
                    String fileName = Utils.getEncodedFileName(mType, mEvent.getSatsang_id(), media_details.getMedia_id(), mPartId);
                    DownloadHelper.getHelper().pauseDownload(fileName);
                }
            }
            mEvent = fetchSatsangsfromDB(mEvent.getSatsang_id()).get(0);
            media_details = mEvent.getMediaObjectByType(mType);

            // paused status: 11 = audio, 15 = pdf, 12 = video
            if(mType.equals("audio")){
                media_details.setDownload_status(11);
            }else if (mType.endsWith("pdf")){
                media_details.setDownload_status(15);
            }else{
                media_details.setDownload_status(12);
            }

            DatabaseDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<>(mContext, wbcst_satsang_media_details.class);
            mediaDao.insert(media_details, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the progress of the current part onto the whole media. Integer division happens before
     * Math.ceil, so fractions are dropped. With 4 parts, 1 done and the part at 50: 100/4 = 25,
     * plus 50/4 = 12, gives 37. With 3 parts, 1 done: 100/3 = 33. Once every part is counted,
     * 400/4 = 100 and nothing is added. A part count of 0 makes the integer division throw
     * ArithmeticException.
     */
    private int calculateProgress(long progressPerPart) {
        double toDownload = 100;
        int downloaded = (100 * downloadedParts);
        double remDownload = (downloaded / media_details.getNo_parts().intValue());
        remDownload = Math.ceil(remDownload);
        if (Double.compare(remDownload, toDownload) != 0) {
            remDownload += Math.ceil(progressPerPart / media_details.getNo_parts().intValue());
        }
        if (Double.compare(remDownload, 100) > 0) {
            remDownload = 100;
        }
        // hold at 99% until the final part reports completion
        if (Double.compare(remDownload, 100) == 0 && progressPerPart != 100) {
            remDownload = 99;
        }
        currProgVal = ((Double) remDownload).intValue();
        return currProgVal;
    }

    /**
     * Requests the per-part checksums for the media id. A parse failure on success leaves md5Array
     * as it was, and a request error fills placeholders numbered 1 to No_parts with "NA". In both
     * cases startDownload runs afterwards.
     */
    private void fetchMD5Sum(final int media_id) {
        String url = "https://webcast.example/webcast/webcastapp/GetPartsInformation.ashx?mediaId=" + media_id;
        RemoteAction mAction=new RemoteAction(mContext,"MD5",url,false);
        Map<String,Object> reqMap=new HashMap<>();
        mAction.execute(reqMap, new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object result, Object tag) {
                try {
                    ObjectMapper mapper=new ObjectMapper();
                    md5Array=mapper.readValue(result.toString(),new TypeReference<ArrayList<Map<String,Object>>>() {});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startDownload();
            }

            @Override
            public void onError(Object error) {
                md5Array=new ArrayList<Map<String,Object>>();
                for(int mdCntr=0;mdCntr<media_details.getNo_parts().intValue();mdCntr++){
                    Map<String,Object> objectMap=new HashMap<String, Object>();
                    objectMap.put("partnumber",(mdCntr+1));
                    objectMap.put("md5sum","NA");
                    md5Array.add(objectMap);
                }
                startDownload();
            }
        });
    }

    /**
     * Called by the download layer when a part finishes. The counter is raised first, so that for
     * the last part onProgress(id, 100) sees every part done and reports 100 rather than 99.
     */
    @Override
    public void onSuccess(String id, String filePath) {
        Utils.appendSystemLog();
        downloadedParts++;
        if (downloadedParts == media_details.getNo_parts()) {
            onProgress(id, 100);
        }
        part_details pDetails = media_details.getPartByPartId(mContext, mPartId);
        if (pDetails != null) {
            // The in-memory part gets the encoded file name, while the row written below stores
            // the full filePath from the download layer.
            pDetails.setPath_to_localfile(Utils.getEncodedFileName(mType, mEvent.getSatsang_id(), media_details.getMedia_id(), mPartId));
            pDetails.setFlg_is_downloaded(1);
            DatabaseDao<part_details> dao = new DatabaseDao<>(mContext, part_details.class);
            StringBuilder query = new StringBuilder();
            // Single quotes are doubled so that a path containing an apostrophe stays inside the
            // SQL string literal.
            query.append("update part_details set path_to_localfile='").append(filePath == null ? null : filePath.replace("'", "''")).append("' ,").append("flg_is_downloaded=1")
                    .append(" where id=")
                    .append(pDetails.getId());
            Parameters params = new Parameters(null, new HashMap<Object, Object>() {
                {
                    put("query", query);
                }
            }, false);
            dao.update(pDetails, params, null);
            // Advanced before startDownload so that the next part gets its own file name and row.
            mPartId += 1;
            if (downloadedParts < media_details.getNo_parts()) {
                startDownload();
            } else {
                //unregister the receiver once the download is complete.
                mContext.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                if (networkStateReceiver != null) {
                    mContext.unregisterReceiver(networkStateReceiver);
                }
                Utils.appendSystemLog();
                // the completed status is stored before the listeners reload the list
                new DatabaseDao<>(mContext, wbcst_satsang_media_details.class).insert(media_details, null, null);
                // Listeners get the id passed in by the download layer, not the media id.
                if (Utils.isNotEmpty(mCallbacks)) {
                    for (IDownloadOperationListener listener : mCallbacks) {
                        listener.onDownloadSuccess(mEvent, id, filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onError(String id, String error) {
        Utils.appendSystemLog();
        List<wbcst_satsang_list> events = fetchSatsangsfromDB(mEvent.getSatsang_id());
        mEvent = events.get(0);
        media_details = mEvent.getMediaObjectByType(mType);
        media_details.setDownload_status(0);
        media_details.setPercentage_completed(0);
        DatabaseDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<>(mContext, wbcst_satsang_media_details.class);
        mediaDao.insert(media_details, null, null);
        // a failed download no longer pauses on network changes
        try {
            mContext.unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered when the error is reported a second time
        }
        if (Utils.isNotEmpty(mCallbacks)) {
            for (IDownloadOperationListener listener : mCallbacks) {
                listener.onDownloadError(mEvent, media_details.getMedia_id().toString(), error);
            }
        }
    }

    @Override
    public void onProgress(String id, final long progressPerPart) {
        int progress = calculateProgress(progressPerPart);
        int downloadStatus;
        if(mType.equals("audio")){
            downloadStatus = 1;
        }else if (mType.endsWith("pdf")){
            downloadStatus = 13;
        }else{
            downloadStatus = 3;
        }

        // completed status: 2 = audio, 14 = pdf, 4 = video
        if(progress==100){
            if(mType.equals("audio")){
                downloadStatus = 2;
            }else if (mType.endsWith("pdf")){
                downloadStatus = 14;
            }else{
                downloadStatus = 4;
            }
        }else if(progress == -1){
            progress = 0;
        }
        media_details.setDownload_status(downloadStatus);
        media_details.setPercentage_completed(progress);
        // The download layer's id is replaced with the media id, so the Integer.parseInt below
        // always gets a number.
        id = media_details.getMedia_id() + "";
        final String downloadedMediaId = id;
        final long downloadProgress = progress;
        // Each progress report starts its own background write of the media row.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<>(mContext, wbcst_satsang_media_details.class);
                mediaDao.insert(media_details, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();
        if (Utils.isNotEmpty(mCallbacks)) {
            for (IDownloadOperationListener listener : mCallbacks) {
                // A value of 0 is still saved but not passed to listeners.
                if (downloadProgress > 0) {
                    listener.onDownloadProgress(Integer.parseInt(downloadedMediaId), downloadProgress);
                }
            }
        }
    }

    @Override
    public void onStopSuccess(String media_id) {
        if (Utils.isNotEmpty(mCallbacks)) {
            for (IDownloadOperationListener listener : mCallbacks) {
                listener.onStopDownload(Integer.parseInt(media_id));
            }
        }
    }

    /**
     * Selects the stored events with this satsang_id. The id is an int, so it needs no quoting in
     * the query.
     */
    private List<wbcst_satsang_list> fetchSatsangsfromDB(final int satsang_id) {
        IDao dao = new DatabaseDao(mContext.getApplicationContext(), wbcst_satsang_list.class);
        StringBuilder str = new StringBuilder();
        str.append("Select * from wbcst_satsang_list" + " where satsang_id=" + satsang_id);
        Map<Object, Object> map = new HashMap<>();
        map.put("query", str);
        Parameters parameters = new Parameters(null, map, false);
        return dao.select(parameters, null);
    }


    @Override
    public void onNetworkAvailable(int networkType) {

        // the first callback after registering only reports the current state
        if (!initialNetworkAvailable) {
            initialNetworkAvailable = true;
        }else{
            // Only mobile data pauses; the user is shown the new connection type and must restart the
            // download.
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // The pause is stored before listeners hear about the change, so a list they
                // reload shows the paused status.
                pauseDownload();
                String networkStatus = NetworkStatus.getInstance(mContext).getUserFriendlySubType();
                if (Utils.isNotEmpty(mCallbacks)) {
                    for (IDownloadOperationListener listener : mCallbacks) {
                        listener.onNetworkChange(media_details.getMedia_id(), networkStatus);
                    }
                }
            }
        }

    }

    @Override
    public void onNetworkUnavailable() {
            pauseDownload();
            Log.i(TAG, "onNetworkUnavailable: pauseCalled");
            isDownloadError = true;
            Toast.makeText(mContext, "Network Unavailable. Download has been paused. Please start your download again once network is available.",Toast.LENGTH_LONG).show();
            if (Utils.isNotEmpty(mCallbacks)) {
                for(IDownloadOperationListener listener: mCallbacks){
                    listener.onPauseDownload(media_details.getMedia_id());
                }
            }
    }
}
