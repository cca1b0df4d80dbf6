/*
 * Keeps the in-memory list of satsangs for one event and feeds it to a
 * RecyclerViewEventDetailAdapter. refreshData reads the local database first, using a plain,
 * favourites or downloads query. In plain mode it falls back to a server request when nothing is
 * stored, or follows up with one on the first load. The server reply is written to the database on
 * an AsyncTask background thread, then read back and published on the main thread. A progress
 * dialog tied to the parent activity is shown along this path and hidden when the reload finishes,
 * the reply is empty or the request fails.
 */
package com.talralix.webcast.EventDetail;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.exoplayer2.util.Log;
import com.talralix.webcast.model.category;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.part_details;
import com.talralix.webcast.model.wbcst_satsang_list;
import com.talralix.webcast.model.wbcst_satsang_media_details;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.Utils;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.dao.RemoteDao;
import com.drabenex.request.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventDetailDataProvider {

    private static EventDetailDataProvider instance;
    private Context mContext;

    public final static Integer _DEFAULT_PAGE_SIZE = 10;
    public static String _CURRENT_POS = "current_position";
    public static String _TOTAL_COUNT = "total_count";

    private Activity parentActivity;
    private int mPreviousTotal = 0;
    private RecyclerViewEventDetailAdapter adapter;

    public EventDetailDataProvider(Context context) {
        mContext = context;
    }

    /**
     * The instance keeps the Context from the first call and ignores contexts passed later. That
     * stored context is used for every DAO and for building the request URL.
     */
    public static EventDetailDataProvider getInstance(Context context) {
        synchronized (EventDetailDataProvider.class) {
            if (instance == null) {
                instance = new EventDetailDataProvider(context);
            }
            return instance;
        }
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public int getPreviousTotal() {
        return mPreviousTotal;
    }

    public void setPreviousTotal(int mPreviousTotal) {
        this.mPreviousTotal = mPreviousTotal;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * The adapter notifications refer to this list. getSatsangs returns this same list object, so
     * changes made through it are what the adapter is told about.
     */
    private List<wbcst_satsang_list> satsangs = new ArrayList<wbcst_satsang_list>();
    /**
     * Holds the latest server reply; an AddingtoDB task takes its own reference when constructed,
     * so a later reply does not change a task already created.
     */
    private List<wbcst_satsang_list> satsangLists;

    public int getTotalCount() {
        return satsangs.size();
    }

    public List<wbcst_satsang_list> getSatsangs() {
        return this.satsangs;
    }

    public wbcst_satsang_list getItemAt(int position) {
        return satsangs.get(position);
    }

    /**
     * Removes the item only from memory; the database row stays, so the next refreshData brings it
     * back.
     */
    public wbcst_satsang_list removeItemAt(int position) {
        return satsangs.remove(position);
    }

    public category getItemUsingRID(String rId) {
        return null;
    }

    /**
     * Notifies the adapter without a null check, so addEventDetailAdapter must have been called
     * first; the same holds for refreshOnlyAdapter.
     */
    public void clearList() {
        satsangs.clear();
        _refreshAdaptersInternal();
    }

    public void refreshOnlyAdapter() {
        _refreshAdaptersInternal();
    }

    private List<wbcst_satsang_list> satsangListsDb;

    /**
     * Loads the satsangs from the local database; when none are stored (and not in
     * favourites or downloads mode), or on the first load, they are fetched from the server.
     */
    public void refreshData(final int prodId, final  boolean isFavorite,final boolean firstTime,final boolean isDownload) {
            // Example: in plain mode with 3 cached rows and firstTime true, the 3 rows are shown
            // at once and a server sync follows; with firstTime false they are shown and no
            // request is made. With 0 cached rows in favourites or downloads mode, the list is
            // cleared instead of fetched.
            List<wbcst_satsang_list> satsangsFromDb = fetchSatsangsfromDB(prodId,isFavorite,isDownload);
            if (Utils.isEmpty((satsangsFromDb))) {

                if(!(isFavorite) && !(isDownload)) {
                    try {
                        // Failures while showing the dialog, such as having no parent activity
                        // set, are only logged, so the fetch below still starts.
                        AppProgressDialog.showLoader(getParentActivity(), getParentActivity().getString(getParentActivity().getApplicationInfo().labelRes), "Loading Event Details...", false);
                    } catch (Exception e) {
                        Log.e("SEApp", e.getMessage());
                    }

                    fetchSatsangsFromServer(prodId);
                }
                else {
                    clearList();
                }
            } else {
                _populateInternal(satsangsFromDb);
                // Favourites and downloads views never trigger a server fetch and show only what
                // is stored locally.
                if(firstTime && !(isDownload) && !(isFavorite)) {
                    fetchSatsangsFromServer(prodId);
                }
            }
    }

    private void fetchSatsangsFromServer(int prodId) {
        // Utils first adds its user, password and date parameters to the URL, and the product id
        // is appended after them.
        IDao<wbcst_satsang_list> webcastsDao = new RemoteDao<>(mContext, wbcst_satsang_list.class);
        String url = "https://webcast.example/webcast/WebcastApp/GetEventsDetails_2.ashx?enableExternal=1";
        url = Utils.formUrlByAddingUserNamePasswordDate(url, null, mContext);
        url += "&prodid=" + prodId;
        Parameters webcastParameterObj = new Parameters(url, null, false);
        webcastsDao.select(webcastParameterObj, new RemoteServiceCallback() {


            @Override
            public void onSuccess(Object list, Object opaque) {

                // Unchecked cast: the remote DAO is built for wbcst_satsang_list, so the reply is
                // treated as a list of that type.
                satsangLists = (List<wbcst_satsang_list>) list;
                if (Utils.isNotEmpty(satsangLists)) {

                    try {
                        // The loader is shown again, possibly over the one from refreshData,
                        // before the database write, and stays up until onPostExecute hides it.
                        // Empty replies and errors hide it right away instead.
                        AppProgressDialog.showLoader(getParentActivity(), getParentActivity().getString(getParentActivity().getApplicationInfo().labelRes), "Loading Event Details...", false);
                    } catch (Exception e) {
                        Log.e("SEApp", e.getMessage());
                    }
                    // The product id passes through the task as a string and comes back from
                    // doInBackground for the re-read.
                    new AddingtoDB().execute(Integer.toString(prodId));

                } else {
                    AppProgressDialog.hideLoader();
                }


            }

            @Override
            public void onError(Object opaque) {
                AppProgressDialog.hideLoader();
            }
        });

    }

    /**
     * Writes the satsangLists reply current when the task is built on a background thread, then
     * reloads and displays it on the main thread in onPostExecute.
     */
    private class AddingtoDB extends AsyncTask<String, Void, String> {
        private final List<wbcst_satsang_list> listResult = satsangLists;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the main thread, so all satsang, media-detail and part inserts and updates
            // happen here rather than on the UI thread.
            insertDataInDB(listResult);
            return arg0[0];
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                AppProgressDialog.showLoader(getParentActivity(), getParentActivity().getString(getParentActivity().getApplicationInfo().labelRes), "Loading Event Details...", false);
            } catch (Exception e) {
                Log.e("SEApp", e.getMessage());
            }
            // The re-read uses plain mode (not favourites or downloads), so the list shows all of
            // the event's rows ordered by displayOrder.
            satsangListsDb = fetchSatsangsfromDB(Integer.parseInt(result),false,false);

            _populateInternal(satsangListsDb);

            AppProgressDialog.hideLoader();

        }
    }

    // Doubles the given quote so the value can be placed inside an SQL literal quoted with it
    private static String escapeQuotes(Object value, String quote) {
        // Example: escapeQuotes("It's", "'") gives It''s. String.valueOf turns a null value into
        // the text null.
        return String.valueOf(value).replace(quote, quote + quote);
    }

    /**
     * Upserts each satsang by satsang_id. Existing rows get an UPDATE built as raw SQL and passed
     * to the DAO under the "query" key, and new ones are inserted through the DAO. Each media
     * detail is then upserted the same way by media_id and satsang_id, and its parts are added.
     */
    private void insertDataInDB(List<wbcst_satsang_list> satsangLists) {
        IDao<wbcst_satsang_list> satsangsDao = new DatabaseDao<>(mContext.getApplicationContext(), wbcst_satsang_list.class);
        for (int i = 0; i < satsangLists.size(); i++) {
            wbcst_satsang_list satsang = satsangLists.get(i);
            if (Utils.satsangExistsInDb(mContext, satsang.getSatsang_id())) {
                StringBuilder query = new StringBuilder();
                query.append("update wbcst_satsang_list set ");
                // name, start_date_time and WebcastAppEventName are wrapped in double quotes with
                // embedded double quotes doubled. The other text columns use single quotes the
                // same way. displayOrder and satsang_id are written unquoted.
                query.append("name=\"");
                query.append(escapeQuotes(satsang.getName(), "\""));
                query.append("\" ,");
                query.append("start_date_time=\"");
                query.append(escapeQuotes(satsang.getStart_date_time(), "\""));
                query.append("\" ,");
                query.append("duration='");
                query.append(escapeQuotes(satsang.getDuration(), "'"));
                query.append("' ,");
                query.append("audioWebcast='");
                query.append(escapeQuotes(satsang.getAudioWebcast(), "'"));
                query.append("' ,");
                query.append("audioDownload='");
                query.append(escapeQuotes(satsang.getAudioDownload(), "'"));
                query.append("' ,");
                query.append("videoWebcast='");
                query.append(escapeQuotes(satsang.getVideoWebcast(), "'"));
                query.append("' ,");
                query.append("videoDownload='");
                query.append(escapeQuotes(satsang.getVideoDownload(), "'"));
                query.append("' ,");
                query.append("hdVideoWebcast='");
                query.append(escapeQuotes(satsang.getHdVideoWebcast(), "'"));
                query.append("' ,");
                query.append("hdVideoDownload='");
                query.append(escapeQuotes(satsang.getHdVideoDownload(), "'"));
                query.append("' ,");
                query.append("pdfDownload='");
                query.append(escapeQuotes(satsang.getPdfDownload(), "'"));
                query.append("' ,");
                query.append("highResPdfDownload='");
                query.append(escapeQuotes(satsang.getHighResPdfDownload(), "'"));
                query.append("' ,");
                query.append("WebcastAppEventName=\"");
                query.append(escapeQuotes(satsang.getWebcastAppEventName(), "\""));
                query.append("\" ,");
                query.append("displayOrder=");
                query.append(satsang.getDisplayOrder());
                query.append(" where satsang_id=");
                query.append(satsang.getSatsang_id());

                Map<Object, Object> paramMap = new HashMap<>();
                paramMap.put("query", query);
                Parameters parameter = new Parameters(null, paramMap, false);
                satsangsDao.update(satsang, parameter, null);
            } else {

                satsangsDao.insert(satsang, null, null);
            }
            // getMediaDetailsList must not return null here, since size() is called on the result
            // directly.
            List<wbcst_satsang_media_details> mediaDetailList = satsang.getMediaDetailsList();
            IDao<wbcst_satsang_media_details> mediaDetailsDao = new DatabaseDao<>(mContext.getApplicationContext(), wbcst_satsang_media_details.class);

            for (int index = 0; index < mediaDetailList.size(); index++) {
                wbcst_satsang_media_details medias = mediaDetailList.get(index);
                // For an existing media row, the stored no_parts is read first because it marks
                // how many parts are already saved.
                if (Utils.mediaExistsInDb(mContext, medias.getMedia_id(), medias.getSatsang().getSatsang_id())) {
                    StringBuilder query = new StringBuilder();
                    query.append("Select * from wbcst_satsang_media_details where media_id=" + medias.getMedia_id() + " and satsang_id=" + medias.getSatsang().getSatsang_id());
                    Map<Object, Object> paramMap = new HashMap<>();
                    paramMap.put("query", query);
                    Parameters selectParameter = new Parameters(null, paramMap, false);
                    List<wbcst_satsang_media_details> list = mediaDetailsDao.select(selectParameter, null);
                    // The row was just confirmed to exist, so the select is expected to return at
                    // least one element.
                    int oldParts = list.get(0).getNo_parts();

                    // The builder is reused: clearing it and putting it back under the same map
                    // key replaces the select text with the update.
                    query.setLength(0);
                    query.append("update wbcst_satsang_media_details set ");
                    query.append("media_type='");
                    query.append(escapeQuotes(medias.getMedia_type(), "'"));
                    query.append("' ,no_parts=");
                    query.append(medias.getNo_parts());
                    query.append(" where satsang_id=");
                    query.append(satsang.getSatsang_id());
                    query.append(" and media_id=");
                    query.append(medias.getMedia_id());

                    paramMap.put("query", query);

                    Parameters parameter = new Parameters(null, paramMap, false);
                    mediaDetailsDao.update(medias, parameter, null);

                    List<part_details> partsList = medias.getPartsList(mContext.getApplicationContext());
                    if (Utils.isNotEmpty(partsList)) {
                        IDao<part_details> partDetails = new DatabaseDao<>(mContext.getApplicationContext(), part_details.class);
                        // Only parts beyond the stored count are inserted. Example: with oldParts
                        // 3 and 5 parts from the server, subList(3, 5) inserts the parts at
                        // indexes 3 and 4. With 3 or fewer parts nothing is inserted, and existing
                        // parts are never updated.
                        if (partsList.size() > oldParts) {
                            partDetails.insert(partsList.subList(oldParts, partsList.size()), null, null);
                        }
                    }
                } else {
                    // For a new media row, the row and all of its parts are inserted.
                    mediaDetailsDao.insert(medias, null, null);
                    List<part_details> partsList = medias.getPartsList(mContext.getApplicationContext());
                    if (Utils.isNotEmpty(partsList)) {
                        IDao<part_details> partDetails = new DatabaseDao<>(mContext.getApplicationContext(), part_details.class);
                        partDetails.insert(partsList, null, null);
                    }
                }
            }
        }
    }

    /**
     * Favourites take precedence over downloads when both flags are set. Favourite and plain modes
     * query wbcst_satsang_list directly, and only plain mode orders by displayOrder. Downloads
     * mode returns early with a list built from media details.
     */
    private List<wbcst_satsang_list> fetchSatsangsfromDB(int eventId, boolean isFavorite, boolean isDownloads) {

        List<wbcst_satsang_list> satsangList = new ArrayList<wbcst_satsang_list>();
        IDao<wbcst_satsang_list> satsangDao = new DatabaseDao<>(mContext.getApplicationContext(), wbcst_satsang_list.class);
        Map<Object, Object> paramMap = new HashMap<>();
        StringBuilder query = new StringBuilder();

        if (isFavorite) {
            query.append("Select * from wbcst_satsang_list where isFavorite=1 and event_id=" + eventId);
        }
        else if(isDownloads) {
            IDao<wbcst_satsang_media_details> mediaDao = new DatabaseDao<>(mContext.getApplicationContext(), wbcst_satsang_media_details.class);
            // Media rows with download_status 2, 4 or 14 are selected across all events; the
            // filter by event is applied in Java below, not in SQL.
            query.append("Select * from wbcst_satsang_media_details where download_status in (2,4,14) ");
            paramMap.put("query",query);
            Parameters downloadedParameter = new Parameters(null,paramMap,false);
            List<wbcst_satsang_media_details> downloadedSatsangs = mediaDao.select(downloadedParameter, null);

            for(wbcst_satsang_media_details downloadedSatsang : downloadedSatsangs) {
                wbcst_satsang_list satsangNeedToBeAdded = downloadedSatsang.getSatsang();
                if(satsangNeedToBeAdded.getEvent().getEvent_id() == eventId) {
                    // A satsang with several matching media rows is added once, in the order its
                    // first media row is returned.
                    if (!isSatsangAdded(satsangList, satsangNeedToBeAdded)) {
                        satsangList.add(satsangNeedToBeAdded);
                    }
                }
            }
            return satsangList;
        }
        else{
            query.append("Select * from wbcst_satsang_list where event_id=" + eventId + " order by displayOrder ASC");
        }
        paramMap.put("query", query);

        Parameters satsangParameter = new Parameters(null, paramMap, false);
        satsangList = satsangDao.select(satsangParameter, null);

        return satsangList;
    }

    /**
     * Linear scan comparing satsang ids with equals; each call costs one pass over the list built
     * so far.
     */
    private boolean isSatsangAdded(List<wbcst_satsang_list> satsangList, wbcst_satsang_list satsangNeedToBeAdded) {
        boolean added = false;
        for(wbcst_satsang_list satsang : satsangList){
            if(satsang.getSatsang_id().equals(satsangNeedToBeAdded.getSatsang_id())){
                return true;
            }
        }
        return added;
    }

    /**
     * Reads every row of part_details with no filter.
     */
    private List<part_details> test() {
        List<part_details> results = new ArrayList<part_details>();
        IDao<part_details> dao = new DatabaseDao<>(mContext.getApplicationContext(), part_details.class);
        Map<Object, Object> paramMap = new HashMap<>();
        StringBuilder query = new StringBuilder();
        query.append("Select * from part_details");
        paramMap.put("query", query);
        Parameters parameter = new Parameters(null, paramMap, false);
        results = dao.select(parameter, null);
        return results;
    }

    /**
     * This is a common utility method and must be used to populate the cached
     * in memory model
     *
     * @param sessionLists List that needs to be populated in the current EventDetailDataProvider
     */
    private void _populateInternal(List<wbcst_satsang_list> sessionLists) {
        // Locks on the event class object rather than on this provider, so it also serialises
        // against other code that synchronises on event.class.
        synchronized (event.class) {
            // A null list leaves the current contents in place but still notifies the adapter,
            // while an empty list clears the contents.
            if (sessionLists != null) {
                satsangs.clear();
                Iterator<wbcst_satsang_list> iterator = sessionLists.iterator();
                while (iterator.hasNext()) {
                    wbcst_satsang_list session = iterator.next();
                    satsangs.add(session);
                }
            }
            if (adapter != null) {
                _refreshAdaptersInternal();
            }

        }
    }

    /**
     * Notifies the adapter that the cached satsang list
     * of the EventDetailDataProvider has changed
     */
    private void _refreshAdaptersInternal() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a single adapter; registering a new one replaces the old, which then gets no further
     * notifications.
     */
    public void addEventDetailAdapter(RecyclerViewEventDetailAdapter adapterParam) {
        if (adapter != null)
            adapter = null;

        adapter = adapterParam;
    }


}
