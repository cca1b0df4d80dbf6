/*
 * Loads the events of one category from the local database, keeps them in a list that adapters
 * read by position, and tells the attached adapter to redraw after each reload or clear.
 * setAdapter has to run before refreshData or clearList, since both notify the adapter directly.
 * getInstance hands out one shared provider, while the constructor gives a separate one with its
 * own list.
 */
package com.talralix.webcast.EventByCategory;

import android.app.Activity;
import android.content.Context;

import com.talralix.webcast.model.event;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.dao.IDao;
import com.drabenex.request.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventByCategoryDataProvider {
    private static EventByCategoryDataProvider instance;
    private List<event> eventdDb;
    private List<event> events;
    private List<event> listResult;
    private RecyclerViewEventByCategoryAdapter adapter;
    private Context mContext;
    private int mPreviousTotal = 0;
    private Activity parentActivity;

    public EventByCategoryDataProvider(Context context) {
        events = new ArrayList<>();
        this.mContext = context;
    }

    /**
     * Locks on the class so only one instance is ever built; the context of the first caller is
     * the one kept, and later contexts are ignored.
     */
    public static EventByCategoryDataProvider getInstance(Context context) {
        synchronized (EventByCategoryDataProvider.class) {
            if (instance == null) {
                instance = new EventByCategoryDataProvider(context);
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

    public void setPreviousTotal(int previousTotal) {
        this.mPreviousTotal = previousTotal;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public int getTotalCount() {
        return events.size();
    }

    /**
     * Positions follow the list from the last refresh, ordered by displayOrder from highest to
     * lowest; an index outside 0 to size minus one throws IndexOutOfBoundsException.
     */
    public event getItemAt(int id) {
        return events.get(id);
    }

    public event removeItemAt(int id) {
        return events.remove(id);
    }

    public void clearList() {
        events.clear();
        _refreshAdaptersInternal();
    }

    public void refreshData(int catID) {
        this.events = fetchEventsfromDB(catID);

        if (events != null) {
            // Force secure image URLs
            for (int i = 0; i < events.size(); i++) {
                if (null != events.get(i)) {
                    if (null != events.get(i).getImage_url() && !events.get(i).getImage_url().contains("https")) {
                        events.get(i).setImage_url(events.get(i).getImage_url().replace("http", "https"));

                    }
                }
            }
        }
        _refreshAdaptersInternal();
    }

    private List<event> fetchEventsfromDB(int catid) {
        IDao<event> eDao = new DatabaseDao<>(mContext.getApplicationContext(), event.class);
        // catid is an int, so for category 7 the text reads "category_id= 7"; rows come back with
        // the highest displayOrder first.
        StringBuilder query = new StringBuilder().append("Select * from event where category_id= "+catid+" order by displayOrder desc ");


        Map<Object, Object> parameter = new HashMap<Object, Object>();
        parameter.put("query", query);
        Parameters parameters = new Parameters(null, parameter, false);
        return eDao.select(parameters, null);
    }

    private void _refreshAdaptersInternal() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the latest adapter is kept and notified; setting a new one drops the old.
     */
    public void setAdapter(RecyclerViewEventByCategoryAdapter adapter) {
        if (this.adapter != null) {
            this.adapter = null;
        }
        this.adapter = adapter;
    }
}
