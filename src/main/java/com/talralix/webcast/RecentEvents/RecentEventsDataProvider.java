/*
 * Keeps one shared, paged list of events and refreshes its adapter whenever rows are added.
 * refreshData first shows rows already in the local event table, optionally filtered to downloaded
 * or favorite events. For the first page of the general list it then asks the server for events,
 * writes a non-empty answer to the table on a background task and rebuilds the list from the
 * table. The filter flags and page settings live in fields, so later reloads use whatever
 * refreshData set last.
 */
package com.talralix.webcast.RecentEvents;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talralix.webcast.model.event;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.Utils;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.dao.RemoteDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the event list shown by RecyclerViewRecentEventsAdapter. Pages are read from table event;
 * the general list also fetches the server's events into that table. Downloads and favorites are
 * local only.
 */
public class RecentEventsDataProvider {
    public static final Integer _DEFAULT_PAGE_SIZE = 10;
    /**
     * getInstance keeps the context from its first call; contexts passed later are ignored.
     */
    private static RecentEventsDataProvider instance;
    private List<event> events;
    private RecyclerViewRecentEventsAdapter adapter;
    private Activity parentActivity;
    private Context mContext;
    /**
     * Reset to 0 on every page-0 refresh; otherwise it is only read and written through the
     * accessors here.
     */
    private int mPreviousTotal = 0;
    private int mPageSize = _DEFAULT_PAGE_SIZE;
    private int mPageNo = 0;
    private boolean isMyDownloads, isMyFavorites;

    public RecentEventsDataProvider(Context context) {
        mContext = context;
        events = new ArrayList<>();
    }

