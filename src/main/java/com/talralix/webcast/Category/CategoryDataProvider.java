/*
 * Keeps the in-memory list of categories that the grid adapter reads, and fills it from the local
 * database or, when needed, from a remote service. refreshData first loads the rows for one parent
 * id from the database. If none come back, or the id is -1, it requests categories remotely. A
 * successful response is saved to the database on a background task, after which the top-level
 * rows are reloaded and the adapter is notified. setAdapter must be called before any refresh or
 * clear, since both notify the adapter.
 */
package com.talralix.webcast.Category;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talralix.webcast.model.category;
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

public class CategoryDataProvider {
    private List<category> categories;
    private RecyclerViewCategoryAdapter adapter;
    private Activity parentActivity;
    /**
     * Shared instance handed out by getInstance; the constructor is public too, so providers
     * created with new keep their own separate lists.
     */
    private static CategoryDataProvider instance;
    private Context mContext;
    /**
     * Carries the latest remote response from onSuccess to the AddingtoDB task that writes it; a
     * newer response replaces it.
     */
    private List<category> listResult;
    private int mPreviousTotal = 0;

    public CategoryDataProvider(Context instance) {
        mContext = instance;
        categories = new ArrayList<>();
    }

    /**
     * Creates the shared instance lazily under a class lock so two threads cannot both create one;
     * once it exists, the context passed on later calls is ignored.
     */
    public static CategoryDataProvider getInstance(Context instance) {
        synchronized (CategoryDataProvider.class) {
            if (CategoryDataProvider.instance == null) {
                CategoryDataProvider.instance = new CategoryDataProvider(instance);
            }
            return CategoryDataProvider.instance;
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
        return categories.size();
    }

    public category getItemAt(int position) {
        return categories.get(position);
    }

    /**
     * Changes the backing list without notifying the adapter;
     * RecyclerViewCategoryAdapter.removeItem sends the notification itself.
     */
    public category removeItemAt(int position) {
        return categories.remove(position);
    }

    public void clearList() {
        categories.clear();
        _refreshAdaptersInternal();
    }

    /**
     * Example: id 5 with rows in the database shows them and stops; id -1 with rows shows them and
     * also fetches from the server; any id with no rows skips the adapter refresh and fetches from
     * the server.
     */
    public void refreshData(Integer id) {
        categories = fetchCategoriesFromDB(id);

        // Fetch from the server if there are no categories in the DB
        if (Utils.isEmpty(categories)) {
            fetchCategories();
            return;
        } else {
            _refreshAdaptersInternal();
            if (id == -1) {
                fetchCategories();
            }
        }
    }

    private  List<category> fetchCategoriesFromDB(Integer id) {

      // The DatabaseDao receives the raw SQL in a map under the key "query" and no URL.
      final IDao iDao = new DatabaseDao<category>(mContext.getApplicationContext(), category.class);
        String query = "select * from category where parent_category_id = "+ id + " order by DisplayOrder ASC";
        Map<Object, Object> result = new HashMap<Object, Object>();
        result.put("query", query);
        return (List<category>) iDao.select(new Parameters(null,result,false),null);
    }

    private void fetchCategories() {

        IDao iDao = new RemoteDao<category>(mContext.getApplicationContext(), category.class);
        String remoteUrl = "https://www.media-portal.example/webcast/WebcastApp/GetCategories_2.ashx?includesamplevideos=1&getimageurl=1&newcategory=1&";

        // The helper is given the preference key of the last sync time along with the base URL;
        // how it uses them is defined in Utils.
        String url = Utils.formUrlByAddingUserNamePasswordDate(remoteUrl, "category_sync_date_time", mContext.getApplicationContext());
        Parameters params = new Parameters(url, null,false);

        iDao.select(params, new RemoteServiceCallback() {
            @Override
            public void onSuccess(Object o, Object date) {
                listResult = (List<category>) o;

                if (listResult != null) {
                    for (int i = 0; i < listResult.size(); i++) {
                        if (listResult.get(i) != null && listResult.get(i).getImage_url() != null
                                && !listResult.get(i).getImage_url().contains("https")) {
                            listResult.get(i).setImage_url(listResult.get(i).getImage_url()
                                    .replace("http", "https"));
                        }
                    }
                }
                // Only a non-empty result updates the stored sync time and is saved; a null or
                // empty list leaves the database and the shown list unchanged.
                if (Utils.isNotEmpty(listResult)) {


                    SharedPreferencesManager.getInstance(mContext.getApplicationContext())
                            .setValue("category_sync_date_time", (String)date);
                    new AddingtoDB().execute("");

                }
            }

            @Override
            public void onError(Object o) {
                // A failure only shows a short toast; the list and the stored sync time stay as
                // they were.
                Toast.makeText(mContext.getApplicationContext(), "Error loading categories...Please try again later",
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void updateDb(List<category> categoryList) {

        new DatabaseDao<category>(mContext.getApplicationContext(), category.class).insert(categoryList, null, null);

    }


    /**
     * Writes listResult off the main thread in doInBackground, then reloads in onPostExecute,
     * which AsyncTask runs on the main thread, where adapter notifications belong.
     */
    private class AddingtoDB extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            updateDb(listResult);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Reloads the top-level rows (parent -1), whatever parent id started the refresh.
            categories = fetchCategoriesFromDB(new Integer(-1));
            _refreshAdaptersInternal();
        }
    }


    private void _refreshAdaptersInternal() {
        adapter.notifyDataSetChanged();
    }

    public void setAdapter(RecyclerViewCategoryAdapter adapter) {
        if (this.adapter != null) {
            this.adapter = null;
        }
        this.adapter = adapter;
    }
}
