/*
 * Keeps the in-memory list of upcoming events that backs the upcoming-webcast RecyclerView
 * adapter, filled first from a local database table and then from a remote service. refreshData
 * shows any cached rows at once and then always asks the server. On success it wipes the table,
 * clears the list, inserts the response on an AsyncTask and rereads the table on the UI thread to
 * display it. A progress loader is shown before the request and hidden on every completion path.
 * An adapter must be registered with addUpcomingEventAdapter before clearList or
 * refreshOnlyAdapter run, because both notify it directly.
 */
package com.talralix.webcast.UpcomingWebcast;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talralix.webcast.model.category;
import com.talralix.webcast.model.event;
import com.talralix.webcast.model.upcoming_event;
import com.talralix.webcast.utils.AppProgressDialog;
import com.talralix.webcast.utils.Utils;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.dao.RemoteDao;
import com.drabenex.request.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpcomingWebcastDataProvider {
    private static UpcomingWebcastDataProvider instance = null;

    private RecyclerViewUpcomingWebcastAdapter adapter;

    private int mPreviousTotal = 0;
    private Activity parentActivity;

    private Context mContext;


    private List<upcoming_event> upcomingEventsFromServer;
    private List<upcoming_event> upcomingEventsDb;

    public UpcomingWebcastDataProvider(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Lazily creates one shared instance under a class-level lock; the context passed on any later
     * call is ignored and the first caller's context is kept.
     */
    public static UpcomingWebcastDataProvider getInstance(Context context) {
        synchronized (UpcomingWebcastDataProvider.class) {
            if (instance == null) {
                instance = new UpcomingWebcastDataProvider(context);
            }
        }
        return instance;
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

    /**
     * Used only to show the progress loader; if it is unset, the loader call throws inside a
     * swallowed try block and loading continues without a loader.
     */
    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Filled in place by _populateInternal, so a reference returned by getUpcomingEvents keeps
     * seeing later refreshes.
     */
    private List<upcoming_event> upcomingEvents = new ArrayList<upcoming_event>();

    public int getTotalCount() {
        return upcomingEvents.size();
    }

    public List<upcoming_event> getUpcomingEvents() {
        return upcomingEvents;
    }

    public upcoming_event getItemAt(int position) {
        return upcomingEvents.get(position);
    }

    public upcoming_event removeItemAt(int position) {
        return upcomingEvents.remove(position);
    }

    public void clearList() {
        upcomingEvents.clear();
        _refreshAdaptersInternal();
    }

    public void refreshOnlyAdapter() {
        _refreshAdaptersInternal();
    }

    public void refreshData() {


        // Cached rows are shown before the network call so the screen is not blank while the
        // request runs; the server is queried in both branches.
        List<upcoming_event> upcomingFromDB = fetchUpcomingEventsFromDB();
        if (Utils.isEmpty(upcomingFromDB)) {
            fetchUpcomingEventsFromServer();
        } else {
            _populateInternal(upcomingFromDB);
            fetchUpcomingEventsFromServer();
        }


    }

    private void fetchUpcomingEventsFromServer() {


        // The DAO is built for upcoming_event, which is why the success response is cast to a list
        // of that type.
        IDao dao = new RemoteDao(mContext.getApplicationContext(), upcoming_event.class);
        Parameters params = new Parameters("https://webcast.example/webcast/WebcastApp/GetUpcomingWebcast.ashx", null, false);
        try {
            // The dialog title is the application's label resource, read through the parent
            // activity.
            AppProgressDialog.showLoader(getParentActivity(), getParentActivity().getString(getParentActivity().getApplicationInfo().labelRes), "Loading Upcoming Events...", false);
        } catch (Exception e) {
        }
        dao.select(params, new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object response, Object clazz) {
                // The old rows are deleted and the list is cleared before the new data is stored,
                // so stale events never mix with fresh ones.
                deleteUpcomingFromDb();
                clearList();
                upcomingEventsFromServer = (List<upcoming_event>) response;
                // A null or empty response leaves both the table and the list empty, and only
                // hides the loader.
                if (Utils.isNotEmpty(upcomingEventsFromServer)) {
                    // The insert runs off the main thread and reads the shared
                    // upcomingEventsFromServer field set just above.
                    new AddingtoDB().execute();
                } else {
                    AppProgressDialog.hideLoader();
                }
            }

            @Override
            public void onError(Object mError) {
                AppProgressDialog.hideLoader();
                // On error the cached list shown earlier stays on screen.
                Toast.makeText(mContext, "Error loading upcoming event details...Please try again later", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Inserts upcomingEventsFromServer off the main thread, then reloads and displays on the UI
     * thread.
     */
    private class AddingtoDB extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returns a fixed "success" whatever the insert did, so onPostExecute always rereads
            // the table.
            insertDataInDB(upcomingEventsFromServer);
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            // The table is reread rather than showing the server list directly, so the display
            // matches what was actually stored.
            upcomingEventsDb = fetchUpcomingEventsFromDB();
            _populateInternal(upcomingEventsDb);
            AppProgressDialog.hideLoader();
        }
    }

    private void insertDataInDB(List<upcoming_event> upcomingList) {
        IDao dao = new DatabaseDao<>(mContext.getApplicationContext(), upcoming_event.class);
        dao.insert(upcomingList, null, null);
    }

    /**
     * Passes the raw SQL to the DAO as a StringBuilder stored under the "query" key, with no URL.
     */
    private List<upcoming_event> fetchUpcomingEventsFromDB() {
        List<upcoming_event> upcomingFromDB = new ArrayList<>();
        IDao dao = new DatabaseDao<>(mContext.getApplicationContext(), upcoming_event.class);
        StringBuilder query = new StringBuilder();
        Map<Object, Object> map = new HashMap<>();
        map.put("query", query.append("select * from upcoming_event"));
        upcomingFromDB = dao.select(new Parameters(null, map, false), null);
        return upcomingFromDB;
    }

    /**
     * Deletes every row of the upcoming_event table.
     */
    private void deleteUpcomingFromDb() {
        IDao dao = new DatabaseDao<>(mContext.getApplicationContext(), upcoming_event.class);

        dao.delete("delete from upcoming_event", null);

    }

    /**
     * A null list leaves the current items untouched but still notifies the adapter; otherwise the
     * elements are copied into the existing list under a lock on event.class.
     */
    private void _populateInternal(final List<upcoming_event> eventsList) {
        synchronized (event.class) {
            if (eventsList != null) {
                upcomingEvents.clear();
                for (upcoming_event eachItem : eventsList) {
                    upcomingEvents.add(eachItem);
                }
            }
            if (adapter != null) {
                _refreshAdaptersInternal();
            }
        }
    }

    private void _refreshAdaptersInternal() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Only one adapter is held at a time; registering a new one replaces the previous one.
     */
    public void addUpcomingEventAdapter(RecyclerViewUpcomingWebcastAdapter adapter) {
        if (this.adapter != null) {
            this.adapter = null;
        }
        this.adapter = adapter;
    }

    /**
     * Always returns null.
     */
    public category getItemUsingRID(String RID) {
        return null;
    }


}