    public static RecentEventsDataProvider getInstance(Context context) {
        synchronized (RecentEventsDataProvider.class) {
            if (instance == null) {
                instance = new RecentEventsDataProvider(context);
            }
            return instance;
        }
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public int getPreviousTotal() {
        return mPreviousTotal;
    }

    public void setPreviousTotal(int previousTotal) {
        this.mPreviousTotal = previousTotal;
    }

    public int getTotalCount() {
        return events.size();
    }

    public event getItemAt(int position) {
        return events.get(position);
    }

    /**
     * Does not notify; RecyclerViewRecentEventsAdapter.removeItem does.
     */
    public event removeItemAt(int position) {
        return events.remove(position);
    }

    /**
     * Page 0 replaces the list (and resets the paging baseline), later pages are appended. Only
     * page 0 of the general list asks the server; isRefreshActive is not used.
     */
    public void refreshData(Integer pageSize, int pageNo, boolean isRefreshActive, boolean isMyDownloads, boolean isMyFavorites) {
        this.isMyDownloads = isMyDownloads;
        this.isMyFavorites = isMyFavorites;
        mPageSize = pageSize;
        mPageNo = pageNo;
        if (pageNo == 0) {
            mPreviousTotal = 0;
            events.clear();
        }
        // Rows are paged by an offset of pageNo times pageSize; for example, pageSize 10 and
        // pageNo 2 read rows 20 to 29 of the ordered table.
        _populateInternal(fetchEventsFromDB(pageSize, pageNo * pageSize));

        // Filtered lists and later pages end here without a server call, so the loader is hidden
        // and an empty list is reported at once.
        if (pageNo == 0 && !isMyDownloads && !isMyFavorites) {
            fetchEvents();
        } else {
            AppProgressDialog.hideLoader();
            _checkEmpty();
        }
    }

    private List<event> fetchEventsFromDB(int limit, int offset) {
        IDao<event> eDao = new DatabaseDao<>(mContext.getApplicationContext(), event.class);
        StringBuilder query = new StringBuilder("Select * from event");
        if (isMyDownloads) {
            // Downloads keep events that have at least one satsang with a media row in one of the
            // listed download statuses.
            query.append(" where event_id in (select event_id from wbcst_satsang_list where satsang_id in"
                    + " (select satsang_id from wbcst_satsang_media_details where download_status in (2,4,14)))");
        } else if (isMyFavorites) {
            query.append(" where event_id in (select event_id from wbcst_satsang_list where isFavorite=1)");
        }
        // Only ints are appended here.
        query.append(" order by displayOrder desc limit ").append(limit).append(" offset ").append(offset);
        Map<Object, Object> parameter = new HashMap<Object, Object>();
        parameter.put("query", query);
        // The DAO reads the SQL from the query extra, no URL is needed for the local database, and
        // the rows come back as the return value.
        return eDao.select(new Parameters(null, parameter, false), null);
    }

    private void fetchEvents() {
        IDao iDao = new RemoteDao<event>(mContext.getApplicationContext(), event.class);
        // The same key, event_sync_date_time, is passed to the URL builder here and rewritten in
        // onSuccess, so each call after a success carries the date the previous one returned.
        String url = Utils.formUrlByAddingUserNamePasswordDate("https://www.webcast.example/webcast/WebcastApp/GetEvents_2.ashx?",
                "event_sync_date_time", mContext.getApplicationContext());

        iDao.select(new Parameters(url, null, false), new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object o, Object date) {
                // The sync time is saved before the rows are checked, so even an empty answer
                // moves it forward.
                SharedPreferencesManager.getInstance(mContext.getApplicationContext())
                        .setValue("event_sync_date_time", (String) date);
                List<event> listResult = (List<event>) o;
                if (Utils.isNotEmpty(listResult)) {
                    // Database writes run on the AsyncTask so the UI thread is not blocked; the
                    // loader stays up until onPostExecute.
                    new AddingtoDB(listResult).execute("");
                } else {
                    AppProgressDialog.hideLoader();
                    _checkEmpty();
                }
            }

            @Override
            public void onError(Object o) {
                AppProgressDialog.hideLoader();
                Toast.makeText(mContext.getApplicationContext(), "Error loading events...Please try again later",
                        Toast.LENGTH_SHORT).show();
                _checkEmpty();
            }
        });
    }

    /**
     * Stores the server rows off the UI thread, then reloads every page shown so far.
     */
    private class AddingtoDB extends AsyncTask<String, Void, String> {
        private final List<event> listResult;

        AddingtoDB(List<event> listResult) {
            this.listResult = listResult;
        }

        @Override
        protected String doInBackground(String... params) {
            new DatabaseDao<event>(mContext.getApplicationContext(), event.class).insert(listResult, null, null);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Rebuilds from offset 0 with enough rows for every page shown, then replaces the list
            // so the stored server rows appear in order. For example, mPageNo 1 and mPageSize 10
            // read the first 20 rows.
            List<event> eventList = fetchEventsFromDB((mPageNo + 1) * mPageSize, 0);
            events.clear();
            _populateInternal(eventList);
            AppProgressDialog.hideLoader();
            _checkEmpty();
        }
    }

    private void _populateInternal(List<event> eventList) {
        synchronized (event.class) {
            if (eventList != null) {
                for (event eachItem : eventList) {
                    // Force secure image URLs
                    if (eachItem.getImage_url() != null && !eachItem.getImage_url().contains("https")) {
                        eachItem.setImage_url(eachItem.getImage_url().replace("http", "https"));
                    }
                    events.add(eachItem);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void _checkEmpty() {
        // The listener hears about an empty list only when an adapter and its listener are set,
        // and it gets the current filter flags so it can tell which list is empty.
        if (events.isEmpty() && adapter != null && adapter.getmRecycleListListener() != null) {
            adapter.getmRecycleListListener().onEmptyData(isMyDownloads, isMyFavorites);
        }
    }

    /**
     * Only the latest adapter is notified.
     */
    public void addRecentEventListingAdapter(RecyclerViewRecentEventsAdapter adapter) {
        this.adapter = adapter;
    }
}
